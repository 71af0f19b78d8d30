/*
 * Stores reading bookmarks per book in an XML file named after the content ID under
 * ConstantConfigs.bookmarkPath, and picks out the bookmarks that fall on a given page. Changes go
 * through a read-modify-write cycle: addBookmark and deleteBookmark call loadBookmarks to parse
 * the file into a list, change that list, and have saveToFile rewrite the whole file.
 * loadBookmarks also replaces the bookmarks field, which is what getBookmarks reads, so
 * getBookmarks sees only what the latest load (plus any add to that same list) left there. Parse
 * and write errors are printed and swallowed, not thrown.
 */
package com.iflytek.ggread.mvp.model;

import com.iflytek.business.content.readtext.ReadTextPage;
import com.iflytek.ggread.config.ConstantConfigs;
import com.iflytek.ggread.mvp.bean.Bookmark;
import com.iflytek.ggread.mvp.bean.Chapter;
import com.iflytek.util.log.Logging;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class BookmarkModel {
    private static final String TAG = "BookmarkModel";
    /**
     * Cache for the book last read by loadBookmarks; each load assigns a new list rather than
     * clearing this one, so a list returned earlier is not changed by later loads.
     */
    private List<Bookmark> bookmarks = new ArrayList<Bookmark>();

    public BookmarkModel() {
    }

    // Escape markup characters so the saved file stays well-formed XML
    private static String escapeXml(String text) {
        // The ampersand must be replaced first. Otherwise the "&" inside "&lt;" and "&gt;" would
        // be escaped a second time.
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /**
     * Builds the XML by string concatenation and overwrites the book's .mark file, so the list
     * passed in becomes the file's entire contents. Null text fields are written as empty
     * elements, which loadBookmarks reads back as null because an empty element has no child node.
     */
    private void saveToFile(String contentID, List<Bookmark> bookmarkList) {
        FileOutputStream fo = null;
        try {
            // ContentName and ContentID are written empty; loadBookmarks reads only BookmarkList,
            // so they bring nothing back.
            String content = "<ContentBookmark>";
            //内容名称
            content += "<ContentName>";
            content += "</ContentName>";
            //内容ID
            content += "<ContentID>";
            content += "</ContentID>";
            //书签列表
            content += "<BookmarkList>";
            for (int i = 0; i < bookmarkList.size(); i++) {
                Bookmark mark = bookmarkList.get(i);
                content += "<Bookmark>";
                content += "<BookmarkID>";
                if (mark.bookmarkID != null) {
                    content += escapeXml(mark.bookmarkID);
                }
                content += "</BookmarkID>";
                content += "<ChapterName>";
                if (mark.chapterName != null) {
                    content += escapeXml(mark.chapterName);
                }
                content += "</ChapterName>";
                content += "<ChapterIndex>";
                // Numeric fields are appended as plain decimal text, which the Integer.parseInt
                // calls in loadBookmarks read back.
                content += mark.chapterIndex;
                content += "</ChapterIndex>";
                content += "<Position>";
                content += mark.position;
                content += "</Position>";
                content += "<TotalCount>";
                content += mark.totalCount;
                content += "</TotalCount>";
                content += "<BookmarkTime>";
                if (mark.bookmarkTime != null) {
                    content += mark.bookmarkTime;
                }
                content += "</BookmarkTime>";
                content += "</Bookmark>";
            }
            content += "</BookmarkList>";
            content += "</ContentBookmark>";

            // Same path that loadBookmarks reads; FileOutputStream truncates any existing file,
            // and getBytes encodes with the platform default charset.
            fo = new FileOutputStream(ConstantConfigs.bookmarkPath + "/" + contentID + ".mark");
            fo.write(content.getBytes());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fo != null) {
                try {
                    fo.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void addBookmark(String contentID, Bookmark bookmark) {
        Logging.d(TAG, "添加书签");
        List<Bookmark> bookmarkList = loadBookmarks(contentID);
        // The ID joins chapter index and character position with an underscore, e.g. chapter 3 at
        // position 1200 gives "3_1200"; deleteBookmark matches on this string, so two bookmarks at
        // the same spot share one ID.
        bookmark.bookmarkID = bookmark.chapterIndex + "_" + bookmark.position;
        bookmark.bookmarkTime = new SimpleDateFormat("yyyy-MM-dd hh:mm", Locale.CHINA).format(new Date());
        // Inserted at the front, so the file keeps bookmarks newest first; the list is the
        // bookmarks field itself, so the cache holds the new entry too.
        bookmarkList.add(0, bookmark);
        saveToFile(contentID, bookmarkList);
    }

    public void deleteBookmark(String contentID, String bookmarkID) {
        Logging.d(TAG, "删除书签");
        List<Bookmark> bookmarkList = loadBookmarks(contentID);
        // An entry whose ID matches bookmarkID ignoring case is removed and the file is rewritten
        // right after that removal; a null bookmarkID or no match leaves the file as it was.
        if (bookmarkList != null && bookmarkID != null) {
            for (int i = 0; i < bookmarkList.size(); i++) {
                if (bookmarkID.equalsIgnoreCase(bookmarkList.get(i).bookmarkID)) {
                    bookmarkList.remove(i);
                    saveToFile(contentID, bookmarkList);
                }
            }
        }
    }

    /**
     * Filters the cached bookmarks field, not the file, so loadBookmarks must have run for the
     * current book first; chapter and page only supply the character range and the chapter index
     * to test against.
     */
    public List<Bookmark> getBookmarks(Chapter chapter, ReadTextPage page) {
        long start = System.currentTimeMillis();
        List<Bookmark> bookmarkList = new ArrayList<Bookmark>();
        int pageIndex = page.getIndex();
        int pageStartPos = 0;
        // Character offset of the page within its chapter, summed from the text counts of the
        // pages before it; e.g. pages of 500 and 480 characters put page index 2 at offset 980.
        for (int i = 0; i < pageIndex; i++) {
            pageStartPos += chapter.getPages().get(i).totalTextCount();
        }
        int nextPageStartPos;
        if (pageIndex < chapter.getPages().size() - 1) {
            nextPageStartPos = pageStartPos + 1;
        } else {
            nextPageStartPos = pageStartPos + chapter.getPages().get(chapter.getPages().size() - 1).totalTextCount();
        }
        // A bookmark is kept when its chapter index matches and its position lies in the half-open
        // range from nextPageStartPos up to nextPageStartPos plus this page's text count.
        for (int i = 0; i < bookmarks.size(); i++) {
            Bookmark bookmark = bookmarks.get(i);
            if (bookmark.position >= nextPageStartPos && bookmark.position < (nextPageStartPos + page.totalTextCount()) &&
                    bookmark.chapterIndex == chapter.getIndex()) {
                bookmarkList.add(bookmark);
            }
        }
        Logging.d(TAG, "获取本页书签数据花费:" + (System.currentTimeMillis() - start) + "ms");
        return bookmarkList;
    }

    public List<Bookmark> loadBookmarks(String contentID) {
        String filePath = ConstantConfigs.bookmarkPath + "/" + contentID + ".mark";
        // The field is reset before the file check, so a missing file leaves an empty cache and
        // returns an empty list instead of the previous book's bookmarks.
        bookmarks = new ArrayList<Bookmark>();
        if (!new File(filePath).exists()) {
            return bookmarks;
        }

        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        try {
            // Asks the parser to reject any document carrying a DOCTYPE declaration; if the
            // feature is unknown the exception is ignored and loading proceeds.
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        } catch (ParserConfigurationException ignored) {
            // parser does not support this feature
        }
        DocumentBuilder builder = null;
        FileInputStream is = null;
        try {
            builder = factory.newDocumentBuilder();
            is = new FileInputStream(filePath);
            Document doc = builder.parse(is);
            Element rootElement = doc.getDocumentElement();
            String root_name = rootElement.getNodeName();
            NodeList rootnodelist = rootElement.getChildNodes();
            // A file whose root element is not ContentBookmark yields an empty list.
            if (rootnodelist == null || !"ContentBookmark".equals(root_name)) {
                return bookmarks;
            }
            for (int index = 0; index < rootnodelist.getLength(); index++) {
                Node node = rootnodelist.item(index);
                if (node.getNodeType() == Node.ELEMENT_NODE) {
                    if (node.getNodeName().equals("BookmarkList")) {
                        // Only the BookmarkList element is read; other children of the root, such
                        // as ContentName and ContentID, are skipped.
                        bookmarks = new ArrayList<Bookmark>();
                        Node markNode = node.getFirstChild();
                        while (markNode != null) {
                            if (markNode.getNodeType() == Node.ELEMENT_NODE) {
                                Bookmark bookmark = new Bookmark();
                                // Added before its fields are filled, so if parsing throws partway
                                // (e.g. a non-numeric ChapterIndex) the returned list keeps the
                                // entries read so far, including this partly filled one.
                                bookmarks.add(bookmark);
                                Node attrNode = markNode.getFirstChild();
                                while (attrNode != null) {
                                    if (attrNode.getNodeType() == Node.ELEMENT_NODE) {
                                        // An empty element has no text child and is skipped,
                                        // leaving that field at its default.
                                        if (attrNode.getFirstChild() != null) {
                                            if (attrNode.getNodeName().equals("BookmarkID")) {
                                                bookmark.bookmarkID = attrNode.getFirstChild().getNodeValue();
                                            } else if (attrNode.getNodeName().equals("ChapterName")) {
                                                bookmark.chapterName = attrNode.getFirstChild().getNodeValue();
                                            } else if (attrNode.getNodeName().equals("ChapterIndex")) {
                                                bookmark.chapterIndex = Integer.parseInt(attrNode.getFirstChild().getNodeValue());
                                            } else if (attrNode.getNodeName().equals("Position")) {
                                                String pos = attrNode.getFirstChild().getNodeValue();
                                                if (pos != null) {
                                                    bookmark.position = Integer.parseInt(pos);
                                                }
                                            } else if (attrNode.getNodeName().equals("TotalCount")) {
                                                String count = attrNode.getFirstChild().getNodeValue();
                                                if (count != null) {
                                                    bookmark.totalCount = Integer.parseInt(count);
                                                }
                                            } else if (attrNode.getNodeName().equals("BookmarkTime")) {
                                                bookmark.bookmarkTime = attrNode.getFirstChild().getNodeValue();
                                            }
                                        }
                                    }
                                    attrNode = attrNode.getNextSibling();
                                }
                            }
                            markNode = markNode.getNextSibling();
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any parse or I/O failure is only printed; the method still returns whatever was
            // collected before it.
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return bookmarks;
    }
}
