/*
 * Lays out a chapter into pages and walks that layout sentence by sentence. splitPages passes the
 * chapter HTML to splitHtmlByPTag, which returns the text of each top-level paragraph. It then
 * feeds the paragraphs in order to a PageSplitor and stores the resulting pages on the chapter.
 * The sentence helpers walk pages, then lines, then words, treating each word's pageIndex,
 * lineIndex and index as positions in those lists. getNextSentence takes a sentence's last word,
 * getNextWord finds the next word that is not an end mark, and getSentenceByHeadWord collects
 * words from there through the next end mark.
 */
package com.iflytek.business.content.readtext;

import android.graphics.Paint;
import android.os.Looper;
import android.text.TextUtils;

import com.iflytek.ggread.mvp.bean.Chapter;
import com.iflytek.util.common.StringUtils;
import com.iflytek.util.log.Logging;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ReadUtil {
    private static final String TAG = ReadUtil.class.getSimpleName();

    /**
     * The descent is positive below the baseline. Rounding up keeps whole pixels, so 4.2 becomes
     * 5.
     */
    public static int getFontDescent(Paint paint) {
        return (int)Math.ceil((double)paint.getFontMetrics().descent);
    }

    /**
     * Ascent is negative (above the baseline), so abs gives the height above the baseline. For
     * example, -18.3 becomes 19. Descent is not included.
     */
    public static int getFontHeight(Paint paint) {
        return (int)Math.ceil((double)Math.abs(paint.getFontMetrics().ascent));
    }

    /**
     * 附近下一个句子
     */
    public static Sentence getNextSentence(Chapter chapter, Sentence originSentence) {
        if (chapter == null || originSentence == null) {
            throw new IllegalArgumentException("chapter and sentence must not be null");
        }

        if (originSentence.getWords().isEmpty()) {
            throw new IllegalArgumentException("sentence is empty");
        }

        // The search starts after the sentence's last word, which is normally its end mark.
        ReadTextWord lastWord = originSentence.getWords().get(originSentence.getWords().size() - 1);

        Logging.d(TAG, "最后一个字:" + lastWord.text);

        // getNextWord skips end marks, so a run like "?!" after the sentence never becomes the
        // head of the next one.
        ReadTextWord nextWord = getNextWord(chapter, lastWord);

        Sentence nextSentence = null;
        // Null means no non-end-mark word remains after lastWord anywhere in the chapter, and null
        // is returned.
        if (nextWord == null) {
            Logging.d(TAG, "下一个字为空");
        } else {
            Logging.d(TAG, "下一个字:" + nextWord.text);
            nextSentence = getSentenceByHeadWord(chapter, nextWord);
        }

        return nextSentence;
    }

    /**
     * 获取句子中的下一个文字
     */
    public static ReadTextWord getNextWord(Chapter chapter, ReadTextWord originWord) {
        if (chapter == null || originWord == null) {
            throw new IllegalArgumentException("chapter and word must not be null");
        }

        //初始化lineIndex wordIndex
        int lineIndex = originWord.lineIndex;
        // Starts one past the origin word on its own line. Pages before the origin page are never
        // visited.
        int wordIndex = originWord.index + 1;

        List<ReadTextPage> pages = chapter.getPages();
        for (int i = originWord.pageIndex; i < pages.size(); i++) {
            ReadTextPage page = pages.get(i);
            // Every page after the origin page is scanned from its first line.
            if (i != originWord.pageIndex) {
                //第二页开始 行号从0开始
                lineIndex = 0;
            }
            for (int j = lineIndex; j < page.getLines().size(); j++) {
                ReadTextLine line = page.getLines().get(j);
                //非空行，获取符合条件的词
                if (!line.isBlank()) {
                    // Only the origin line keeps the offset start. Any other non-blank line is
                    // scanned from its first word.
                    if (i != originWord.pageIndex || j!= originWord.lineIndex) {
                        //不是同一页同一行 wordIndex 从0开始
                        wordIndex = 0;
                    }
                    for (int k = wordIndex; k < line.mTextWords.size(); k++) {
                        ReadTextWord textWord = line.mTextWords.get(k);
                        // Returns the first word that is not an end mark. For example, with words
                        // [好, 。, !, 他] and the origin at index 1, "!" is skipped and "他" is
                        // returned.
                        if (!textWord.isSentenceEndWord()) {
                            //符合条件，返回
                            return textWord;
                        }
                    }
                }
            }
        }
        //未找到，返回null
        return null;
    }

    /**
     * 通过句首字获取句子
     */
    public static Sentence getSentenceByHeadWord(Chapter chapter, ReadTextWord headWord) {
        if (chapter == null || headWord == null) {
            throw new IllegalArgumentException("chapter and word must not be null");
        }

        // Collects words in reading order, starting with the head word itself.
        List<ReadTextWord> readTextWordList = new ArrayList<>();

        // Once set, this flag stops the word, line and page loops in turn.
        boolean isEndIterator = false;
        //初始判断
        int wordIndex = headWord.index;
        int lineIndex = headWord.lineIndex;
        int pageIndex = headWord.pageIndex;

        List<ReadTextPage> pages = chapter.getPages();
        for (int i = pageIndex; i < pages.size(); i++) {
            //如果结束了,跳出循环
            if (isEndIterator) {
                break;
            }
            ReadTextPage page = pages.get(i);
            if (i != pageIndex) {
                lineIndex = 0;
            }
            for (int j = lineIndex; j < page.getLines().size(); j++) {
                //如果结束了,跳出循环
                if (isEndIterator) {
                    break;
                }
                ReadTextLine line = page.getLines().get(j);
                //空行，跳过
                if (line.isBlank()) {
                    continue;
                }

                // Lines after the head's line, and every line on later pages, start at word 0.
                if (i != pageIndex || j != lineIndex) {
                    //不是同一页同一行，wordIndex设为0
                    wordIndex = 0;
                }
                for (int k = wordIndex; k < line.mTextWords.size(); k++) {
                    ReadTextWord textWord = line.mTextWords.get(k);
                    // The end mark is added before the loop breaks, so the sentence includes its
                    // terminator. For example, head "他" in [他, 来, 了, 。, 好] yields 他来了。. With no
                    // end mark, collection runs to the chapter's last word.
                    readTextWordList.add(textWord);
                    //如果是每句末尾字符，跳出循环
                    if (textWord.isSentenceEndWord()) {
                        isEndIterator = true;
                    }

                    if (isEndIterator) {
                        break;
                    }
                }
            }

            if (isEndIterator) {
                //已经结束，退出
                break;
            }
        }

        Sentence sentence;
        // Null only when nothing was collected, such as when the head's index is past its line's
        // end and every later line is blank.
        if (!readTextWordList.isEmpty()) {
            sentence = new Sentence();

            sentence.setWords(readTextWordList);
        } else {
            sentence = null;
        }

        if (sentence != null) {
            Logging.d(TAG, sentence.getContent());
        }

        return sentence;
    }

    /**
     * Returns null for empty content. Otherwise it returns one type-1 element per non-empty
     * top-level paragraph. Uppercase tag names are lowered first because XML matching is
     * case-sensitive, and the code looks up "body" and compares against "p".
     */
    private static List<ChapterElement> splitHtmlByPTag(String content) {
        if (TextUtils.isEmpty(content)) return null;
        List<ChapterElement> splitList = new ArrayList<ChapterElement>();
        content = StringUtils.replaceStr(content, "<HTML", "<html");
        content = StringUtils.replaceStr(content, "HTML>", "html>");
        content = StringUtils.replaceStr(content, "<BODY", "<body");
        content = StringUtils.replaceStr(content, "BODY>", "body>");
        content = StringUtils.replaceStr(content, "<HEAD", "<head");
        content = StringUtils.replaceStr(content, "HEAD>", "head>");
        content = StringUtils.replaceStr(content, "<TITLE", "<title");
        content = StringUtils.replaceStr(content, "TITLE>", "title>");
        content = StringUtils.replaceStr(content, "<META", "<meta");

        int pos = content.indexOf("<html");
        // Drops anything before "<html", such as a declaration. A match at position 0 is kept as
        // is.
        if (pos > 0) {
            content = content.substring(pos);
        }
        pos = content.indexOf("<meta");
        if (pos != -1) {
            // Removes each "<meta" through its next '>', because an unclosed meta tag is not
            // well-formed XML. Stops if a "<meta" has no following '>'.
            do {
                int pos0 = content.indexOf('>', pos);
                if (pos0 != -1) {
                    content = (new StringBuilder(content.substring(0,pos))).append(content.substring(pos0+1)).toString();
                } else {
                    break;
                }
                pos = content.indexOf("<meta");
            } while (pos != -1);
        }


        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        InputStream is = null;
        try {
            is = new ByteArrayInputStream(content.getBytes());
            Document doc = factory.newDocumentBuilder().parse(is);
            Element element = doc.getDocumentElement();
            NodeList nodelist = element.getElementsByTagName("body");
            if (nodelist == null) {
                return null;
            }

            // Uses the children of the first body element only, so nested paragraphs are not
            // reached.
            nodelist = nodelist.item(0).getChildNodes();
            if (nodelist == null) {
                return null;
            }

            int nodecount = nodelist.getLength();
            Node node;
            for (int i = 0; i < nodecount; ++i) {
                node = nodelist.item(i);
                if (node.getNodeType() == Node.ELEMENT_NODE) {
                    element = (Element)node;
                    // Only the first child's value is used. For a text node that is the paragraph
                    // text. An element child has a null value, so that paragraph is skipped, as
                    // are empty ones.
                    if (element.getNodeName().compareTo("p") == 0) {
                        String tmp;
                        node = element.getFirstChild();
                        if (node != null) {
                            tmp = node.getNodeValue();
                        } else {
                            tmp = null;
                        }
                        if (tmp != null && tmp.length() > 0) {
                            ChapterElement splitSrc = new ChapterElement();
                            splitList.add(splitSrc);
                            splitSrc.src = tmp;
                            splitSrc.len = tmp.length();
                            splitSrc.type = 1;
                        }
                    }
                }
            }
        } catch (Exception e) {
            // On a parse error, the paragraphs collected so far are still returned, possibly as an
            // empty list.
            e.printStackTrace();
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return splitList;
    }


    public static void splitPages(Chapter chapter) {
        Logging.d(TAG, "是主线程?" + (Looper.getMainLooper().equals(Looper.myLooper())));
        List<ChapterElement> splitList = ReadUtil.splitHtmlByPTag(chapter.getContent());
        // With no paragraphs, the chapter gets one page (index 0, the chapter's index, null
        // content), so callers always see at least one page.
        if (splitList == null || splitList.isEmpty()) {
            Vector<ReadTextPage> pages = new Vector<ReadTextPage>(1);
            pages.add(new ReadTextPage(0, chapter.getIndex(), null));
            chapter.setPages(pages);
            return;
        }
        int count = splitList.size();
        int lastOffset = 0;
        PageSplitor splitor = new PageSplitor();
        for (int i = 0; i < count; ++i) {
            String src = splitList.get(i).src;
            // Line breaks inside a paragraph are removed before layout.
            src = src.replaceAll("\n", "");
            src = src.replaceAll("\r", "");
            // Each startLayout return value is passed into the next call, chaining the paragraphs
            // in order. The last argument is true only for the final paragraph.
            lastOffset = splitor.startLayout(src, lastOffset, i == count-1);
        }

        chapter.setPages(splitor.pages);


        if (splitor.pages != null) {
            // Stamps the chapter index on every page the splitter produced.
            for (ReadTextPage page : chapter.getPages()) {
                page.setChapterIndex(chapter.getIndex());
            }
        }
    }
}
