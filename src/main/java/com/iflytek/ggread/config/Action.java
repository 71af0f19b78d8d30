/*
 * Collects action strings grouped by area: the bookshelf, listening to a book, the reading page,
 * downloads, and login, purchase and recharge events. Code that compares against these values
 * matches only on the exact text, so each value must stay unique and unchanged once anything
 * depends on it. Most values are com.iflytek.ggread.ACTION_ followed by the constant's suffix. The
 * login, purchase and recharge constants instead use com.iflytek.ggread.action. with a shorter
 * suffix, so their values cannot be rebuilt from the constant's name.
 */
package com.iflytek.ggread.config;

/**
 * Holds only static final String constants, so it keeps no state and needs no setup before use.
 */
public class Action {
    /**
     * Action for switching to the book store.
     */
    public static final String ACTION_GO_TO_BOOK_STORE = "com.iflytek.ggread.ACTION_GO_TO_BOOK_STORE";
    /**
     * Paired with ACTION_HIDE_BOOK_DELETE_BTN to show and hide a book's delete button;
     * ACTION_DELETE_BOOK is the separate action for the deletion itself.
     */
    public static final String ACTION_SHOW_BOOK_DELETE_BTN = "com.iflytek.ggread.ACTION_SHOW_BOOK_DELETE_BTN";
    public static final String ACTION_DELETE_BOOK = "com.iflytek.ggread.ACTION_DELETE_BOOK";
    /**
     * Counterpart of ACTION_SHOW_BOOK_DELETE_BTN; the two values differ only in SHOW versus HIDE.
     */
    public static final String ACTION_HIDE_BOOK_DELETE_BTN = "com.iflytek.ggread.ACTION_HIDE_BOOK_DELETE_BTN";
    // 跳转到选择书目
    public static final String ACTION_SELECT_BOOKS = "com.iflytek.ggread.ACTION_SELECT_BOOKS";
    // 添加到书架
    public static final String ACTION_BOOK_SHELF_ADD = "com.iflytek.ggread.ACTION_BOOK_SHELF_ADD";
    /**
     * 启动听书
     */
    public static final String ACTION_LISTEN_BOOK_START = "com.iflytek.ggread.ACTION_LISTEN_BOOK_START";
    /**
     * 继续
     */
    public static final String ACTION_LISTEN_BOOK_RESUME = "com.iflytek.ggread.ACTION_LISTEN_BOOK_RESUME";
    /**
     * 暂停
     */
    public static final String ACTION_LISTEN_BOOK_PAUSE = "com.iflytek.ggread.ACTION_LISTEN_BOOK_PAUSE";
    /**
     * 进度改变
     */
    public static final String ACTION_LISTEN_BOOK_PROGRESS = "com.iflytek.ggread.ACTION_LISTEN_BOOK_PROGRESS";
    /**
     * 改变语速
     */
    public static final String ACTION_LISTEN_BOOK_CHANGE_SPEED = "com.iflytek.ggread.ACTION_LISTEN_BOOK_CHANGE_SPEED";
    /**
     * 前后切换一句话
     */
    public static final String ACTION_LISTEN_BOOK_CHANGE_SENTENCE = "com.iflytek.ggread.ACTION_LISTEN_BOOK_CHANGE_SENTENCE";
    /**
     * 停止
     */
    public static final String ACTION_LISTEN_BOOK_STOP = "com.iflytek.ggread.ACTION_LISTEN_BOOK_STOP";
    /**
     * 缓存中
     */
    public static final String ACTION_LISTEN_BOOK_BUFFER = "com.iflytek.ggread.ACTION_LISTEN_BOOK_BUFFER";
    /**
     * 缓存成功
     */
    public static final String ACTION_LISTEN_BOOK_BUFFER_RESUME = "com.iflytek.ggread.ACTION_LISTEN_BOOK_BUFFER_RESUME";
    /**
     * 跳转下一章
     */
    public static final String ACTION_LISTEN_BOOK_NEXT_CHAPTER = "com.iflytek.ggread.ACTION_LISTEN_BOOK_NEXT_CHAPTER";

