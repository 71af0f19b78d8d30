package com.iflytek.ggread.mvp.view;

/**
 * 删除书本View接口
 */
public interface IBookDeleteView {

    /**
     * 取得删除书本的ID
     */
    String getBookId();

    /**
     * 显示删除中View
     */
    void showDeletingView();

    /**
     * 显示删除书本成功的View
     */
    void showDeleteSuccessView();

    /**
     * 显示删除书本失败的View
     */
    void showDeleteFailedView();

    /**
     * 隐藏删除中的View
     */
    void hideDeletingView();

}
