package com.iflytek.business.bi;

/**
 * Page and event names sent to the FlowerCollector analytics calls; each value equals its field
 * name, so renaming a value splits the collected data under a new key.
 */
public class BiConstant{
	/**
	 * 书架 PAGE_BOOK_SHELF
	 * 搜索 PAGE_BOOK_SEARCH
	 * 我的 PAGE_MINE
	 * 书城 PAGE_BOOK_STORE
	 * 书城-男频 PAGE_BOOK_MALE
	 * 书城-女频 PAGE_BOOK_FEMALE
	 * 书城-分类   PAGE_BOOK_SORT
	 * 书城-福利 PAGE_FULI
	 * 阅读 PAGE_BOOK_READ
	 * 听书 PAGE_BOOK_LISTEN
	 * 详情 PAGE_BOOK_DETAIL
	 */
	
    //  -- PAGE_ALL
    public static final String PAGE_BOOK_SHELF= "PAGE_BOOK_SHELF";//书架
    public static final String PAGE_BOOK_SEARCH= "PAGE_BOOK_SEARCH";//搜索
    public static final String PAGE_MINE = "PAGE_MINE";//我的
    public static final String PAGE_BOOK_STORE = "PAGE_BOOK_STORE";//书城
    public static final String PAGE_BOOK_MALE = "PAGE_BOOK_MALE";//书城-男频
    public static final String PAGE_BOOK_FEMALE = "PAGE_BOOK_FEMALE";//书城-女频
    public static final String PAGE_BOOK_SORT = "PAGE_BOOK_SORT";//书城-分类
    /**
     * No page label in BookPageHelper.ids maps to this value, so tab clicks never produce it.
     */
    public static final String PAGE_BOOK_ALL_USER_NUM = "PAGE_BOOK_ALL_USER_NUM";
    public static final String PAGE_FULI = "PAGE_FULI";//福利
    /**
     * Distinct from PAGE_BOOK_DETAIL even though both carry the same label; the two values are
     * counted as separate keys.
     */
    public static final String PAGE_INTO_BOOK_DETAIL = "PAGE_INTO_BOOK_DETAIL";//详情
    public static final String PAGE_BOOK_DETAIL = "PAGE_BOOK_DETAIL";//详情
    public static final String PAGE_BOOK_READ = "PAGE_BOOK_READ";//阅读
    public static final String PAGE_BOOK_LISTEN = "PAGE_BOOK_LISTEN";//听书



    //  -- EVENT_ALL
    public static final String EVENT_BOOKDETAIL_START_READBOOK = "EVENT_BOOKDETAIL_START_READBOOK";//点击详情页 读书
    /**
     * Paired with EVENT_BOOKDETAIL_START_READBOOK, the two detail-page buttons report under
     * separate keys.
     */
    public static final String EVENT_BOOKDETAIL_START_LISTENBOOK = "EVENT_BOOKDETAIL_START_LISTENBOOK";//点击详情页 听书
	
	// 主页
    public static final String EVENT_MAIN_ONCRATE = "EVENT_MAIN_ONCRATE";// 主页 评价
    /**
     * The main and login pages each report download and slide under their own keys, so the same
     * action stays split by page.
     */
    public static final String EVENT_MAIN_PAGE_DOWNLOAD = "EVENT_MAIN_PAGE_DOWNLOAD";// 主页-下载APP
    public static final String EVENT_MAIN_PAGE_WEBVIEW = "EVENT_MAIN_PAGE_WEBVIEW";// 主页webview
    public static final String EVENT_MAIN_REQ_REG = "EVENT_MAIN_REQ_REG";// 主页 输入注册 手机
    public static final String EVENT_MAIN_VIEW = "EVENT_MAIN_VIEW";// 主页  滑动


    // 登录页
    public static final String EVENT_LOGIN_REQ_REG = "EVENT_LOGIN_REQ_REG";// 注册手机
    public static final String EVENT_LOGIN_VIEW = "EVENT_LOGIN_VIEW";// 登录  滑动
    public static final String EVENT_LOGIN_PAGE_DOWNLOAD = "EVENT_LOGIN_PAGE_DOWNLOAD";// 登录-下载APP

    // 听书页
    public static final String EVENT_AUDIO_BOOK_HOST = "EVENT_AUDIO_BOOK_HOST";// 听书 播音人
    public static final String EVENT_AUDIO_BOOK_SPEED = "EVENT_AUDIO_BOOK_SPEED";// 听书 语速
    /**
     * The audio-book keys below describe one listening session and have counterparts among the
     * floating-window info keys.
     */
    public static final String EVENT_AUDIO_BOOK_ID = "EVENT_AUDIO_BOOK_ID";// 听书 书id
    public static final String EVENT_AUDIO_BOOK_NAME = "EVENT_AUDIO_BOOK_NAME";// 听书 书名
    public static final String EVENT_AUDIO_BOOK_AUTHOR = "EVENT_AUDIO_BOOK_AUTHOR";// 听书 作者
    public static final String EVENT_AUDIO_BOOK_LISTEN_TIME = "EVENT_AUDIO_BOOK_LISTEN_TIME";// 听书 时长
    /**
     * Only the key is defined here; the format of the time recorded under it is set by the caller.
     */
    public static final String EVENT_AUDIO_BOOK_LISTEN_START_TIME = "EVENT_AUDIO_BOOK_LISTEN_START_TIME";// 听书 起始时间