    /**
     * 改变发音人
     */
    public static final String ACTION_LISTEN_BOOK_CHANGE_HOST = "com.iflytek.ggread.ACTION_LISTEN_BOOK_CHANGE_HOST";
    /**
     * 重听
     */
    public static final String ACTION_LISTEN_BOOK_RETRY = "com.iflytek.ggread.ACTION_LISTEN_BOOK_RETRY";

    /**
     * 听书合成失败
     */
    public static final String ACTION_LISTEN_BOOK_FAILED_AFTER_TRY_MANY_TIMES = "com.iflytek.ggread.ACTION_LISTEN_BOOK_FAILED_AFTER_TRY_MANY_TIMES";
    /**
     * 当前下载的书籍
     */
    public static final String ACTION_DOWNLOAD_BOOK = "com.iflytek.ggread.ACTION_DOWNLOAD_BOOK";
    /**
     * 阅读页-显示设置
     */
    public static final String ACTION_READ_BOOK_SHOW_SETTINGS = "com.iflytek.ggread.ACTION_READ_BOOK_SHOW_SETTINGS";
    /**
     * 阅读页-隐藏设置
     */
    public static final String ACTION_READ_BOOK_HIDE_SETTINGS = "com.iflytek.ggread.ACTION_READ_BOOK_HIDE_SETTINGS";
    /**
     * 阅读页-显示目录
     */
    public static final String ACTION_READ_BOOK_SHOW_CATALOG = "com.iflytek.ggread.ACTION_READ_BOOK_SHOW_CATALOG";
    /**
     * 阅读页-上一章
     */
    public static final String ACTION_READ_BOOK_PREV_CHAPTER = "com.iflytek.ggread.ACTION_READ_BOOK_PREV_CHAPTER";
    /**
     * 阅读页-下一章
     */
    public static final String ACTION_READ_BOOK_NEXT_CHAPTER = "com.iflytek.ggread.ACTION_READ_BOOK_NEXT_CHAPTER";
    /**
     * 阅读页-开始切换进度条
     */
    public static final String ACTION_READ_BOOK_START_CHANGE_PROGRESS = "com.iflytek.ggread.ACTION_READ_BOOK_START_CHANGE_PROGRESS";
    /**
     * 阅读页-停止切换进度条
     */
    public static final String ACTION_READ_BOOK_STOP_CHANGE_PROGRESS = "com.iflytek.ggread.ACTION_READ_BOOK_STOP_CHANGE_PROGRESS";
    /**
     * 阅读页-进度改变
     */
    public static final String ACTION_READ_BOOK_PROGRESS_CHANGED = "com.iflytek.ggread.ACTION_READ_BOOK_PROGRESS_CHANGED";
    /**
     * 阅读页-添加书签
     */
    public static final String ACTION_READ_BOOK_ADD_BOOKMARK = "com.iflytek.ggread.ACTION_READ_BOOK_ADD_BOOKMARK";
    /**
     * 阅读页-删除书签
     */
    public static final String ACTION_READ_BOOK_DELETE_BOOKMARK = "com.iflytek.ggread.ACTION_READ_BOOK_DELETE_BOOKMARK";
    /**
     * 阅读页-报错反馈
     */
    public static final String ACTION_READ_BOOK_ERROR_FEEDBACK = "com.iflytek.ggread.ACTION_READ_BOOK_ERROR_FEEDBACK";
    /**
     * 切换阅读页背景
     */
    public static final String ACTION_CHANGE_READ_BACKGROUND = "com.iflytek.ggread.ACTION_CHANGE_READ_BACKGROUND";
    /**
     * 登陆成功广播
     */
    public static final String ACTION_LOGIN_SUCCESS = "com.iflytek.ggread.action.LOGIN_SUCCESS";

    /**
     * 购买成功广播
     */
    public static final String ACTION_PURCHASE_SUCCESS = "com.iflytek.ggread.action.PURCHASE_SUCCESS";

    /**
     * 充值成功广播
     */
    public static final String ACTION_RECHARGE_SUCCESS = "com.iflytek.ggread.action.RECHARGE_SUCCESS";
}
