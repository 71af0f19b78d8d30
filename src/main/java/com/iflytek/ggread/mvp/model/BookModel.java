/*
 * Fetches book details, catalogs and chapter text for the reader. The source argument picks the
 * server: 1 means one server, any other value means the default. Chapters come from disk whenever
 * a file exists at PATH_BOOK_CHAPTER. Catalogs come from disk only when there is no network. Disk
 * reads run on LoadOfflineChapterTask, LoadOfflineCatalogTask and DeleteBookTask, while network
 * reads are queued on RequestManager with a parser class that turns the reply into beans for the
 * callback. verifyChapter chains both disk tasks and then a network request.
 */
package com.iflytek.ggread.mvp.model;

import com.iflytek.business.common.serverinterface.SystemInfo;
import com.iflytek.business.common.serverinterface.VersionInfo;
import com.iflytek.business.content.download.BookDownloadConstants;
import com.iflytek.ggread.GuGuApp;
import com.iflytek.ggread.config.DataCollection;
import com.iflytek.ggread.mvp.bean.Chapter;
import com.iflytek.ggread.mvp.bean.GuGuBook;
import com.iflytek.ggread.mvp.parser.VerifyChapterParser;
import com.iflytek.ggread.mvp.parser.gugu.GuGuBookParser;
import com.iflytek.ggread.mvp.parser.gugu.GuGuCatalogParser;
import com.iflytek.ggread.mvp.parser.gugu.GuGuChapterParser;
import com.iflytek.ggread.mvp.parser.migu.MiGuBookParser;
import com.iflytek.ggread.mvp.parser.migu.MiGuCatalogParser;
import com.iflytek.ggread.mvp.parser.migu.MiGuChapterParser;
import com.iflytek.ggread.net.ActionCallback;
import com.iflytek.ggread.net.GuGuException;
import com.iflytek.ggread.net.Request;
import com.iflytek.ggread.net.RequestManager;
import com.iflytek.util.common.IflyHelper;
import com.iflytek.util.common.MD5Util;
import com.iflytek.util.log.Logging;

import java.io.File;
import java.util.List;

/**
 * 内容（书籍、章节）
 *
 */
public class BookModel {
    /**
     * The URL constants below are built once, when the class is loaded, so a server address that
     * VersionInfo reports later does not reach them.
     */
    private static final String TAG = "BookModel";
    /* 书籍详情请求地址 */
    private static final String BOOK_INFO_URL = VersionInfo.getServerUrl() + "ajax/book/getbaseinfo.ajax";
    /* 根据章节号获取图书 */
    private static final String BOOK_CHAPTER = VersionInfo.getServerUrl() + "ajax/book/getcharpter.ajax";
    /* 获取图书目录 */
    private static final String CATALOG_URL = VersionInfo.getServerUrl() + "ajax/book/getcatalog.ajax";

    /**
     * 获取离线章节
     *
     * @param bookId       书籍编号
     * @param chapterIndex 章节索引
     * @param callback
     */
    private void getOfflineChapter(String bookId, int chapterIndex, ActionCallback<Chapter> callback) {
        // Reads and decrypts the chapter file on a background thread; the callback gets onStart,
        // then onResponse or onFailure, then onFinish.
        new LoadOfflineChapterTask(this, bookId, chapterIndex, callback).execute();
    }

    /**
     * Source 1 sends a signed request to VersionInfo.MIGU_SERVER with MiGuChapterParser; any other
     * source queries BOOK_CHAPTER with GuGuChapterParser and no signature.
     */
    private void getOnlineChapter(String bookId, int chapterIndex, int source, ActionCallback<Chapter> callback) {
        if (1 == source) {    //咪咕来源

            String url = VersionInfo.MIGU_SERVER + "/book/chapter"; //获取章节接口
            if (SystemInfo.isLogin()) {
                String userId = SystemInfo.pluginUserlID;
                // proId, sent as sourceid, is "2" when SystemInfo.loginUserIsChinaMobile() holds
                // and "1" otherwise.
                String proId = SystemInfo.loginUserIsChinaMobile() ? "2" : "1";
                String phone = SystemInfo.getLoginPhone();
                RequestManager.getInstance().enqueue(Request.newInstance()
                        .get().url(url).addParams("sourceid", proId).addParams("bookid", bookId)
                        .addParams("chaptersort", String.valueOf(chapterIndex)).addParams("userid", userId).addParams("phone", phone)
                        .signature(true)
                        .parser(MiGuChapterParser.class).callback(callback));
            } else {
                // Without a login the request still goes out as a guest: sourceid "2", userid "0"
                // and an empty phone.
                RequestManager.getInstance().enqueue(Request.newInstance()
                        .get().url(url).addParams("sourceid", "2").addParams("bookid", bookId)
                        .addParams("chaptersort", String.valueOf(chapterIndex)).addParams("userid", "0").addParams("phone", "")
                        .signature(true)
                        .parser(MiGuChapterParser.class).callback(callback));
            }

        } else {    //默认 咕咕来源
            // The default source takes the book ID as contentid and the index as chapterindex.
            RequestManager.getInstance().enqueue(Request.newInstance()
                    .get().url(BOOK_CHAPTER)
                    .addParams("contentid", bookId).addParams("chapterindex", String.valueOf(chapterIndex))
                    .parser(GuGuChapterParser.class)
                    .callback(callback));
        }
    }

