package com.iflytek.ggread.mvp.model;

import com.iflytek.ggread.mvp.bean.GuGuBook;
import com.iflytek.ggread.net.ActionCallback;
import com.iflytek.ggread.net.GuGuException;
import com.iflytek.util.log.Logging;

/**
 * Book info request callback that reports both outcomes through onGetBookInfoEnd: the parsed
 * book on success, null on failure. The tag names the caller in the log.
 */
public class GuguBookInfoCallback extends ActionCallback<GuGuBook> {
    private static final String TAG = "GuguBookInfoCallback";
    private String tag;

    public GuguBookInfoCallback(String tag) {
        this.tag = tag;
    }

    @Override
    public void onFailure(GuGuException exception) {
        Logging.d(TAG, tag + " onFailure " + exception);
        // A failure reaches subclasses as a null book, the same as an empty reply, so overrides
        // must check for null.
        onGetBookInfoEnd(null);
    }

    @Override
    public void onResponse(GuGuBook book) {
        onGetBookInfoEnd(book);
    }

    /**
     * @param book 书籍信息，请求失败或无数据时为null
     */
    public void onGetBookInfoEnd(GuGuBook book) {
        // The default only logs; subclasses override it to use the result.
        Logging.d(TAG, tag + " onGetBookInfoEnd " + book);
    }
}