    /**
     * Separate from EVENT_SPEAK_PLAY_INFO_DEVICE_ID, which reports the device id in the
     * floating-window info.
     */
    public static final String EVENT_DEVICE_ID = "EVENT_DEVICE_ID";// 设备id

    // 阅读页
    public static final String EVENT_READ_BOOK = "EVENT_READ_BOOK";// 阅读
    public static final String EVENT_BOOK_READ_TIME = "EVENT_BOOK_READ_TIME";// 阅读 时间 Input
    /**
     * Labelled as an average listening duration, yet grouped with the reading-page keys.
     */
    public static final String EVENT_BOOK_AUDIO_TIME_AVERAGE_LENGTH = "EVENT_BOOK_AUDIO_TIME_AVERAGE_LENGTH";// 听书平均时长

    // 详情页
    public static final String EVENT_LISTEN_BOOK_SHOW = "EVENT_LISTEN_BOOK_SHOW";// 听书允许
    public static final String EVENT_INTO_WORDS = "EVENT_INTO_WORDS";// 进入 无词
    public static final String EVENT_INTO_WORDS_SHOW = "EVENT_INTO_WORDS_SHOW";// 进入展示 无词
    public static final String EVENT_OPEN_WORDS = "EVENT_OPEN_WORDS";// 开启 无词
    public static final String EVENT_OPEN_PALYER = "EVENT_OPEN_PALYER";// 打开播放浮标
    public static final String EVENT_DOWNLOAD_CHAPTER = "EVENT_DOWNLOAD_CHAPTER";//下载
    /**
     * The three download keys share one label and differ only by suffix.
     */
    public static final String EVENT_DOWNLOAD_CHAPTER_NUM = "EVENT_DOWNLOAD_CHAPTER_NUM";//下载
    public static final String EVENT_DOWNLOAD_CHAPTER_FLAG = "EVENT_DOWNLOAD_CHAPTER_FLAG";//下载

    // 听书浮窗
    public static final String EVENT_SPEAK_PLAY = "EVENT_SPEAK_PLAY";// 出现播放浮窗
    public static final String EVENT_SPEAK_PLAY_CLICK = "EVENT_SPEAK_PLAY_CLICK";// 出现播放浮窗点击

    // 播放浮窗信息
    public static final String EVENT_SPEAK_PLAY_INFO_BOOK_NAME = "EVENT_SPEAK_PLAY_INFO_BOOK_NAME";// 出现播放浮窗-书名
    public static final String EVENT_SPEAK_PLAY_INFO_BOOK_AUTHOR = "EVENT_SPEAK_PLAY_INFO_BOOK_AUTHOR";// 出现播放浮窗-作者
    public static final String EVENT_SPEAK_PLAY_INFO_BOOK_ID = "EVENT_SPEAK_PLAY_INFO_BOOK_ID";// 出现播放浮窗-书ID
    public static final String EVENT_SPEAK_PLAY_INFO_VOICE_NAME = "EVENT_SPEAK_PLAY_INFO_VOICE_NAME";// 出现播放浮窗-发音人
    public static final String EVENT_SPEAK_PLAY_INFO_SPEED_LEVEL = "EVENT_SPEAK_PLAY_INFO_SPEED_LEVEL";// 出现播放浮窗-语速
    public static final String EVENT_SPEAK_PLAY_INFO_SPEAK_START = "EVENT_SPEAK_PLAY_INFO_SPEAK_START";// 出现播放浮窗-开始时间
    public static final String EVENT_SPEAK_PLAY_INFO_SPEAK_DURATION = "EVENT_SPEAK_PLAY_INFO_SPEAK_DURATION";// 出现播放浮窗-时长
    /**
     * This group mirrors the audio-book keys but reports under its own names, so the two sets are
     * counted apart.
     */
    public static final String EVENT_SPEAK_PLAY_INFO_DEVICE_ID = "EVENT_SPEAK_PLAY_INFO_DEVICE_ID";// 出现播放浮窗-设备号

    // 点击安装
    public static final String EVENT_INSTALL_GUIDE_APK = "EVENT_INSTALL_GUIDE_APK";// 安装

    //引导升级
    public static final String EVENT_UPGRADE_DIALOG_UPGRADE = "EVENT_UPGRADE_DIALOG_UPGRADE";// 去升级
    public static final String EVENT_UPGRADE_DIALOG_CANCLE = "EVENT_UPGRADE_DIALOG_CANCLE";// 下次提醒
    /**
     * Recorded separately from EVENT_UPGRADE_DIALOG_CANCLE, so a three-day delay and a plain
     * "remind later" stay apart.
     */
    public static final String EVENT_UPGRADE_DIALOG_THREEDAY = "EVENT_UPGRADE_DIALOG_THREEDAY";// 三天后提醒
    public static final String EVENT_UPGRADE_DIALOG_SHOW_NUM = "EVENT_UPGRADE_DIALOG_SHOW_NUM";// 弹窗 次数

}
