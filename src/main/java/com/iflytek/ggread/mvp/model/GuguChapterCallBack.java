package com.iflytek.ggread.mvp.model;

import com.iflytek.ggread.config.DataCollection;
import com.iflytek.ggread.mvp.bean.Chapter;
import com.iflytek.ggread.net.ActionCallback;
import com.iflytek.ggread.net.GuGuException;
import com.iflytek.util.log.Logging;

/**
 * Chapter request callback that turns the network callbacks into start, end and failure steps.
 * The end step carries the order status: 100 when the chapter can be read, 0 when it has not
 * been bought.
 */
public class GuguChapterCallBack extends ActionCallback<Chapter> {
    private static final String TAG = "GuguChapterCallBack";
    /** 章节可阅读 */
    public static final int ORDER_STATUS_READABLE = 100;
    /** 章节未订购 */
    public static final int ORDER_STATUS_NOT_ORDERED = 0;

    @Override
    public void onStart() {
        super.onStart();
        onGetChapterStart();
    }

    @Override
    public void onFailure(GuGuException exception) {
        // A failure skips onGetChapterEnd; only onGetChapterFailed runs.
        onGetChapterFailed(exception);
    }

    /**
     * A chapter read from the network is counted as a downloaded chapter, as a cached one is not.
     */
    @Override
    public void onResponse(Chapter chapter) {
        // With DataCollection.onlineDownload off, no chapter is counted here.
        if (chapter != null && DataCollection.onlineDownload) {
            DataCollection.collectDownLoadChapter(chapter.getBookId(), "1", "1");
        }
        // A null chapter is reported as not ordered. The end step still runs, with chapter null.
        int orderStatus = (chapter != null && chapter.isOrder()) ? ORDER_STATUS_READABLE
                : ORDER_STATUS_NOT_ORDERED;
        onGetChapterEnd(orderStatus, chapter);
    }

    protected void onGetChapterStart() {
    }

    /**
     * @param orderStatus 100 可阅读，0 未订购
     * @param chapter     章节，无数据时为null
     */
    protected void onGetChapterEnd(int orderStatus, Chapter chapter) {
    }

    /**
     * Public and non-empty, unlike the other hooks; an override drops this log unless it calls
     * super.
     */
    public void onGetChapterFailed(Exception e) {
        Logging.d(TAG, "onGetChapterFailed " + e);
    }
}
