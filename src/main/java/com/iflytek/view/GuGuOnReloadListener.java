/*
 * Callback that a page implements to learn that the user asked to reload after a failed load.
 */
package com.iflytek.view;

/**
 * 加载失败页面上点击“重新加载”的回调
 */
public interface GuGuOnReloadListener {
	void onClickReload();
}
