/*
 * Runs the book reading screen: it lays a chapter out as swipeable pages, loads the chapter before
 * or after when the reader goes past either end, and hands the text to ListenBookService for
 * listening. onCreate reads the intent or saved state and the shelf record, then calls
 * loadBookInfo and loadChapter. The loadChapter callback either builds a BookPagerAdapter or
 * appends or prepends the new chapter's pages to the existing one. Taps, swipes, keys and local
 * broadcasts all lead through nextPage/previousPage to nextChapter/previousChapter and back into
 * loadChapter. They share curChapter, curBook, adapter, pendingChapterIndex, loadNextOrPrevious,
 * bookmarkOffset and isLoadingChapter. addToBookShelf saves the position on pause, on destroy, and
 * every five minutes while listening.
 */
package com.iflytek.ggread.activity;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.iflytek.business.common.serverinterface.SystemInfo;
import com.iflytek.business.content.download.ChapterDownloader;
import com.iflytek.business.content.download.IChapterDownloadListener;
import com.iflytek.business.content.readtext.ReadTextDefine;
import com.iflytek.business.content.readtext.ReadTextLine;
import com.iflytek.business.content.readtext.ReadTextPage;
import com.iflytek.business.content.readtext.ReadTextWord;
import com.iflytek.business.content.readtext.ReadUtil;
import com.iflytek.business.content.readtext.Sentence;
import com.iflytek.business.errorcorrect.Feedbacker;
import com.iflytek.ggread.GuGuApp;
import com.iflytek.ggread.config.ConstantConfigs;
import com.iflytek.ggread.config.DataCollection;
import com.iflytek.ggread.config.IflytekConfigs;
import com.iflytek.ggread.db.db_manager.HistoryBookManager;
import com.iflytek.ggread.dialog.UpgradeDialog;
import com.iflytek.ggread.mvp.bean.Bookmark;
import com.iflytek.ggread.mvp.bean.Chapter;
import com.iflytek.ggread.mvp.bean.GuGuBook;
import com.iflytek.ggread.mvp.bean.OrderType;
import com.iflytek.ggread.mvp.model.BookModel;
import com.iflytek.ggread.mvp.model.BookmarkModel;
import com.iflytek.ggread.mvp.model.GuguBookInfoCallback;
import com.iflytek.ggread.mvp.model.GuguChapterCallBack;
import com.iflytek.ggread.mvp.presenter.BookCatalogPresenter;
import com.iflytek.ggread.mvp.presenter.OrderTypePresenter;
import com.iflytek.ggread.mvp.view.IBookCatalogView;
import com.iflytek.ggread.mvp.view.IOrderTypeView;
import com.iflytek.ggread.net.GuGuException;
import com.iflytek.ggread.service.ListenBookService;
import com.iflytek.ggread.widget.GuGuBookCatalogView;
import com.iflytek.ggread.widget.GuGuBookPlayerController;
import com.iflytek.ggread.widget.GuGuReadSettingsView;
import com.iflytek.ggread.widget.MutipleTouchViewPager;
import com.iflytek.ggread.widget.read.GuGuBatteryView;
import com.iflytek.ggread.widget.read.GuGuPageView;
import com.iflytek.pay.interfaces.IObserver;
import com.iflytek.business.common.Result;
import com.iflytek.sunflower.FlowerCollector;
import com.iflytek.util.ToastUtil;
import com.iflytek.util.common.IflyHelper;
import com.iflytek.util.handler.Dispatch;
import com.iflytek.util.handler.HandleListener;
import com.iflytek.util.log.Logging;
import com.iflytek.util.setting.IflySetting;
import com.iflytek.view.GuGuOnReloadListener;
import com.mftxtxs.novel.R;
import com.obvelia.CommonBroadcastReceiver;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.litepal.crud.DataSupport;

import unnamed.BroadcastCallback;
import unnamed.SkinManager;
import android.support.v4.content.LocalBroadcastManager;