    /**
     * 删除下载的书籍
     *
     * @param bookId
     */
    public void deleteDownloadBook(final String bookId, ActionCallback<Void> callback) {
        // Deletion runs on a background thread; there the callback's onFinish arrives before
        // onResponse or onFailure.
        new DeleteBookTask(this, bookId, callback).execute();
    }

    public boolean isChapterCached(Chapter chapter) {
        // A null chapter counts as not cached.
        if (chapter != null) {
            return isChapterCached(chapter.getBookId(), chapter.getIndex());
        }
        return false;
    }

    /**
     * 是否存在缓存章节
     *
     * @param bookId       书籍编号
     * @param chapterIndex 章节索引
     * @return
     */
    public boolean isChapterCached(String bookId, int chapterIndex) {
        // Only checks that the file exists; it does not open it, so a file that later fails to
        // decrypt still counts as cached and loading it ends in onFailure.
        String chapterPath = String.format(BookDownloadConstants.PATH_BOOK_CHAPTER, bookId, chapterIndex);
        return new File(chapterPath).exists();
    }

    /**
     * 加载书籍目录
     *
     * @param bookPath
     * @param callback
     */
    public void loadBookCatalog(String bookPath, int source, ActionCallback<List<Chapter>> callback) {
        // Offline mode depends on connectivity alone; with no network the cached catalog is read,
        // and a missing file reaches the callback as onResponse(null), not onFailure. bookPath is
        // used as the book ID in every branch.
        if (!IflyHelper.isConnectNetwork(GuGuApp.getApp())) {
            //本地目录读取
            new LoadOfflineCatalogTask(this, bookPath, callback).execute();

        } else {
            if (1 == source) {    //咪咕来源

                String url = VersionInfo.MIGU_SERVER + "/book/catalog";

                // Page 1 with perpage 100000000 fetches the catalog as one page of up to that many
                // entries in a single request.
                RequestManager.getInstance().enqueue(Request.newInstance()
                        .get().url(url).addParams("sourceid", "2").addParams("bookid", bookPath)
                        .addParams("page", "1").addParams("perpage", "100000000")
                        .signature(true)
                        .parser(MiGuCatalogParser.class).callback(callback));
            } else {    //默认 咕咕来源
                // dataNode("lists") points parsing at the reply's lists node; the source-1 request
                // sets no data node.
                RequestManager.getInstance().enqueue(Request.newInstance()
                        .get().url(CATALOG_URL)
                        .addParams("contentid", bookPath).addParams("pageindex", "1").addParams("pagesize", "100000000")
                        .dataNode("lists")
                        .parser(GuGuCatalogParser.class)
                        .callback(callback));
            }
        }
    }

    /**
     * 加载章节
     *
     * @param bookId       书籍ID
     * @param chapterIndex 章节索引
     * @param callback     回调
     */
    public void loadBookChapter(String bookId, int chapterIndex, int source, ActionCallback<Chapter> callback) {

        String _bookId = bookId;

        // A cached chapter is always read from disk, even when online, so a saved download is used
        // instead of the server copy.
        if (isChapterCached(_bookId, chapterIndex)) { //查询离线章节是否存在
            // DataCollection.onlineDownload is a shared static flag; it is set before the async
            // work starts, so a later load overwrites it even if this one is still running.
            DataCollection.onlineDownload = false;
            getOfflineChapter(_bookId, chapterIndex, callback); //获取离线章节
        } else { //从网上获取章节内容
            DataCollection.onlineDownload = true;
            getOnlineChapter(bookId, chapterIndex, source, callback);
        }
    }

