/*
 * Gathers the app's shared constants: result and status codes, feedback content types, download
 * states, file names and extensions, parameter keys and recharge prices. Most members are static
 * final. bookmarkPath, pageCachePath, the screen and plugin sizes, the two download paths and
 * webPageGlobalParam are plain static fields that any code can reassign. Every reader therefore
 * shares one value and sees null, 0 or "/sdcard" until something sets it.
 */
package com.iflytek.ggread.config;

/*
    所用到的常量定义
 */
public class ConstantConfigs
{
    //
    // 数字型常量
    //
	public static final int PAGE_CACHE_DELAY = 600000;	//	延迟缓存任务的延迟长度

	/**
	 * Result codes: 0 for success, -1 for failure.
	 */
	public static final int INT_SUCCESS = 0;
	public static final int INT_FAIL = -1;

	/**
	 * Feedback content type codes are not contiguous (0, 2, 3 and 10), so check a value against
	 * each constant rather than against a numeric range.
	 */
	public static final int FEEDBACK_CONTENTTYPE_USER_FEED      = 0x00;
	public static final int FEEDBACK_CONTENTTYPE_SEEK_UPDATE    = 0x02;

	public static final int FEEDBACK_CONTENTTYPE_ERR_CORRECT = 0x03;
    public static final int FEEDBACK_CONTENTTYPE_BOOK_NOT_COMPLETE = 0x0A;

	public static final int FEEDBACK_DONE = 1;
	public static final int FEEDBACK_TODO = 0;

	/**
	 * Download states run from 1 to 5; each value is distinct, so a stored state maps back to
	 * exactly one constant.
	 */
	public static final int K_DOWNLOAD_FINISHED = 1;
	public static final int K_DOWNLOAD_ING = 2;
	public static final int K_DOWNLOAD_WATING = 3;
	public static final int K_DOWNLOAD_PAUSE = 4;
	public static final int K_DOWNLOAD_STOPED = 5;

    /**
     * Chapter numbering starts at 1, not 0.
     */
    public static final int CONST_START_CHAPTER_INDEX = 1;

    /**
     * -1 marks a position that has not been set yet.
     */
    public static final int CONST_PARAM_POS_INIT = -1;
    //
    // 字符串常量
    //

    public static final String K_BOOK_SOURCE  = "bookSource"; // 图书来源
    public static final String K_BOOKMARK_PATH = "/seebbookmarks";
    public static final String bookmarkExtName = ".mark";
    /**
     * Null until some code assigns it.
     */
    public static String bookmarkPath = null;

    //增加缓存
    public static final String pageCacheDirName = "pageCache";
    public static final String pageCacheExtName = ".cache";
    public static String pageCachePath = null;

    public static final String K_DOWNLOAD_INFO_PATH = "/downloadinfos";

    public final static String K_DOWNLOAD_INFOEXT = ".info";
    public final static String K_DOWNLOAD_BOOKEXT = ".seeb";

    public static final int SELECT_USER_NUMBER_CODE = 109988; // 选择用户号码
    public static final String SELECT_USER_NUMBER_KEY = "user_number";
    
    //
    // html插件信息
    //
    public static final String appCatalog = "readApp";
    
    /**
     * All 0 until assigned, so any size read before then is zero.
     */
    public static int nScreenWidth     = 0;
    public static int nScreenHeight    = 0;
    public static int nPluginWidth     = 0;
    public static int nPluginHeight    = 0;
    public static int nPluginStatusHeight = 0;
    
	public static String K_DOWNLOAD_PATH = "/sdcard";
	public static String K_DOWNLOADINFO_PATH = "/sdcard";

	/**
	 * Keys naming a web page's URL, page parameters, type and new-page flag.
	 */
	public final static String KEY_OPEN_WEBPAGE_URL = "contenturl";
	public final static String KEY_OPEN_WEBPAGE_PAGEPARAM = "pageparam";
	public final static String KEY_OPEN_WEBPAGE_TYPE = "TYPE";
	public final static String KEY_OPEN_WEBPAGE_ISNEWPAGE = "openNewPage";

	public final static String KEY_TYPE_WEBPAGE_BOOKDETAIL = "BOOKDETAIL";
	public final static String KEY_TYPE_WEBPAGE_MORE_COMMENT = "MORE_COMMENT";
	public final static String KEY_TYPE_WEBPAGE_MORE_BOOKS = "MORE_BOOKS";

    // 阅读页传参
    public final static String K_READING_ONLINE_DIRNAME = "contentonline";
    /**
     * Keys for values handed to the reading page: the opened chapter id, the content id, whether
     * to show the catalog, and whether to start listening.
     */
    public final static String K_READING_PARAM_CHAPTERID = "openedChapterID";
    public final static String K_READING_PARAM_CONTENTID = "contentID";
    public final static String K_READING_PARAM_ISVIEW_CATALOG = "ISVIEW_CATALOG";
    public final static String K_READING_PARAM_IS_LISTEN = "isListen";

    //
    // 公共参数
    //
    public final static String BOOK_TYPE_SERIAL = "2"; // 连载小说类型
    public final static String K_DOWNLOAD_BOOK_PATH = "/readApp/download/books"; // 下载本地书存放目录
    public final static String K_DOWNLOAD_CONTENT_PATH = "/readApp/download/content"; // 下载内容存放目录
    public final static String K_DOWNLOAD_IMAGE_PATH = "/readApp/download/images"; // 下载图片存放目录

    public final static String GET_BOOKID_WHEN_ENTER = "com.iflytek.read.GET_BOOKID_WHEN_ENTER";

    public static String webPageGlobalParam;


    public final static int CONST_WIFI_AUTO_CACHE_CHAPTERS = 5;  // WIFI下载自动缓存章节数

    //请求反馈列表时，存入文件的type
    public final static String FEEDBACK_CACHE_TYPE_BOOK_NOTCMPL = "feedback_book_not_cmpl";
    public final static String FEEDBACK_CACHE_TYPE_URGE_BOOK = "feedback_urge_new";

    public final static int CHANNEL_ITEMS_FOR_ONE_SCRENN = 4; // 首页栏目每屏容量

    // 选择支付价格
    public final static String PAY_PRICE = "com.iflytek.read.PAY_PRICE";
    // 充值价格
    public final static String RECHARGE_FEE_PRICE_ONE = "1";
    /**
     * Prices are named by order, not by amount: ONE to FOUR hold "1", "2", "5" and "9".
     */
    public final static String RECHARGE_FEE_PRICE_TWO = "2";
    public final static String RECHARGE_FEE_PRICE_THREE = "5";
    public final static String RECHARGE_FEE_PRICE_FOUR = "9";
}
