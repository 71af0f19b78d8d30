package com.iflytek.ggread.net;

/**
 * Desc：数据加载监听器
 */
public interface OnLoadListener {
    /**
     * 开始加载数据
     */
    void onStart();

    /**
     * 数据加载成功
     */
    void onComplete();

    /**
     * 数据加载失败
     *
     * @param e 异常对象
     */
    void onFailure(Exception e);
}