    /**
     * 获取书籍详情
     *
     * @param bookId   书籍编号
     * @param callback
     */
    public void loadBookInfo(String bookId, int source, ActionCallback<GuGuBook> callback) {
        // Book details always come from the network; there is no disk branch here.
        if (1 == source) {    //咪咕来源

            String url = VersionInfo.MIGU_SERVER + "/book/detail";

            RequestManager.getInstance().enqueue(Request.newInstance()
                    .get().url(url).addParams("sourceid", "2").addParams("bookid", bookId)
                    .signature(true)
                    .parser(MiGuBookParser.class).callback(callback));
        } else {    //默认 咕咕来源
            RequestManager.getInstance().enqueue(Request.newInstance()
                    .get().url(BOOK_INFO_URL).addParams("contentid", bookId)
                    .parser(GuGuBookParser.class).callback(callback));
        }
    }

    /**
     * Package-private and, like the other URLs, built once at class load.
     */
    static final String VERIFY_CHAPTER_URL = VersionInfo.getServerUrl() + "ajax/book/verifycharpter.ajax";

    /**
     * Asks the server whether the cached chapter and cached catalog still match its copy by
     * reading the chapter, then the catalog, then sending MD5 hashes of both. The caller's
     * callback gets onFailure if the chapter cannot be read; its onResponse comes only from the
     * final request.
     */
    public void verifyChapter(final String bookId, final int chapterIndex, final ActionCallback<Boolean> callback) {
        getOfflineChapter(bookId, chapterIndex, new ActionCallback<Chapter>() {
            // This override and onFinish below only call super, so the caller's callback sees no
            // start or finish from the disk stages.
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onResponse(final Chapter chapter) {
                // The catalog is read only after the chapter loaded, so both hashes come from the
                // same cache.
                new LoadOfflineCatalogTask(BookModel.this, bookId, new ActionCallback<List<Chapter>>() {
                    @Override
                    public void onResponse(List<Chapter> chapters) {
                        String chapterMD5 = null;
                        String message = chapter.getContent();
                        // Carriage returns, newlines and tabs are stripped before hashing, so
                        // "a\r\nb" and "ab" give the same chapterMD5.
                        message = message.replaceAll("\r", "").replaceAll("\n", "").replaceAll("\t", "");
                        chapterMD5 = MD5Util.getMD5(message);
                        // For chapters 1 "A" and 2 "B" this builds
                        // [{"chapterIndex":1,"chapterName":"A"},{"chapterIndex":2,"chapterName":"B"}],
                        // whose MD5 becomes catalogMD5; names are written in as they are.
                        StringBuilder b = new StringBuilder();
                        b.append("[");
                        try {
                            // The loop variable shadows the outer chapter. If chapters is null the
                            // loop throws, the catch swallows it, and b ends as "[]".
                            for (Chapter chapter : chapters) {
                                StringBuilder temp = new StringBuilder();
                                temp.append("{").append("\"chapterIndex\":").append(chapter.getIndex()).append(",")
                                        .append("\"chapterName\":").append("\"").append(chapter.getName()).append("\"").append("}");
                                b.append(temp).append(",");
                            }
                            // Drops the comma after the last entry; with no entries there is none
                            // to drop.
                            if (b.toString().endsWith(",")) {
                                b.deleteCharAt(b.length() - 1);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        b.append("]");

                        Logging.d(TAG, "[Content]:" + message);
                        Logging.d(TAG, "[Catalog]:" + b.toString());

                        RequestManager manager = RequestManager.getInstance();
                        // The caller's callback goes straight to this request, so the reply parsed
                        // by VerifyChapterParser reaches the caller.
                        Request request = Request.newInstance()
                                .get().url(VERIFY_CHAPTER_URL).addParams("contentid", bookId)
                                .addParams("chapterindex", String.valueOf(chapterIndex))
                                .addParams("chapterMD5", chapterMD5)
                                .callback(callback);
                        // 目录非空时才校验目录
                        if (b.length() > 2) {
                            // A null catalog also leaves b as "[]", so catalogMD5 is left out in
                            // that case too.
                            request.addParams("catalogMD5", MD5Util.getMD5(b.toString()));
                        }
                        request.parser(VerifyChapterParser.class);
                        manager.enqueue(request);
                    }

                    @Override
                    public void onFailure(GuGuException e) {
                        callback.onFailure(e);
                    }
                }).execute();
            }

            @Override
            public void onFailure(GuGuException e) {
                callback.onFailure(e);
            }


            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }


}