public class GuGuBookReadActivity extends GuGuBaseActivity implements
        BroadcastCallback, IBookCatalogView, IOrderTypeView, GuGuOnReloadListener {
    /**
     * Marks that there is no pending chapter offset. loadChapter uses bookmarkOffset to pick the
     * opening page only when it is greater than 0, and only when it builds a new adapter.
     */
    public static final int CONST_BOOKMARK_INIT = -1;
    private static final int BACKGROUND_CHANGE_DURATION = 400;
    /**
     * Milliseconds between disabling the urge button and posting
     * MSG_UPDATE_BOOK_NOT_COMPLETE_STATUS, which makes the not-complete link clickable again.
     */
    private static final int DELAY = 10000;
    /**
     * recordFlipCount keeps the stored flip count in 0..FLIP_COUNT by taking it modulo FLIP_COUNT
     * + 1.
     */
    private static final int FLIP_COUNT = 60;

    private static final int FLIP_TYPE_SCROLL = 2;

    /**
     * Values of loadNextOrPrevious. They tell BookPagerAdapter.add whether to append or prepend a
     * chapter's pages, and which way loadChapter moves the pager afterwards. LOAD_NONE adds no
     * pages.
     */
    private static final int LOAD_NEXT_CHAPTER = 0;

    private static final int LOAD_NONE = -1;

    private static final int LOAD_PREVIOUS_CHAPTER = 1;
    static final String TAG = GuGuBookReadActivity.class.getSimpleName();
    protected static final int MSG_UPDATE_BOOK_NOT_COMPLETE_STATUS = 10206;
    private static final int REQUEST_CODE_PURCHASE = 0x02;
    protected static final int MSG_TIP_TOAST = 10204;

    /**
     * These statics belong to the class, not to one screen, so they outlive each activity
     * instance. onCreate clears them with resetParam(false) and onDestroy with resetParam(true).
     * loadChapter stores every non-null chapter's order status in orderState.
     */
    public static String mLastReadChapterID = null;

    public static int orderState = 0;
    public static int readFeeChapterID;
    public static int showFeePage = 0;
    public static String payType;


    private static final int REQUEST_CODE_LOGIN = 1;
    protected static final int CONST_UNABLE = 1;
    protected static final int CONST_ENABLE = 0;
    private static final int CACHE_CHAPTERS = 5;
    private static final int FLIP_TYPE_TAP = 1;
    protected static final int MSG_UPDATE_BTN_URGE_BOOK_STATUS = 10205;

    /**
     * 阅读界面menu点击事件的索引，改变字体
     */
    public final static int MENU_INDEX_CHANGE_FONT = 1;
    /**
     * 阅读界面menu点击事件的索引，改变亮度
     */
    public final static int MENU_INDEX_CHANGE_BRIGHT = 3;
    public TextView bottomTextView;
    GuGuBookReadActivity.BookPagerAdapter adapter;
    BookCatalogPresenter bookCatalogPresenter;
    GuGuBookCatalogView bookCatalogView;
    /**
     * 听书控制View
     */
    GuGuBookPlayerController bookListenView;

    String bookId;
    int bookSource;
    /**
     * 电量
     */
    private CommonBroadcastReceiver batteryReceiver;
    /**
     * 电量View
     */
    private GuGuBatteryView batteryView;
    /**
     * 阅读页正文View
     */
    private View contentView;
    /**
     * Chapter count passed to the last download that startAutoCacheChapter started.
     */
    int cacheChapterSize = 0;
    private BookModel bookModel;
    private BookmarkModel bookmarkModel;
    private OrderTypePresenter orderTypePresenter;
    GuGuBook curBook;
    Chapter curChapter;
    GuGuReadSettingsView settingView;
    List<Bookmark> bookmarks;
    /**
     * 待打开的章节index
     */
    int pendingChapterIndex = 1;
    /**
     * 是否仅查看目录
     */
    boolean isViewCatalog;
    /**
     * Character offset within a chapter. It picks the opening page when loadChapter builds a fresh
     * adapter. It comes from the shelf record or the catalog, and any touch-down on the pager
     * clears it.
     */
    int bookmarkOffset = CONST_BOOKMARK_INIT;
    int flipType;
    /**
     * Set by nextChapter/readNextChapter and previousChapter before a neighbouring chapter loads.
     * openPendChapter resets it to LOAD_NONE.
     */
    int loadNextOrPrevious = LOAD_NONE;
    /**
     * True when the screen opens to listen. startListenWhenOpen clears it once both the book and a
     * chapter are present, so listening starts only once.
     */
    boolean isListenWhenOpen;
    TextView chapterNameView;
    /**
     * True from the start callback of a chapter request until its end or failure. While it is set,
     * loadChapter, nextChapter and previousChapter do nothing.
     */
    boolean isLoadingChapter;
    int lastChapterIndex, lastPageIndex;
    ViewGroup readContentView;
    /**
     * The chapters whose pages the current adapter holds, in load order. It is cleared when
     * loadChapter or processMenuEvent builds a new adapter. getChapterByPosition and
     * isChapterLoaded search it by index.
     */
    List<Chapter> chapters = new ArrayList<Chapter>();
    /**
     * 听书位置分段保存
     */
    GuGuBookReadActivity.SaveListenPositionHandler saveListenPositionHandler;

    MutipleTouchViewPager viewPager;
    /**
     * 某一页书签
     */
    private List<Bookmark> pageBookmarks = new ArrayList<Bookmark>();
    /**
     * 添加书签视图
     */
    private ImageView bookmarkView;
    /**
     * lightView主要控制亮度遮罩
     */
    private View lightView;
    /**
     * Loaded on first use by showFeedbackPage and hideFeedbackPage, then reused.
     */
    private Animation feedbackPageEnterAnim, feedbackPageExitAnim;
    /**
     * 顶部和底部文字的颜色
     */
    private Integer topAndBottomColor;
    /**
     * 显示时间
     */
    private TextView timeTextView;
    /**
     * 改变阅读进度提示控件
     */
    private TextView readProgressTipView;

    /**
     * Runs the messages that sendUITipMsg posts through Dispatch. MSG_UPDATE_BTN_URGE_BOOK_STATUS
     * marks the urge button as done and, after DELAY, makes the not-complete link clickable again
     * without changing its text.
     */
    HandleListener mUIHandler = new HandleListener() {
        public void handleMessage(Message message) {
            switch (message.what) {
                case MSG_TIP_TOAST:
                    // MSG_TIP_TOAST needs a non-null obj; it is shown with toString().
                    ToastUtil.showToast(message.obj.toString());
                    return;
                case MSG_UPDATE_BTN_URGE_BOOK_STATUS:
                    updateBtnFeedbackStatus(false, true);
                    Message statusMessage = new Message();
                    statusMessage.what = MSG_UPDATE_BOOK_NOT_COMPLETE_STATUS;
                    Dispatch.getInstance().sendMessageDelayedUiThread(statusMessage, DELAY, TAG, mUIHandler);
                    return;
                case MSG_UPDATE_BOOK_NOT_COMPLETE_STATUS:
                    updateTvFeedbackBtnStatus(true, false);
                    return;
            }
        }
    };
    /**
     * Cache callbacks can arrive after the activity is gone, so each checks isDestroyed first.
     * The catalog is marked as auto-caching from start until success or error, so it does not
     * take over the running download's listener meanwhile.
     */
    IChapterDownloadListener mChapterDownloadListener = new IChapterDownloadListener() {
        public void onDownloadTextChapterStart(int count) {
            if (!isDestroyed())
                setAutoCacheState(true);
        }

        // Progress is not shown here; only the start, success and error callbacks change the
        // catalog's auto-caching flag.
        public void onDownloadTextChapterProgress(String bookId, int total, int current, int content, int offset) {
        }

        public void onDownloadTextChapterSuccess() {
            if (!isDestroyed())
                setAutoCacheState(false);
        }

        public void onDownloadTextChapterError() {
            if (!isDestroyed())
                setAutoCacheState(false);
        }
    };
    /**
     * Only a successful post gives feedback: a thank-you toast posted 50 ms later. Start and error
     * callbacks do nothing.
     */
    IObserver mBookNotCmplPostObserver = new IObserver() {
        public void onResult(Result result) {
            sendUITipMsg(MSG_TIP_TOAST, getString(R.string.bookread_thank_you_for_feedback));
        }

        public void onStart() {
        }

        public void onError(int errorCode) {
        }
    };
    /**
     * On success it posts a toast after 50 ms and, with no delay, the button update that disables
     * the urge button.
     */
    IObserver mBookUrgePostObserver = new IObserver() {
        public void onResult(Result result) {
            sendUITipMsg(MSG_TIP_TOAST, getString(R.string.bookread_finish_to_be_read));
            sendUITipMsg(MSG_UPDATE_BTN_URGE_BOOK_STATUS, null, 0, 0);
        }

        public void onStart() {
        }

        public void onError(int errorCode) {
        }
    };
    private LinearLayout mBookNotCompleteView;
    /**
     * 末章反馈页面
     */
    View mPageFeedback;
    private TextView mTvFeedbackTip;
    private TextView mTvClickToFeedback;
    private Button mBtnFeedback;
    /**
     * Formats the clock in the header as 24-hour hours and minutes.
     */
    private SimpleDateFormat format = new SimpleDateFormat("HH:mm", Locale.CHINESE);
    /**
     * Broadcasts are ignored until readContentView exists. Pause is handed to the player. Start
     * begins listening without showing the player again, then asks listeners to resume.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            if (readContentView != null) {
                // Each branch compares the intent action. RESUME, BUFFER_RESUME,
                // FAILED_AFTER_TRY_MANY_TIMES and ERROR_FEEDBACK are registered in
                // registerReceivers but have no branch here, so they do nothing in this receiver.
                if ("com.iflytek.ggread.ACTION_LISTEN_BOOK_START".equals(intent.getAction())) {
                    startListenBook(false);
                    // RESUME goes to every local receiver. This one has no branch for it, so it is
                    // ignored here.
                    Intent intent1 = new Intent("com.iflytek.ggread.ACTION_LISTEN_BOOK_RESUME");
                    LocalBroadcastManager.getInstance(GuGuBookReadActivity.this.context).sendBroadcast(intent1);
                } else if ("com.iflytek.ggread.ACTION_LISTEN_BOOK_PAUSE".equals(intent.getAction())) {
                    // Also a pause the service makes on its own (headset unplugged): the player
                    // shows it, and its next tap resumes.
                    bookListenView.onPlayerPause();
                } else {
                    if ("com.iflytek.ggread.ACTION_LISTEN_BOOK_STOP".equals(intent.getAction())) {
                        // Stopping reverses startListenBook: the service stops, the player hides,
                        // the page text shows again, the background cleared while listening is
                        // painted back, and the screen is kept on.
                        ListenBookService.stop(GuGuBookReadActivity.this);
                        bookListenView.show(false);
                        findViewById(R.id.book_read_view).setVisibility(View.VISIBLE);
                        changeBackgroundImage(0);
                        keepScreenON();
                    } else if ("com.iflytek.ggread.ACTION_LISTEN_BOOK_CHANGE_HOST".equals(intent.getAction())) {
                        // ListenBookService applies the new host itself.
                        Logging.d(GuGuBookReadActivity.TAG, "Broadcast ACTION_LISTEN_BOOK_CHANGE_HOST!");
                    } else if ("com.iflytek.ggread.ACTION_LISTEN_BOOK_CHANGE_SPEED".equals(intent.getAction())) {
                        // ListenBookService applies the new speed itself.
                        Logging.d(GuGuBookReadActivity.TAG, "Broadcast ACTION_LISTEN_BOOK_CHANGE_SPEED!");
                    } else if ("com.iflytek.ggread.ACTION_LISTEN_BOOK_PROGRESS".equals(intent.getAction())) {
                        ReadTextWord word = (ReadTextWord) intent.getSerializableExtra("readTextWord");
                        // Lights the spoken word and goes to its page of the chapter listened to,
                        // so the text follows the speech.
                        bookListenView.changeHighLightWord(word);
                        // word.pageIndex is the page index within the chapter being spoken.
                        // goToPage looks for the pager position with that chapter index and page
                        // index, and falls back to position 0 when none matches.
                        adapter.goToPage(bookListenView.getChapter().getIndex(), word.pageIndex);
                    } else if ("com.iflytek.ggread.ACTION_LISTEN_BOOK_CHANGE_SENTENCE".equals(intent.getAction())) {
                        // A sentence begins to be spoken: the player lights it (jumping to the
                        // first one, scrolling on to the next ones) and shows it is playing.
                        bookListenView.changeHighLightSentence((Sentence) intent.getSerializableExtra("sentence"),
                                !intent.getBooleanExtra("isFirstSentence", false));
                        bookListenView.onPlayerResume();
                    } else if ("com.iflytek.ggread.ACTION_READ_BOOK_SHOW_SETTINGS"
                            .equals(intent.getAction())) {
                        // The following actions map one to one onto the activity's own methods.
                        // The progress extras default to 0 when they are missing.
                        showSettingView(true);
                    } else if ("com.iflytek.ggread.ACTION_READ_BOOK_HIDE_SETTINGS"
                            .equals(intent.getAction())) {
                        showSettingView(false);
                    } else if ("com.iflytek.ggread.ACTION_CHANGE_READ_BACKGROUND"
                            .equals(intent.getAction())) {
                        changeBackgroundImage(BACKGROUND_CHANGE_DURATION);
                    } else if ("com.iflytek.ggread.ACTION_READ_BOOK_START_CHANGE_PROGRESS"
                            .equals(intent.getAction())) {
                        showChangeReadProgressTipView(intent.getIntExtra("progress", 0));
                    } else if ("com.iflytek.ggread.ACTION_READ_BOOK_STOP_CHANGE_PROGRESS"
                            .equals(intent.getAction())) {
                        hideChangeReadProgressTipView();
                    } else if ("com.iflytek.ggread.ACTION_READ_BOOK_PROGRESS_CHANGED"
                            .equals(intent.getAction())) {
                        updateReadProgress(intent.getIntExtra("progress", 0));
                    } else if ("com.iflytek.ggread.ACTION_READ_BOOK_PREV_CHAPTER"
                            .equals(intent.getAction())) {
                        previousChapter();
                    } else if ("com.iflytek.ggread.ACTION_READ_BOOK_NEXT_CHAPTER"
                            .equals(intent.getAction())) {
                        nextChapter();
                    } else if ("com.iflytek.ggread.ACTION_READ_BOOK_ADD_BOOKMARK"
                            .equals(intent.getAction())) {
                        addBookmark();
                    } else if ("com.iflytek.ggread.ACTION_READ_BOOK_DELETE_BOOKMARK"
                            .equals(intent.getAction())) {
                        deleteBookmark();
                    } else if ("com.iflytek.ggread.ACTION_READ_BOOK_SHOW_CATALOG"
                            .equals(intent.getAction())) {
                        showCatalogView(true);
                    } else if ("com.iflytek.ggread.ACTION_LISTEN_BOOK_BUFFER"
                            .equals(intent.getAction())) {
                        // A BUFFER broadcast is answered at once with BUFFER_RESUME through the
                        // same local broadcast manager.
                        Intent intent2 = new Intent(
                                "com.iflytek.ggread.ACTION_LISTEN_BOOK_BUFFER_RESUME");
                        LocalBroadcastManager.getInstance(GuGuBookReadActivity.this.context)
                                .sendBroadcast(intent2);
                    } else if ("com.iflytek.ggread.ACTION_LISTEN_BOOK_NEXT_CHAPTER"
                            .equals(intent.getAction())) {
                        // This goes through nextChapter, so it acts only when the pager is on its
                        // last page and no chapter is loading. When the next chapter is added to
                        // an existing adapter, loadChapter restarts listening because the player
                        // is still visible.
                        nextChapter();
                    }
                }
            }
        }
    };

    /**
     * Clears the shared static order and fee state. showFeePage and payType are kept only when
     * isReset is false and showFeePage is 2. For example, onCreate keeps a showFeePage of 2, and
     * onDestroy clears it.
     */
    public static void resetParam(boolean isReset) {
        orderState = 0;
        if (isReset || showFeePage != 2) {
            showFeePage = 0;
            payType = null;
        }
        mLastReadChapterID = null;
        readFeeChapterID = 0;
    }

    /**
     * Builds an intent with the extras onCreate reads: contentID, openedChapterID, isListen and
     * bookSource. CLEAR_TOP puts this screen back on top when an instance already sits in the
     * task.
     */
    public static void start(Context context,
                             String contentId, int chapterId,
                             boolean isListen,
                             int bookSource) {
        Intent intent = new Intent(context.getApplicationContext(),
                GuGuBookReadActivity.class);
        intent.putExtra("contentID", contentId);
        intent.putExtra("openedChapterID", chapterId);
        intent.putExtra("isListen", isListen);
        intent.putExtra("bookSource", bookSource);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    /**
     * Leaves out openedChapterID, so onCreate reads 0 and opens the shelf record's chapter, or
     * chapter 1 for a book not on the shelf.
     */
    public static void start(Context context, String contentId,
                             boolean isListen, int bookSource) {
        Intent intent = new Intent(context.getApplicationContext(),
                GuGuBookReadActivity.class);
        intent.putExtra("contentID", contentId);
        intent.putExtra("isListen", isListen);
        intent.putExtra("bookSource", bookSource);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    /**
     * Saves a bookmark at the current page's start offset from getOffset, along with the chapter's
     * total text count. It then shows the corner icon, sets the settings panel state and reloads
     * the catalog's bookmark list.
     */
    final void addBookmark() {
        if (curChapter != null) {
            int offset = getOffset();
            int totalTextCount = curChapter.totalTextCount();
            Bookmark bookmark = new Bookmark();
            bookmark.chapterIndex = curChapter.getIndex();
            bookmark.chapterName = curChapter.getName();
            bookmark.position = offset;
            bookmark.totalCount = totalTextCount;
            Logging.d(TAG, bookmark.toString());
            bookmarkModel.addBookmark(curChapter.getBookId(), bookmark);
            if (bookmarkView != null) {
                bookmarkView.setVisibility(View.VISIBLE);
            }
            settingView.setBookmarkState(true);
            ToastUtil.showToast(R.string.add_bookmark);
            setBookmarkList();
        }
    }

    /**
     * Writes the reading position to the history table. An existing row has only the listed
     * columns updated by its row id; an unknown book is saved whole. listenLastTime records
     * whether the player was visible. It then broadcasts ACTION_BOOK_SHELF_ADD with the book.
     * onPause, onDestroy and SaveListenPositionHandler call it.
     */
    final void addToBookShelf() {
        if (curBook != null && curChapter != null) {
            int offset = getOffset();
            curBook.setItemType(2);
            curBook.setChapterIndex(curChapter.getIndex());
            curBook.setChapterName(curChapter.getName());
            curBook.setBookmarkOffset(offset);
            curBook.setListenLastTime(bookListenView.getVisibility() == View.VISIBLE ? true : false);
            curBook.setNextReadTime(System.currentTimeMillis());
            HistoryBookManager intance = HistoryBookManager.getIntance();
            GuGuBook bookById = intance.getBookById(curBook.getContentID());
            if (bookById != null) {
                ContentValues values = new ContentValues();
                values.put("itemType", 2);
                values.put("chapterIndex", curChapter.getIndex());
                values.put("chapterName", curChapter.getName());
                values.put("bookmarkOffset", offset);
                values.put("listenLastTime", bookListenView.getVisibility() == View.VISIBLE ? true : false);
                values.put("nextReadTime", curBook.getNextReadTime());
                DataSupport.update(GuGuBook.class, values, bookById.getId());
            } else {
                boolean saveHistoryBook = intance.saveHistoryBook(curBook);
                System.out.print("0-000-0    " + saveHistoryBook);
            }

            Intent intent = new Intent(
                    "com.iflytek.ggread.ACTION_BOOK_SHELF_ADD");
            intent.putExtra("book", curBook);
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        }
    }

    /**
     * Repaints the configured background on the pager's attached page views, the feedback page and
     * the root. Only pages that are children of the pager at this moment are repainted.
     */
    final void changeBackgroundImage(int animationId) {
        int image = SystemInfo.readingConfigs.getBackImage();
        for (int i = 0; i < viewPager.getChildCount(); i++) {
            viewPager.getChildAt(i).setBackgroundResource(image);
        }
        mPageFeedback.setBackgroundResource(image);
        readContentView.setBackgroundResource(image);
    }

    /**
     * Deletes every bookmark that bookmarkModel reports for the current page, not just one, then
     * hides the icon and refreshes the catalog list.
     */
    final void deleteBookmark() {
        if (curChapter != null && adapter != null) {
            pageBookmarks = bookmarkModel.getBookmarks(curChapter,
                    adapter.getCurrentPage());
            bookmarkView.setVisibility(View.GONE);
            for (Bookmark bookmark : pageBookmarks) {
                bookmarkModel.deleteBookmark(bookId, bookmark.bookmarkID);
            }
            settingView.setBookmarkState(false);
            ToastUtil.showToast(R.string.delete_bookmark);
            setBookmarkList();
        }
    }

    /**
     * The argument is a pager position. The page at that position gives a chapter index, and the
     * first entry of chapters with that index is returned, or null when that chapter is not in the
     * list.
     */
    final Chapter getChapterByPosition(int chapterIndex) {
        ReadTextPage page = ((BookPagerAdapter) viewPager.getAdapter())
                .getPage(chapterIndex);
        Iterator iterator = chapters.iterator();
        Chapter chapter;
        do {
            if (!iterator.hasNext())
                return null;
            chapter = (Chapter) iterator.next();
        } while (chapter.getIndex() != page.getChapterIndex());
        return chapter;
    }

    /**
     * Returns the character offset of the current page's start within curChapter, using the page's
     * own index in the chapter. With pages of 300, 280 and 150 characters, page 0 gives 1 and page
     * 1 gives 301. The last page gives 730, the full sum. An index past the chapter's pages, or no
     * current page, gives 0.
     */
    private int getOffset() {
        int offset = 0;
        if (adapter != null) {
            ReadTextPage currentPage = adapter.getCurrentPage();
            if (adapter != null && currentPage != null) {
                int index = currentPage.getIndex();
                if (index <= -1 + curChapter.getPages().size()) {
                    int textCount = 0;
                    for (int j = 0; j < index; j++) {
                        textCount += curChapter.getPages().get(j)
                                .totalTextCount();
                    }
                    offset = index < curChapter.getPages().size() - 1 ? textCount + 1
                            : curChapter.getPages().get(curChapter.getPages().size() - 1)
                            .totalTextCount() + textCount;
                }
            }
        }
        return offset;
    }

    /**
     * The first argument is "2" when SystemInfo.loginUserIsChinaMobile() holds and "1" otherwise.
     * The chapter index is sent as a string, and the presenter's result arrives in showOrderType.
     */
    final void getOrderTypeList(Chapter chapter) {
        String loginPhone = SystemInfo.getLoginPhone();
        if (SystemInfo.loginUserIsChinaMobile()) {
            orderTypePresenter.loadOrderType("2", SystemInfo.pluginUserlID, loginPhone, chapter.getBookId(), chapter.getIndex() + "");
        } else {
            orderTypePresenter.loadOrderType("1", SystemInfo.pluginUserlID, loginPhone, chapter.getBookId(), chapter.getIndex() + "");
        }
    }

    /**
     * Adds page text counts in order and returns the index of the first page where the running
     * total reaches the offset. With pages of 300, 280 and 150, an offset of 301 gives page 1 and
     * an offset of 0 or less gives page 0. It gives 0 for an offset above 730 or an empty chapter.
     * It reverses getOffset for the first and middle pages.
     */
    final int getPageIndexByOffset(Chapter chapter, int bookmarkOffset) {
        int textTotal = 0;
        int j = 0;
        ReadTextPage readTextPage;
        for (int k = 0; ; k++) {
            if (k >= chapter.getPages().size())
                return j;
            readTextPage = chapter.getPages().get(k);
            textTotal += readTextPage.totalTextCount();
            if (textTotal >= bookmarkOffset)
                break;
        }
        return readTextPage.getIndex();
    }

    /**
     * The tip is hidden only when a chapter is open, the same condition under which
     * showChangeReadProgressTipView shows it.
     */
    final void hideChangeReadProgressTipView() {
        if (curChapter != null) {
            readProgressTipView.setVisibility(View.GONE);
        }
    }

    /**
     * The page is set to GONE only when the exit animation ends. Until then it stays visible, so a
     * back press during the animation starts the animation again.
     */
    final void hideFeedbackPage() {
        if (feedbackPageExitAnim == null) {
            feedbackPageExitAnim = AnimationUtils.loadAnimation(context,
                    R.anim.book_reading_feedback_exit);
            feedbackPageExitAnim.setAnimationListener(new AnimationListener() {
                public void onAnimationEnd(Animation animation) {
                    mPageFeedback.setVisibility(View.GONE);
                }

                public void onAnimationRepeat(Animation animation) {
                }

                public void onAnimationStart(Animation animation) {
                }
            });
        }
        mPageFeedback.startAnimation(feedbackPageExitAnim);
    }

    /**
     * A serial that is not finished gets the urge button; any other book gets the underlined
     * not-complete link. 8 and 0 are View.GONE and View.VISIBLE. If the feedback record is already
     * 1, the control starts disabled and no click listener is attached.
     */
    final void initFeedbackPage() {
        if (curBook.isSerial() && !curBook.getIsFinish()) {
            //连载未完
            mBookNotCompleteView.setVisibility(8);
            mBtnFeedback.setVisibility(0);
            if (Feedbacker.getInstance(context).getFeedbackRecord(
                    bookId, "feedback_urge_new") == 1) {
                updateBtnFeedbackStatus(false, true);
            } else {
                mBtnFeedback.setOnClickListener(new OnClickListener() {
                    public void onClick(View v) {
                        if (isNetConnected()) {
                            // The post is sent only when writeFeedbackRecord returns true. While
                            // the network is up, the button is disabled either way.
                            if (Feedbacker.getInstance(context).writeFeedbackRecord(bookId,
                                    "feedback_urge_new")) {
                                postBookUrgeFeedbackData(bookId);
                            }
                            updateBtnFeedbackStatus(false, true);
                        } else {
                            ToastUtil.showToast(R.string.notify_network_is_not_good_BookshelfActivity);
                        }
                    }
                });
            }
            mTvFeedbackTip.setText(getString(R.string.bookread_to_be_continue));
        } else {
            //非连载或连载已完结
            mBookNotCompleteView.setVisibility(0);
            mBtnFeedback.setVisibility(8);
            if (Feedbacker.getInstance(context).getFeedbackRecord(
                    bookId, "feedback_book_not_cmpl") == 1) {
                updateTvFeedbackBtnStatus(false, true);
            } else {
                // Paint flag 8 is Paint.UNDERLINE_TEXT_FLAG. setFlags replaces all the paint's
                // flags with this one.
                mTvClickToFeedback.getPaint().setFlags(8);
                mTvClickToFeedback.setOnClickListener(new OnClickListener() {
                    public void onClick(View v) {
                        if (isNetConnected()) {
                            if (Feedbacker.getInstance(context).writeFeedbackRecord(bookId,
                                    "feedback_book_not_cmpl")) {
                                postBookNotCmplFeedbackData(bookId);
                            }
                            updateTvFeedbackBtnStatus(false, true);
                        } else {
                            ToastUtil.showToast(R.string.notify_network_is_not_good_BookshelfActivity);
                        }
                    }
                });
            }
            mTvFeedbackTip.setText(getString(R.string.bookread_final_chapter));
        }
    }

    /**
     * Sets up the page area in the shared reading configs. The height is the plugin height plus
     * the status height, minus the skin's header and footer. For example, 1920 + 0 - 100 - 80
     * gives 1740. It must run before initView, which dereferences the topAndBottomColor set here.
     */
    private void initReadingConfigs() {
        int topMargin = (int) SkinManager.currentSkin.headerHeight;
        int bottomMargin = (int) SkinManager.currentSkin.footerHeight;
        // Launched on its own, with no host to give the plugin size, the reader fills the screen.
        if (ConstantConfigs.nPluginWidth == 0) {
            ConstantConfigs.nPluginWidth = ConstantConfigs.nScreenWidth;
            ConstantConfigs.nPluginHeight = ConstantConfigs.nScreenHeight;
        }
        int nViewWidth = ConstantConfigs.nPluginWidth;
        int nViewHeight = (ConstantConfigs.nPluginHeight + ConstantConfigs.nPluginStatusHeight - topMargin - bottomMargin);
        topAndBottomColor = SystemInfo.readingConfigs.getTopAndBottomColor();
        SystemInfo.readingConfigs.nViewWidth = nViewWidth;
        SystemInfo.readingConfigs.nViewHeight = nViewHeight;
        SystemInfo.readingConfigs.nLeftMargin = (int) SkinManager.currentSkin.leftMargin;
        SystemInfo.readingConfigs.nRightMargin = ((int) SkinManager.currentSkin.rightMargin);
        SystemInfo.readingConfigs.nTopMargin = ((int) SkinManager.currentSkin.topMargin);
        SystemInfo.readingConfigs.nBottomMargin = ((int) SkinManager.currentSkin.bottomMargin);
        SystemInfo.readingConfigs.nLineMargin = ((int) SkinManager.currentSkin.lineMargin);


    }

    /**
     * Needs readContentView, which onCreate finds before calling this. The pager's touch listener,
     * the catalog view and the receiver all depend on the fields assigned here.
     */
    private void initView() {
        contentView = findViewById(R.id.contentView);
        chapterNameView = (TextView) findViewById(R.id.chapterName);
        timeTextView = (TextView) findViewById(R.id.timeText);
        bottomTextView = (TextView) findViewById(R.id.bottomText);
        batteryView = (GuGuBatteryView) findViewById(R.id.batteryView);
        // The header and footer views are handed to the shared reading configs.
        SystemInfo.readingConfigs.setChapterNameTextView(chapterNameView);
        SystemInfo.readingConfigs.setTimeTextView(timeTextView);
        SystemInfo.readingConfigs.setBottomTextView(bottomTextView);
        SystemInfo.readingConfigs.setBatteryView(batteryView);
        mPageFeedback = findViewById(R.id.feedback_view);
        mPageFeedback.setBackgroundResource(SystemInfo.readingConfigs.getBackImage());
        mPageFeedback.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                GuGuBookReadActivity.this.hideFeedbackPage();
            }
        });
        mBookNotCompleteView = (LinearLayout) mPageFeedback.findViewById(R.id.book_not_cmpl_view);
        mTvFeedbackTip = ((TextView) mPageFeedback.findViewById(R.id.tv_feedback_tip));
        mTvClickToFeedback = ((TextView) mPageFeedback.findViewById(R.id.tv_feedback_btn));
        mBtnFeedback = ((Button)mPageFeedback.findViewById(R.id.bookread_btn_feedback));
        chapterNameView.setTextColor(topAndBottomColor.intValue());
        bottomTextView.setTextColor(topAndBottomColor.intValue());
        timeTextView.setTextColor(topAndBottomColor.intValue());
        // Starts the once-a-minute clock refresh chain.
        setCurrentTime();
        // Battery changes are delivered to onReceiveBroadcast.
        batteryReceiver = new CommonBroadcastReceiver(this, this,
                Intent.ACTION_BATTERY_CHANGED);
        viewPager = (MutipleTouchViewPager) findViewById(R.id.viewPager);
        viewPager.addOnPageChangeListener(new OnPageChangeListener() {
            public void onPageScrollStateChanged(int state) {
            }

            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
            }

            // Runs after every page change, including changes made by goToPage and setCurrentItem.
            // curChapter follows the page across chapter boundaries, so progress and bookmarks
            // refer to the chapter on screen.
            public void onPageSelected(int position) {
                if (bookCatalogView != null && bookCatalogView.isShow()) {
                    bookCatalogView.setOnlyViewCatalogFlag(false);
                    bookCatalogView.hide();
                }
                Chapter chapter = getChapterByPosition(position);
                if (chapter != null) {
                    curChapter = chapter;
                    chapterNameView.setText(chapter.getName());
                }
                recordFlipCount();
                setBookmark();
                setProgress();
            }
        });
        // While the catalog is open, any touch only closes it and is consumed. ACTION_DOWN forgets
        // a pending bookmark offset so later loads do not jump back to it. A swipe is left to the
        // pager; only when the pager can go no further that way does it turn the chapter.
        viewPager.setOnTouchListener(new OnTouchListener() {
            float downX;

            public boolean onTouch(View v, MotionEvent event) {
                if (bookCatalogView != null && bookCatalogView.isShow()) {
                    bookCatalogView.hide();
                    return true;
                }
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        downX = event.getX();
                        if (bookmarkOffset != CONST_BOOKMARK_INIT) {
                            bookmarkOffset = CONST_BOOKMARK_INIT;
                        }
                        return false;
                    case MotionEvent.ACTION_UP:
                        // A horizontal move of more than 10 pixels counts as a swipe. A shorter
                        // one counts as a tap.
                        if (Math.abs(event.getX() - downX) > 10) {
                            // A leftward swipe while the pager cannot scroll further right means
                            // the reader is on its last page, so nextPage goes on to nextChapter.
                            if (event.getX() < downX && !viewPager.canScrollHorizontally(1)) {
                                nextPage();
                            } else if (event.getX() > downX && !viewPager.canScrollHorizontally(-1)) {
                                previousPage();
                            }
                            return false;
                        }
                        // While the listening player is visible, taps are consumed but neither
                        // flip pages nor open the menu.
                        if (bookListenView == null
                                || bookListenView.getVisibility() != View.VISIBLE) {
                            // With nPluginWidth 1080, x below 360 flips back, x above 720 flips
                            // forward, and anything else toggles the settings menu.
                            int xPos = (int) (event.getX());
                            // 左三分之一翻上一页，右三分之一翻下一页，中间切换菜单
                            if (xPos < ConstantConfigs.nPluginWidth / 3) {
                                showSettingView(false);
                                flipType = FLIP_TYPE_TAP;
                                previousPage();
                            } else if (xPos > (ConstantConfigs.nPluginWidth * 2 / 3)) {
                                showSettingView(false);
                                flipType = FLIP_TYPE_TAP;
                                nextPage();
                            } else {
                                showSettingView(!settingView.isShow());
                            }
                        }
                        return true;
                    default:
                        return false;
                }
            }
        });
        lightView = findViewById(R.id.light_view);
        // nLight is shifted into the alpha byte of a black color. For example, nLight 100 gives
        // 0x64000000, a black mask 100/255 opaque over the page.
        int nLight = SystemInfo.readingConfigs.nLight << 24;
        lightView.setBackgroundColor(nLight);
        readContentView.setBackgroundResource(SystemInfo.readingConfigs
                .getBackImage());
        bookmarkView = (ImageView) findViewById(R.id.bookmarkImgView);
        bookmarkView.setVisibility(View.GONE);
        readProgressTipView = (TextView) findViewById(R.id.change_read_progress_tip_view);
        // Registered before the catalog view exists. The receiver checks only readContentView,
        // which onCreate sets before initView runs.
        registerReceivers();
        bookCatalogView = new GuGuBookCatalogView(this);


        // The catalog's view lives in the root layout and stays hidden until
        // showCatalogView(true).
        readContentView.addView(bookCatalogView.contentView);
        bookCatalogView.contentView.setVisibility(View.GONE);
        bookCatalogView.setOnReloadListener(new GuGuOnReloadListener() {
            public void onClickReload() {
                // Reload in the catalog asks for the catalog again, not the chapter.
                bookCatalogPresenter.load(bookId);
            }
        });
        bookListenView = (GuGuBookPlayerController) findViewById(R.id.book_player_controller);
    }

    /**
     * Linear search of chapters by chapter index.
     */
    private boolean isChapterLoaded(int index) {
        Iterator iterator = this.chapters.iterator();
        do {
            if (!iterator.hasNext())
                return false;
        } while (((Chapter) iterator.next()).getIndex() != index);
        return true;
    }

    private boolean isChapterOpened(int index) {
        return this.curChapter != null && index == this.curChapter.getIndex();
    }

    /**
     * Checks an inclusive range of chapter indices. An empty range, where startIndex is greater
     * than endIndex, returns true.
     */
    private boolean isChaptersDownloaded(int startIndex, int endIndex) {
        while (startIndex <= endIndex) {
            if (!ChapterDownloader.isChapterCached(this.bookId, startIndex))
                return false;
            startIndex++;
        }
        return true;
    }

    /**
     * True with no chapter, or on pager position 0 when the chapter index is 1 or less, since
     * chapter indices start at 1 here.
     */
    private boolean isFirstPage() {
        return this.curChapter == null
                || this.viewPager.getCurrentItem() == 0 && this.curChapter.getIndex() <= 1;
    }

    /**
     * True with no chapter or book, or on the last pager position when the chapter index equals
     * the book's chapter count. With nothing loaded, readNextChapter therefore shows the feedback
     * page.
     */
    private boolean isLastPage() {
        return this.curChapter == null || this.curBook == null
                || this.viewPager.getCurrentItem() == -1 + this.viewPager.getAdapter().getCount()
                && this.curChapter.getIndex() == this.curBook.getChapterListSize();
    }

    private boolean isNetConnected() {
        return IflyHelper.isConnectNetwork(this);
    }

    final void keepScreenON() {
        // 128 is WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON.
        getWindow().addFlags(128);
    }

    /**
     * Replaces curBook with the fetched info and rebuilds the feedback page from it. If a chapter
     * is already loaded, it can also start listening. A null book leaves everything unchanged.
     */
    final void loadBookInfo(String bookId, int bookSource) { //获取书籍信息
        bookModel.loadBookInfo(bookId, bookSource, new GuguBookInfoCallback("GuGuBookReadActivity.loadBookInfo") {
            public void onGetBookInfoEnd(GuGuBook book) {
                super.onGetBookInfoEnd(book);
                if (book != null) {
                    curBook = book;
                    initFeedbackPage();//更新底部反馈框
                    startListenWhenOpen();
                    if (bookCatalogView != null) {
                        bookCatalogView.setBook(curBook);
                        bookCatalogView.setBookName(curBook.getContentName());
                        bookCatalogView.setTotalChapterSize(curBook.getChapterListSize());
                        bookCatalogView.setFeeChapterIndex(curBook.getFeeChapterIndex() + "");
                    }
                }
            }
        });
    }

    /**
     * Only one request is accepted while isLoadingChapter is true. The flag is set in the start
     * callback and cleared on end or failure. Status 100 means the chapter is readable. Status 0
     * means it is not ordered: a guest is sent to login first (the chapter is tried again on its
     * result), a logged-in user gets the order types for purchase. A null chapter only clears the
     * loading state.
     */
    final void loadChapter(int chapterIndex) {
        if (!isLoadingChapter) {
            bookModel.loadBookChapter(bookId, chapterIndex, bookSource, new GuguChapterCallBack() {
                protected void onGetChapterStart() {
                    super.onGetChapterStart();
                    isLoadingChapter = true;
                }

                protected void onGetChapterEnd(int orderStatus, Chapter chapter) {
                    super.onGetChapterEnd(orderStatus, chapter);
                    isLoadingChapter = false;
                    hideLoadingOrderTypeView();
                    Logging.d(TAG, "GuguChapterCallBack#onGetChapterEnd " + chapter);
                    if (chapter == null) {
                        return;
                    }
                    orderState = orderStatus;
                    if (orderStatus == 100) {
                        ReadUtil.splitPages(chapter); //阅读分页的页面
                        // Building the first adapter means the chapters list restarts with this
                        // chapter alone.
                        if (adapter == null) {
                            chapters.clear();
                        }
                        chapters.add(chapter);
                        curChapter = chapter;
                        chapterNameView.setText(chapter.getName());
                        int nPageCurrent = 0;
                        if (adapter == null) {
                            // Example: with pages of 300 and 280 characters, a saved offset of 301
                            // opens page 1. An offset at CONST_BOOKMARK_INIT opens page 0.
                            if (bookmarkOffset > 0) {
                                nPageCurrent = getPageIndexByOffset(chapter,
                                        bookmarkOffset);
                            }
                            adapter = new BookPagerAdapter(GuGuBookReadActivity.this, chapter.getPages());
                            viewPager.setAdapter(adapter);
                            adapter.goToPage(chapter.getIndex(), nPageCurrent);
                            setBookmark();
                            setProgress();
                            // Caching starts at pendingChapterIndex, which for a first load is the
                            // chapter just opened.
                            startAutoCacheChapter();
                            // If loadBookInfo already delivered the book, listening begins here.
                            startListenWhenOpen();
                        } else {
                            // When extending an existing pager, the new chapter's pages join the
                            // list. The pager then moves one step in the load direction, from the
                            // last page into the appended chapter or, having followed its page
                            // past the prepended ones, onto the prepended chapter's last page.
                            adapter.add(loadNextOrPrevious, chapter.getIndex(), chapter.getPages());
                            if (loadNextOrPrevious == LOAD_NEXT_CHAPTER) {
                                viewPager.setCurrentItem(viewPager
                                        .getCurrentItem() + 1, false);
                            } else if (loadNextOrPrevious == LOAD_PREVIOUS_CHAPTER) {
                                viewPager.setCurrentItem(viewPager
                                        .getCurrentItem() - 1, false);
                            }
                            // The chapter loaded at the end of the one listened to: listening
                            // goes on from its first page.
                            if (isBookListenViewShow()) {
                                startListenBook(false);
                            }
                        }
                    } else if (orderStatus == 0) {
                        //未订购
                        if (!SystemInfo.isLogin()) {
                            GuGuLoginActivity.startForResult(GuGuBookReadActivity.this, REQUEST_CODE_LOGIN);
                            ToastUtil.showToast(R.string.catalog_login_first);
                        } else {
                            getOrderTypeList(chapter);
                        }
                    }
                }

                public void onGetChapterFailed(Exception e) {
                    super.onGetChapterFailed(e);
                    isLoadingChapter = false;
                    // GuGuException.handleException turns the exception into a message that
                    // showError shows as a toast.
                    GuGuBookReadActivity.this.showError(GuGuException.handleException(e));
                    hideLoadingOrderTypeView();
                }
            });
        }
    }

    /**
     * Acts only on the last pager position while no chapter is loading. When downloadSwitch[2] is
     * set and the next chapter index is above read_chapter, it shows a dialog and sets
     * isTTsChapterEnd instead of loading. Any exception thrown during that check falls back to
     * readNextChapter.
     */
    final void nextChapter() {
        Logging.d(TAG, "nextChapter()");
        if (viewPager.getCurrentItem() == viewPager.getAdapter().getCount() - 1 && !isLoadingChapter) {
            try {
                if (IflytekConfigs.downloadSwitch[2]) {
                    if (curChapter.getIndex() + 1 > IflytekConfigs.read_chapter) {
                        UpgradeDialog.showDownLoadDialog(this, "提示", IflytekConfigs.UP_30_CONTENT, IflytekConfigs.CANCLE_TEXT, 1, 1, 2);
                        IflytekConfigs.isTTsChapterEnd = true;
                    } else {
                        readNextChapter();
                    }
                } else {
                    readNextChapter();
                }
            } catch (Exception e) {
                readNextChapter();
            }
        }
    }

    /**
     * Moves one pager position without animation. On the last position it asks for the next
     * chapter instead.
     */
    final void nextPage() {
        if (viewPager != null && viewPager.getAdapter() != null) {
            if (viewPager.getCurrentItem() < viewPager.getAdapter().getCount() - 1) {
                viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, false);
            } else {
                nextChapter();
            }
        }
    }

    /**
     * Builds the payload "<bookId> [deviceid = <id>]" when a device id is stored, or just the book
     * id otherwise, then URL-encodes it as UTF-8. For example, "123" with device "abc" becomes
     * "123+%5Bdeviceid+%3D+abc%5D". If encoding fails, the unencoded text is sent.
     */
    final void postBookNotCmplFeedbackData(String feedback) {
        String feedbackDeviceId = null;
        String tempFeedbackInfo = feedback;
        try {
            feedbackDeviceId = IflySetting.getInstance().getString(
                    "com.iflytek.read.IFLY_XPUSH_DEVICE_ID");

            if (feedbackDeviceId != null
                    && (feedbackDeviceId.length() != 0)) {
                tempFeedbackInfo = feedback + " " + "[deviceid = "
                        + feedbackDeviceId + "]";
            }
            feedbackDeviceId = URLEncoder.encode(tempFeedbackInfo, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            feedbackDeviceId = tempFeedbackInfo;
        }
        Feedbacker.getInstance(context).syncPostBookNotCmplInfo(
                feedbackDeviceId, mBookNotCmplPostObserver);
    }

    /**
     * Builds and encodes the payload the same way as postBookNotCmplFeedbackData, but sends it as
     * an urge. mBookUrgePostObserver then disables the button.
     */
    final void postBookUrgeFeedbackData(String feedback) {
        String feedbackDeviceId = null;
        String tempFeedbackInfo = feedback;
        try {
            feedbackDeviceId = IflySetting.getInstance().getString(
                    "com.iflytek.read.IFLY_XPUSH_DEVICE_ID");
            if (feedbackDeviceId != null
                    && (feedbackDeviceId.length() != 0)) {
                tempFeedbackInfo = feedback + " " + "[deviceid = "
                        + feedbackDeviceId + "]";
            }
            feedbackDeviceId = URLEncoder.encode(tempFeedbackInfo, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            feedbackDeviceId = tempFeedbackInfo;
        }
        Feedbacker.getInstance(context).syncPostBookUrgeInfo(
                feedbackDeviceId, mBookUrgePostObserver);
    }

    /**
     * Acts only on pager position 0 while no chapter is loading. The chapter before the current
     * one is requested only when it is not already in chapters; a loaded one causes no move. On
     * the first chapter it shows a toast.
     */
    final void previousChapter() {
        Logging.d(TAG, "previousChapter()");
        if (viewPager.getCurrentItem() == 0 && !isLoadingChapter) {
            if (!isFirstPage()) {
                loadNextOrPrevious = LOAD_PREVIOUS_CHAPTER;
                pendingChapterIndex = -1 + curChapter.getIndex();
                if (!isChapterLoaded(pendingChapterIndex)) {
                    loadChapter(pendingChapterIndex);
                }
            } else {
                ToastUtil.showToast(R.string.first_page);
            }
        }
    }

    /**
     * Moves back one pager position without animation, or at position 0 asks for the previous
     * chapter. Nothing happens until a chapter is open.
     */
    final void previousPage() {
        if (curChapter != null) {
            if (viewPager.getCurrentItem() > 0) {
                viewPager.setCurrentItem(viewPager.getCurrentItem() - 1, false);
            } else {
                previousChapter();
            }
        }
    }

    /**
     * Counts page turns made while reading, not while listening. The stored count wraps after 60,
     * so 60 becomes (60 + 1) % 61 = 0.
     */
    final void recordFlipCount() {
        if (!isBookListenViewShow()) {
            int cntFlip = IflySetting.getInstance().getSetting(
                    "flip_count");
            cntFlip = (1 + cntFlip) % (FLIP_COUNT + 1);
            Logging.d(TAG, "Flip Count:" + cntFlip);
            IflySetting.getInstance().setSetting(
                    "flip_count", cntFlip);
        }
    }

    /**
     * 注册广播
     */
    private void registerReceivers() {

        // The local receiver above gets every action added here, but only the ones it has a branch
        // for change anything.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.iflytek.ggread.ACTION_LISTEN_BOOK_START");
        intentFilter.addAction("com.iflytek.ggread.ACTION_LISTEN_BOOK_PAUSE");
        intentFilter.addAction("com.iflytek.ggread.ACTION_LISTEN_BOOK_RESUME");
        intentFilter.addAction("com.iflytek.ggread.ACTION_LISTEN_BOOK_STOP");
        intentFilter
                .addAction("com.iflytek.ggread.ACTION_LISTEN_BOOK_CHANGE_HOST");
        intentFilter
                .addAction("com.iflytek.ggread.ACTION_LISTEN_BOOK_CHANGE_SPEED");
        intentFilter
                .addAction("com.iflytek.ggread.ACTION_READ_BOOK_SHOW_SETTINGS");
        intentFilter
                .addAction("com.iflytek.ggread.ACTION_READ_BOOK_HIDE_SETTINGS");
        intentFilter.addAction("com.iflytek.ggread.ACTION_CHANGE_READ_BACKGROUND");
        intentFilter
                .addAction("com.iflytek.ggread.ACTION_READ_BOOK_START_CHANGE_PROGRESS");
        intentFilter
                .addAction("com.iflytek.ggread.ACTION_READ_BOOK_STOP_CHANGE_PROGRESS");
        intentFilter
                .addAction("com.iflytek.ggread.ACTION_READ_BOOK_PROGRESS_CHANGED");
        intentFilter.addAction("com.iflytek.ggread.ACTION_READ_BOOK_PREV_CHAPTER");
        intentFilter.addAction("com.iflytek.ggread.ACTION_READ_BOOK_NEXT_CHAPTER");
        intentFilter.addAction("com.iflytek.ggread.ACTION_READ_BOOK_ADD_BOOKMARK");
        intentFilter
                .addAction("com.iflytek.ggread.ACTION_READ_BOOK_DELETE_BOOKMARK");
        intentFilter.addAction("com.iflytek.ggread.ACTION_READ_BOOK_SHOW_CATALOG");
        intentFilter.addAction("com.iflytek.ggread.ACTION_LISTEN_BOOK_PROGRESS");
        intentFilter
                .addAction("com.iflytek.ggread.ACTION_LISTEN_BOOK_CHANGE_SENTENCE");
        intentFilter.addAction("com.iflytek.ggread.ACTION_LISTEN_BOOK_BUFFER");
        intentFilter
                .addAction("com.iflytek.ggread.ACTION_LISTEN_BOOK_BUFFER_RESUME");
        intentFilter
                .addAction("com.iflytek.ggread.ACTION_LISTEN_BOOK_FAILED_AFTER_TRY_MANY_TIMES");
        intentFilter
                .addAction("com.iflytek.ggread.ACTION_LISTEN_BOOK_NEXT_CHAPTER");
        intentFilter
                .addAction("com.iflytek.ggread.ACTION_READ_BOOK_ERROR_FEEDBACK");
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, intentFilter);
    }

    private void releaseScreenON() {
        // Clears the same keep-screen-on flag that keepScreenON sets.
        getWindow().clearFlags(128);
    }

    /*********************************** message handler methods ******************************************/

    final void sendUITipMsg(int what, Object obj) {
        // Tip messages reach mUIHandler 50 ms later. The four-argument overload sends at once and
        // also carries arg1 and arg2.
        Message msg = new Message();
        msg.what = what;
        msg.obj = obj;
        Dispatch.getInstance().sendMessageDelayedUiThread(msg, 50L, GuGuBookReadActivity.TAG, mUIHandler);
    }

    final void sendUITipMsg(int what, Object obj, int value1, int value2) {
        Message msg = new Message();
        msg.what = what;
        msg.obj = obj;
        msg.arg1 = value1;
        msg.arg2 = value2;
        Dispatch.getInstance().sendMessageDelayedUiThread(msg, 0L, GuGuBookReadActivity.TAG, mUIHandler);
    }

    /**
     * Tells the catalog whether a chapter download is running.
     */
    final void setAutoCacheState(boolean flag) {
        if (bookCatalogView != null) {
            bookCatalogView.setAutoCaching(flag);
        }
    }

    /**
     * The icon and the settings panel's bookmark state follow whether any bookmark falls on the
     * current page.
     */
    final void setBookmark() {
        if (curChapter != null && adapter != null) {
            pageBookmarks = bookmarkModel.getBookmarks(curChapter, adapter.getCurrentPage());
            if (!pageBookmarks.isEmpty()) {
                bookmarkView.setVisibility(View.VISIBLE);
            } else {
                bookmarkView.setVisibility(View.GONE);
            }
            settingView.setBookmarkState(!pageBookmarks.isEmpty());
        }
    }

    /**
     * Reloads all bookmarks of the book and pushes them to the catalog.
     */
    private void setBookmarkList() {
        bookmarks = bookmarkModel.loadBookmarks(bookId);
        if (bookCatalogView != null) {
            bookCatalogView.setBookmarks(bookmarks);
        }
    }

    /**
     * Each call posts a message to a fresh TimeUpdateHandler 60 s later, and that message calls
     * back here. The clock therefore updates every minute for as long as the activity is still
     * reachable through the weak reference.
     */
    final void setCurrentTime() {
        Calendar date = Calendar.getInstance();
        timeTextView.setText(format.format(date.getTime()));
        new TimeUpdateHandler(this).sendEmptyMessageDelayed(0, 60000L);
    }

    /**
     * The percentage is truncated. For example, an offset of 301 in a 730-character chapter gives
     * 41%, and the last page gives 100%. It is skipped for a chapter without pages.
     */
    final void setProgress() {
        if (curChapter != null && curChapter.getPages().size() != 0) {
            int intValue = (int) (100.0F * getOffset() / curChapter.totalTextCount());
            settingView.setChapterProgress(intValue);
            bottomTextView.setText(intValue + "%");
        }
    }

    /**
     * 显示章节目录
     */
    final void showCatalogView(boolean visible) {
        // The settings menu is hidden without animation before the catalog opens or closes.
        showSettingView(false, false);
        if (visible) {
            if (curChapter != null) {
                bookCatalogView.setSelectedChapter(this.curChapter.getIndex());
            }
            bookCatalogView.updateViewWithData();
            setBookmarkList();
            bookCatalogView.show();
        } else {
            bookCatalogView.hide();
        }
    }

    /**
     * 显示改变阅读进度提示
     */
    final void showChangeReadProgressTipView(int progress) {
        if (curChapter != null) {
            readProgressTipView.setVisibility(View.VISIBLE);
            readProgressTipView.setText(getString(R.string.chapter_progress, curChapter.getName(), progress + "%"));
        }
    }

    /**
     * clearAnimation cancels an exit animation that is still running. The page becomes visible
     * when the enter animation starts.
     */
    private void showFeedbackPage() {
        if (feedbackPageEnterAnim == null) {
            feedbackPageEnterAnim = AnimationUtils.loadAnimation(context,
                    R.anim.book_reading_feedback_enter);
            feedbackPageEnterAnim.setAnimationListener(new AnimationListener() {
                public void onAnimationEnd(Animation animation) {
                }

                public void onAnimationRepeat(Animation animation) {
                }

                public void onAnimationStart(Animation animation) {
                    mPageFeedback.setVisibility(View.VISIBLE);
                }
            });
        }
        mPageFeedback.clearAnimation();
        mPageFeedback.startAnimation(feedbackPageEnterAnim);
    }

    final void showSettingView(boolean showSettings) {
        showSettingView(showSettings, true);
    }

    /**
     * @param showSettings 是否显示设置菜单
     * @param withAnim     隐藏时是否使用动画
     */
    final void showSettingView(boolean showSettings, boolean withAnim) {
        boolean hasPrevious;
        boolean hasNext;
        if (settingView != null) {
            if (showSettings) {
                // The settings view is added to the root the first time it is shown, and only
                // while it has no parent.
                if (settingView.contentView.getParent() == null) {
                    readContentView.addView(settingView.contentView);
                }
                if (curChapter == null || curBook == null) {
                    settingView.settingChapterButtonStatus(false, false);
                } else {
                    // Example: chapter 1 of 20 disables previous and enables next; chapter 20 of
                    // 20 enables previous and disables next.
                    hasPrevious = curChapter.getIndex() > 1;
                    hasNext = curChapter.getIndex() < curBook.getChapterListSize();
                    settingView.settingChapterButtonStatus(hasPrevious, hasNext);
                }
                settingView.showMenuView();
            } else {
                settingView.hideMenuView(withAnim);
            }
            // The screen is kept on while the menu is hidden and released while it is shown.
            if (!showSettings) {
                keepScreenON();
            } else {
                releaseScreenON();
            }
        }
    }

    /**
     * Downloads from pendingChapterIndex up to 5 chapters ahead, capped at the book's chapter
     * count, and passes end minus start as the count. For example, start 3 of 20 gives a count of
     * 5, and start 18 gives end 20 and a count of 2. It runs only for books on the shelf, with a
     * network connection, while the catalog is not syncing, and when some chapter in the range is
     * not cached.
     */
    final void startAutoCacheChapter() {
        int nStartChapter = pendingChapterIndex;
        int nEndChapter = 5 + nStartChapter;
        if (curBook != null && HistoryBookManager.getIntance().getBookById(bookId) != null && isNetConnected() && !bookCatalogView.isChapterSyncing()) {
            if (nEndChapter > curBook.getChapterListSize()) {
                nEndChapter = curBook.getChapterListSize();
            }
            if (!isChaptersDownloaded(nStartChapter, nEndChapter)) {
                cacheChapterSize = (nEndChapter - nStartChapter);
                ChapterDownloader.startDownload(bookId, nStartChapter,
                        cacheChapterSize, mChapterDownloadListener);
            }
        }
    }

    /**
     * Opened to listen (from the store, the shelf or the listening notification): listening starts
     * once the book and its chapter are both there, whichever of the two arrives last.
     */
    final void startListenWhenOpen() {
        // Called after the book info arrives and after the first adapter is built; whichever comes
        // second starts listening.
        if (isListenWhenOpen && curBook != null && curChapter != null) {
            isListenWhenOpen = false;
            startListenBook(true);
        }
    }

    /**
     * The first word of the shown page's first line is used to find the sentence where speech
     * starts; the page is the pager's own, as the adapter learns of it only at the next layout (a
     * book opened on a saved page). Any failure there, such as an empty page, skips starting the
     * service but still hides the text. The screen-on flag is released while listening.
     */
    final void startListenBook(boolean bShowBookListenerView) { //启动听书
        if (null != curBook && null != curChapter) {
            SystemInfo.changeFullScreenState(this, false);//设置是否显示状态栏窗口及是否全屏
            if (bShowBookListenerView) {
                bookListenView.show(true);
            }

            // The handler is created once. Removing pending messages before sending one means the
            // position is saved at once and a single five-minute cycle restarts.
            if (saveListenPositionHandler == null) {
                saveListenPositionHandler = new SaveListenPositionHandler(this);
            }
            saveListenPositionHandler.removeMessages(0);
            saveListenPositionHandler.sendEmptyMessage(0);
            bookListenView.setBook(curBook);
            bookListenView.setChapter(curChapter);
            try {
                Sentence sentence = ReadUtil.getSentenceByHeadWord(this.curChapter,
                        this.adapter.getPage(viewPager.getCurrentItem())
                                .getLines()
                                .get(0)
                                .mTextWords
                                .get(0));
                //保存当前章节到调用到听书接口中
                GuGuApp.setChapter(curChapter);
                ListenBookService.start(this, curBook, sentence);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The page text is hidden and the page background cleared. The STOP broadcast branch
            // restores both.
            findViewById(R.id.book_read_view).setVisibility(View.INVISIBLE);
            readContentView.setBackgroundResource(0);
            releaseScreenON();
        }


    }

    /**
     * When feedback is not allowed, the button is marked selected and disabled. Its text changes
     * only when isFeedBack is true.
     */
    final void updateBtnFeedbackStatus(boolean canFeedback, boolean isFeedBack) {
        if (canFeedback) {
            mBtnFeedback.setText(R.string.bookread_feedback_urge_new);
            mBtnFeedback.setSelected(false);
            mBtnFeedback.setEnabled(true);
        } else {
            if (isFeedBack)
                mBtnFeedback.setText(R.string.bookread_already_feedback_urge_new);
            mBtnFeedback.setSelected(true);
            mBtnFeedback.setEnabled(false);
        }
    }

    /**
     * Maps a 0 to 100 slider value onto a page index by truncation. With 3 pages, 50% gives page 1
     * and 99% gives page 2. 100% stays on the last page, page 2.
     */
    final void updateReadProgress(int progressValue) {
        if (curChapter != null) {
            readProgressTipView.setText(getString(R.string.chapter_progress, curChapter.getName(), progressValue + "%"));
            int nProgress = Math.min((int) (progressValue * curChapter.getPages().size()
                    / 100.0F), curChapter.getPages().size() - 1);
            adapter.goToPage(curChapter.getIndex(), nProgress);
        }
    }

    /**
     * Underline (paint flag 8) and clickability are turned on together. In the disabled case the
     * underline is removed only when the text changes to the thank-you message.
     */
    final void updateTvFeedbackBtnStatus(boolean canFeedback, boolean isFeedBack) {
        if (canFeedback) {
            mTvClickToFeedback.setText(R.string.bookread_click_to_feedback);
            mTvClickToFeedback.getPaint().setFlags(8);
            mTvClickToFeedback.invalidate();
            mTvClickToFeedback.setClickable(true);
        } else {
            if (isFeedBack) {
                mTvClickToFeedback.setText(R.string.bookread_thank_you_for_feedback);
                mTvClickToFeedback.getPaint().setFlags(0);
                mTvClickToFeedback.invalidate();
            }
            mTvClickToFeedback.setClickable(false);
        }
    }

    /**
     * 从目录进入阅读页
     */
    public void enterReadingPageFromCatalog(Chapter chapter, int bookmarkOffset) {
        // Same chapter: the pager jumps to the page holding the offset. Another chapter: the
        // adapter is dropped so that loadChapter builds a new one, opening on the page for
        // bookmarkOffset.
        contentView.setVisibility(View.VISIBLE);
        this.bookmarkOffset = bookmarkOffset;
        showCatalogView(false);
        if (bookCatalogView != null) {
            isViewCatalog = false;
            bookCatalogView.setOnlyViewCatalogFlag(isViewCatalog);
        }
        if (chapter.equals(curChapter)) {
            adapter.goToPage(curChapter.getIndex(), getPageIndexByOffset(
                    curChapter, bookmarkOffset));
        } else {
            adapter = null;
            pendingChapterIndex = chapter.getIndex();
            startAutoCacheChapter();
            loadChapter(pendingChapterIndex);
        }
    }

    /**
     * 退出界面
     */
    public void finishReadingActivity() {
        // The listening service is stopped before the screen finishes, so speech does not outlive
        // it.
        ListenBookService.stop(context);
        finish();
    }

    @Override
    public void hideError() {
    }

    @Override
    public void hideLoadingOrderTypeView() {
        // The loading indicator goes to the catalog when it is open, and to the whole screen
        // otherwise.
        if (bookCatalogView != null && bookCatalogView.isShow()) {
            bookCatalogView.hideLoadingView();
        } else {
            hideProgress();
        }
    }

    @Override
    public void hideProgress() {
        hideLoadingView();
    }

    public boolean isBookListenViewShow() {
        return bookListenView.getVisibility() == View.VISIBLE ? true
                : false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After a successful login, the pending chapter is requested again. After a successful
        // purchase, the adapter is also dropped, so the chapter opens in a new pager. Other
        // results change nothing.
        switch (requestCode) {
            case REQUEST_CODE_LOGIN:
                if (RESULT_OK == resultCode) {
                    loadChapter(pendingChapterIndex);
                }
                break;
            case REQUEST_CODE_PURCHASE:
                if (RESULT_OK == resultCode) {
                    adapter = null;
                    loadChapter(pendingChapterIndex);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onClickReload() {
        loadChapter(pendingChapterIndex);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The order matters: readContentView must exist before initView, and initReadingConfigs
        // before initView. The catalog view created in initView is used right after.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gugu_activity_book_read);
        readContentView = (ViewGroup) findViewById(R.id.root);
        //阅读界面初始一些值，来分页
        bookModel = new BookModel();
        bookmarkModel = new BookmarkModel();
        orderTypePresenter = new OrderTypePresenter(this);
        resetParam(false);
        initReadingConfigs(); // 初始化阅读配置
        initView();
        Bundle bundle = null;
        // A restored screen reopens at the shelf record's chapter, because pendingChapterIndex 0
        // is replaced below. bookSource and isViewCatalog keep their field defaults, 0 and false.
        if (savedInstanceState != null) {
            bookId = savedInstanceState.getString("bookId");
            isListenWhenOpen = savedInstanceState.getBoolean("isListenWhenOpen");
            pendingChapterIndex = 0;
        } else {
            // When not restoring, the intent must carry extras; start() always puts some.
            bundle = getIntent().getExtras();
            isViewCatalog = bundle.getBoolean("ISVIEW_CATALOG");
            bookId = bundle.getString("contentID");
            pendingChapterIndex = bundle.getInt("openedChapterID");
            isListenWhenOpen = bundle.getBoolean("isListen");
            bookSource = bundle.getInt("bookSource");
        }
        DataCollection.bookId = bookId; // 正在读的书的contentId
        DataCollection.collectClickEvent("PAGE_BOOK_ALL_USER_NUM", DataCollection.bookId); // 当前阅读的总人数

        // A book not yet on the shelf gives null here until loadBookInfo fills curBook.
        curBook = HistoryBookManager.getIntance().getBookById(bookId);
        bookCatalogView.setBook(curBook);
        if (isViewCatalog) {
            contentView.setVisibility(View.GONE);
            bookCatalogView.setOnlyViewCatalogFlag(isViewCatalog);
            showCatalogView(true);
        }
        if (curBook != null) {
            if (pendingChapterIndex == 0) {
                pendingChapterIndex = curBook.getChapterIndex();
            }
            bookmarkOffset = curBook.getBookmarkOffset();
            if (bookCatalogView != null) {
                bookCatalogView.setBookName(curBook.getContentName());
                bookCatalogView.setTotalChapterSize(curBook.getChapterListSize());
                bookCatalogView.setFeeChapterIndex(curBook.getFeeChapterIndex() + "");
            }
        }
        // Without a chapter from the intent or the shelf, reading starts at chapter 1.
        if (pendingChapterIndex == 0) {
            pendingChapterIndex = 1;
        }
        bookCatalogView.setBookId(bookId);
        if (!isViewCatalog) {
            keepScreenON();
        }
        setBookmarkList();
        settingView = new GuGuReadSettingsView(this);
        // The player is shown before any chapter arrives, so taps on the pages are inactive from
        // the start.
        if (isListenWhenOpen){
            bookListenView.setBook(curBook);
            bookListenView.show(true);
        }
        loadBookInfo(bookId, bookSource);
        if (!isViewCatalog) {
            // Catalog-only mode loads no chapter until one is picked in the catalog.
            loadChapter(pendingChapterIndex);
        }
        bookCatalogPresenter = new BookCatalogPresenter(this);
        bookCatalogPresenter.load(bookId);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        showSettingView(true);
        return false;
    }

    //关闭activity
    @Override
    public void onDestroy() {
        // addToBookShelf runs after the listening-position handler is stopped and before
        // super.onDestroy, while the views are still in place.
        IflySetting.getInstance().setSetting("flip_count", 0);
        resetParam(true);
        DataCollection.collectWordsEnd();
        // Destroy batteryReceiver
        if (batteryReceiver != null) {
            batteryReceiver.unregister();
        }
        if (saveListenPositionHandler != null) {
            saveListenPositionHandler.removeMessages(0);
        }
        addToBookShelf();
        SystemInfo.readingConfigs.volumeKeyChangePage = 1;
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        super.onDestroy();

    }

    /**
     * 设置back和调用目录时的键盘事件
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the open layer in this order: catalog, feedback page, settings. The player
        // being visible or catalog-only mode finishes the screen. With nothing open, the screen
        // also finishes.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (isViewCatalog) {
                    GuGuBookReadActivity.this.finishReadingActivity();
                    break;
                }
                if (bookCatalogView != null && bookCatalogView.isShow()) {
                    bookCatalogView.hide();
                    return true;
                }
                if (mPageFeedback.getVisibility() == View.VISIBLE) {
                    hideFeedbackPage();
                    return true;
                }
                if (bookListenView != null
                        && bookListenView.getVisibility() == View.VISIBLE) {
                    if (isListenWhenOpen) {
                        GuGuBookReadActivity.this.finishReadingActivity();
                    } else {
                        GuGuBookReadActivity.this.finishReadingActivity();
                    }
                    return true;
                }
                if (settingView.isShow()) {
                    showSettingView(false);
                    return true;
                }
                GuGuBookReadActivity.this.finishReadingActivity();
                break;
            case KeyEvent.KEYCODE_MENU:
                // Menu only closes the settings panel, and only when no catalog, feedback page or
                // player is showing. Otherwise the key goes to the base class.
                if (!bookCatalogView.isShow() && mPageFeedback.getVisibility() != View.VISIBLE && bookListenView.getVisibility() != View.VISIBLE)
                    if (settingView.isShow()) {
                        showSettingView(false);
                        return true;
                    }
                break;
            case KeyEvent.KEYCODE_VOLUME_UP:
                // Volume keys turn pages only with volume paging set to 1 and no settings,
                // feedback page or player showing. Otherwise they keep their normal effect.
                if (SystemInfo.readingConfigs.volumeKeyChangePage == 1 && !settingView.isShow() &&
                        (mPageFeedback.getVisibility() != View.VISIBLE) &&
                        bookListenView.getVisibility() != View.VISIBLE) {
                    previousPage();
                    return true;
                }
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                if (SystemInfo.readingConfigs.volumeKeyChangePage == 1 && !settingView.isShow() &&
                        mPageFeedback.getVisibility() != View.VISIBLE &&
                        bookListenView.getVisibility() != View.VISIBLE) {
                    nextPage();
                    return true;
                }
                break;

            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                // Key-up for volume keys is swallowed under a looser test than onKeyDown's: it
                // checks only volume paging and the settings panel.
                if (SystemInfo.readingConfigs.volumeKeyChangePage == 1
                        && !settingView.isShow()) {
                    return true;
                }
                break;

            default:
                break;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onLoadBookCatalogEnd() {
        bookCatalogView.hideLoadingView();
    }

    @Override
    public void onLoadBookCatalogFailed(GuGuException e) {
        bookCatalogView.showErrorView();
    }

    @Override
    public void onLoadBookCatalogStart() {
        bookCatalogView.showLoadingView();
    }

    @Override
    public void onLoadBookCatalogSuccess(List<Chapter> chapterList) {
        // The catalog can arrive after the screen is gone, so it is ignored then.
        // pendingChapterIndex marks the chapter to select.
        if (!isDestroyed()) {
            bookCatalogView.setCatalog(chapterList, pendingChapterIndex);
            bookCatalogView.updateViewWithData();
        }
    }

    @Override
    public void onPause() {
        // Statistics pages are ended as listening or reading to match onResume. The position is
        // saved even when saving fails, so the pause still completes.
        if (isBookListenViewShow()) {
            FlowerCollector.onPageEnd("PAGE_BOOK_LISTEN");
        } else {
            FlowerCollector.onEventEnd(this, "EVENT_READ_BOOK");
            FlowerCollector.onPageEnd("PAGE_BOOK_READ");
        }
        FlowerCollector.onPause(this);
        try {
            addToBookShelf();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onPause();
    }

    @Override
    public void onReceiveBroadcast(CommonBroadcastReceiver receiver,
                                   Intent intent) {
        // Example: level 50, scale 100 and a layout width of 48 give an inner width of 40 and a
        // level of 50 * 40 / 100 = 20. Integer division truncates the result.
        int nLevel = intent.getIntExtra("level", 0);
        int nScale = intent.getIntExtra("scale", 100);
        if (null != batteryView) {
            int width = batteryView.getLayoutParams().width - 4 - 4;
            Integer value = nLevel * width / nScale;
            batteryView.setLevel(value);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        FlowerCollector.onResume(this);
        if (isBookListenViewShow()) {
            FlowerCollector.onPageStart("PAGE_BOOK_LISTEN");
        } else {
            FlowerCollector.onPageStart("PAGE_BOOK_READ");
            FlowerCollector.onEventBegin(this, "EVENT_READ_BOOK");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("bookId", bookId);
        // The player's visibility is saved as isListenWhenOpen, so a restored screen goes back to
        // listening.
        outState.putBoolean("isListenWhenOpen", isBookListenViewShow());
    }

    /**
     * Auto caching starts from the picked chapter either way. If that chapter is already current,
     * only the catalog and settings close. Otherwise the direction, offset and adapter are reset
     * and the chapter loads into a new pager at page 0.
     */
    public void openPendChapter(Chapter chapter) {
        contentView.setVisibility(View.VISIBLE);
        findViewById(R.id.book_read_view).setVisibility(View.VISIBLE);
        pendingChapterIndex = chapter.getIndex();
        startAutoCacheChapter();
        boolean isChapterOpened = isChapterOpened(chapter.getIndex());
        if (isChapterOpened) {
            showCatalogView(false);
            showSettingView(false);
        }
        if (!isChapterOpened) {
            loadNextOrPrevious = -1;
            bookmarkOffset = CONST_BOOKMARK_INIT;
            adapter = null;
            loadChapter(pendingChapterIndex);
        }
    }

    /**
     * Direction 1 shrinks the font by 5 while it is above 15, so 20 becomes 15 and 15 stays.
     * Direction 2 enlarges it while it is below 55. For brightness, direction is the new light
     * value. Returns 1 when a setting changed and 0 otherwise.
     */
    public int processMenuEvent(int event, int direction, int percent) {
        boolean notify = false;
        int offset;
        switch (event) {
            case MENU_INDEX_CHANGE_FONT:
                if (curChapter != null) {
                    if (direction == 1) { //缩小
                        if (SystemInfo.readingConfigs.nFontHeight > 15) {
                            SystemInfo.readingConfigs
                                    .setFontHeight(SystemInfo.readingConfigs.nFontHeight - 5);
                            SystemInfo.readingConfigs.saveSettingData(this);
                            notify = true;
                        }
                    } else if (direction == 2) { //放大
                        if (SystemInfo.readingConfigs.nFontHeight < 55) {
                            SystemInfo.readingConfigs
                                    .setFontHeight(SystemInfo.readingConfigs.nFontHeight + 5);
                            SystemInfo.readingConfigs.saveSettingData(this);
                            notify = true;
                        }
                    }
                    if (notify) {
                        ReadTextDefine.INIT_LAYOUT_PARAM = true;
                    }
                    // The offset is read before re-splitting because getOffset walks the old
                    // pages. The pager is then rebuilt with the current chapter alone and reopened
                    // at that offset, even when the font did not change.
                    offset = getOffset();
                    ReadUtil.splitPages(curChapter);
                    chapters.clear();
                    chapters.add(curChapter);
                    adapter = new GuGuBookReadActivity.BookPagerAdapter(
                            this, curChapter.getPages());
                    viewPager.setAdapter(adapter);
                    adapter.goToPage(offset);
                    setProgress();
                    if (bookListenView != null) {
                        bookListenView.setChapter(curChapter);
                    }
                }
                break;

            case MENU_INDEX_CHANGE_BRIGHT:
                if (SystemInfo.readingConfigs.nLight != direction) {
                    SystemInfo.readingConfigs.nLight = direction;
                    SystemInfo.readingConfigs.saveSettingData(this);
                    int lightAlpha = SystemInfo.readingConfigs.nLight << 24;
                    lightView.setBackgroundColor(lightAlpha);
                    notify = true;
                }
                break;
        }
        if (notify) {
            return 1;
        } else {
            return 0;
        }
    }

    /**
     * On the book's last page, while listening, it stops listening through the STOP broadcast;
     * while reading, it shows the end-of-book feedback page.
     */
    public void readNextChapter() {
        if (!isLastPage()) {
            loadNextOrPrevious = LOAD_NEXT_CHAPTER;
            pendingChapterIndex = 1 + curChapter.getIndex();
            if (!isChapterLoaded(pendingChapterIndex)) {
                loadChapter(pendingChapterIndex);
            }
        } else if (isBookListenViewShow()) {
            ToastUtil.showToast(R.string.setting_speak_txt_exit);
            Intent intent = new Intent("com.iflytek.ggread.ACTION_LISTEN_BOOK_STOP");
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

        } else {
            showFeedbackPage();
        }
    }

    /**********************************************
     * IError start
     **********************************************/
    @Override
    public void showError(GuGuException e) {
        // A null exception shows nothing.
        if (e != null)
            ToastUtil.showToast(e.getMessage());
    }

    @Override
    public void showLoadingOrderTypeView() {
        if (bookCatalogView != null && bookCatalogView.isShow())
            bookCatalogView.showLoadingView();
        else
            showProgress();
    }

    /**********************************************
     * IOrderTypeView start
     **********************************************/
    @Override
    public void showOrderType(ArrayList<OrderType> orderTypeList) {
        // Opens purchase for the pending chapter. A successful result reloads that chapter in
        // onActivityResult.
        GuGuPurchaseActivity.startForResult(this,
                REQUEST_CODE_PURCHASE, curBook.getContentID(), pendingChapterIndex + "", orderTypeList);
    }

    @Override
    public void showProgress() {
        showLoadingView();
    }

    /**
     * 时间刷新
     */
    public static class TimeUpdateHandler extends Handler {
        private final WeakReference<GuGuBookReadActivity> activityRef;

        public TimeUpdateHandler(GuGuBookReadActivity activity) {
            this.activityRef = new WeakReference<GuGuBookReadActivity>(activity);
        }

        public void handleMessage(Message msg) {
            GuGuBookReadActivity activity = activityRef.get();
            if (activity != null) {
                activity.setCurrentTime();
            }
        }
    }

    /**
     * 听书时定时保存阅读进度
     */
    static class SaveListenPositionHandler extends Handler {
        private GuGuBookReadActivity activity;

        SaveListenPositionHandler(GuGuBookReadActivity activity) {
            this.activity = activity;
        }

        public void handleMessage(Message msg) {
            activity.addToBookShelf();
            sendEmptyMessageDelayed(0, 300000L);
        }
    }

    /**
     * 阅读分页适配器
     */
    static class BookPagerAdapter extends PagerAdapter {
        GuGuBookReadActivity activity;
        int currentPageIndex = 0;
        List<ReadTextPage> pages;

        public BookPagerAdapter(GuGuBookReadActivity activity,
                                List<ReadTextPage> pages) {
            this.activity = activity;
            // A copy, so pages of other chapters added later stay out of the chapter's own list.
            if (null == pages) {
                this.pages = new ArrayList<>();
            } else {
                this.pages = new ArrayList<>(pages);
            }
        }

        /**
         * Stamps every page with the chapter index, then appends it for LOAD_NEXT_CHAPTER or
         * prepends it for LOAD_PREVIOUS_CHAPTER. Any other direction adds nothing but still
         * notifies the pager.
         */
        public void add(int loadNextOrPrevious, int chapterIndex,
                        List<ReadTextPage> pages) {
            if (pages != null) {
                List<ReadTextPage> lstPages = new ArrayList<ReadTextPage>();
                int i = 0;
                while (i < pages.size()) {
                    ReadTextPage page = pages.get(i);
                    page.setChapterIndex(chapterIndex);
                    lstPages.add(page);
                    i++;
                }
                if (loadNextOrPrevious == LOAD_NEXT_CHAPTER) {
                    this.pages.addAll(lstPages);
                } else if (loadNextOrPrevious == LOAD_PREVIOUS_CHAPTER) {
                    this.pages.addAll(0, lstPages);
                }
                notifyDataSetChanged();
            }
        }

        /**
         * Only the view is removed from the pager. mView stays on the page, so the same view is
         * reused if the page comes back.
         */
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(((ReadTextPage) object).mView);
        }

        public void finishUpdate(View container) {
        }

        public int getCount() {
            return this.pages.size();
        }

        /**
         * currentPageIndex comes from setPrimaryItem and is 0 before the first layout. An empty
         * page list makes this throw.
         */
        public ReadTextPage getCurrentPage() {
            return this.pages.get(currentPageIndex);
        }

        /**
         * A page reports where it now stands, so after pages are put in front of it the pager
         * follows the page it shows.
         */
        public int getItemPosition(Object object) {
            int position = pages.indexOf(object);
            return position >= 0 ? position : POSITION_NONE;
        }

        public ReadTextPage getPage(int index) {
            return this.pages.get(index);
        }

        /**
         * @param sentence 正在朗读的文本
         * @return 包含该文本的页面位置
         */
        public int goToPage(String sentence) {
            for (int position = 0; position < pages.size(); position++) {
                for (ReadTextLine line : pages.get(position).getLines()) {
                    if (line.getText().contains(sentence)) {
                        return position;
                    }
                }
            }
            return 0;
        }

        /**
         * 按章内文字偏移跳转到当前章节的对应页
         */
        public int goToPage(int offset) {
            // Turns an offset in curChapter into that chapter's page index, then moves the pager
            // there.
            int nPageIndex = activity.getPageIndexByOffset(activity.curChapter, offset);
            return goToPage(activity.curChapter.getIndex(), nPageIndex);
        }

        /**
         * @param nChapterIndex 章节序号
         * @param nStartPageNum 章内页序号
         * @return 跳转到的页面位置
         */
        public int goToPage(int nChapterIndex, int nStartPageNum) {
            int nPageNum = 0;

            // When no page matches both indices, the pager moves to position 0.
            for (int position = 0; position < pages.size(); position++) {
                ReadTextPage readTextPage = pages.get(position);
                if (readTextPage.getChapterIndex() == nChapterIndex
                        && readTextPage.getIndex() == nStartPageNum) {
                    nPageNum = position;
                    break;
                }
            }
            activity.viewPager.setCurrentItem(nPageNum, false);

            return nPageNum;
        }

        public boolean isViewFromObject(View view, Object object) {
            return view == ((ReadTextPage) object).mView;
        }

        /**
         * Each page inflates its view once and keeps it. The view draws with the shared reading
         * configs as they are at that time.
         */
        protected View getView(ReadTextPage pPage) {
            if (pPage.mView == null) {
                pPage.mView = LayoutInflater.from(this.activity).inflate(
                        R.layout.v__read__page_item, null);
                GuGuPageView readTextView = (GuGuPageView) pPage.mView
                        .findViewById(R.id.readTextView);
                readTextView.setReadingConfigs(SystemInfo.readingConfigs);
                readTextView.setPage(pPage);
            }
            return pPage.mView;
        }

        public Object instantiateItem(View container, int position) {
            ReadTextPage page = pages.get(position);
            ((ViewPager) container).addView(getView(page));
            return page;
        }

        public void setPrimaryItem(View container, int position, Object object) {
            // Records the position the pager reports as current; getCurrentPage reads it.
            this.currentPageIndex = position;
        }

        public void startUpdate(View container) {
        }
    }
}
