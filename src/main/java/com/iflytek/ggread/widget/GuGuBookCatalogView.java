/*
 * Builds and runs the chapter catalog and bookmark panel that sits over the reading screen. The
 * constructor inflates the layout and wires the click handlers for chapters, bookmarks, the two
 * tab buttons and the sequential-download button, and it loads the enter and exit animations that
 * switch the panel's visibility and full-screen mode. setCatalog stores the chapter list, splits
 * it into groups of 50 for an ExpandableListView and records where the selected chapter sits;
 * updateViewWithData then expands that group and refreshes the download button. For book source 1,
 * downloads go through the presenter one chapter at a time, and showDownloadSuccessView asks for
 * the next chapter after each result; other books use ChapterDownloader, whose listener posts
 * messages that mUIHandler turns into button updates. Several handlers cast the context to
 * GuGuBookReadActivity, so the host activity must be that class.
 */
package com.iflytek.ggread.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.iflytek.business.common.serverinterface.SystemInfo;
import com.iflytek.business.content.BookManager;
import com.iflytek.business.content.download.BookDownloadConstants;
import com.iflytek.business.content.download.BookDownloadHelper;
import com.iflytek.business.content.download.ChapterDownloader;
import com.iflytek.business.content.download.IChapterDownloadListener;
import com.iflytek.ggread.activity.GuGuBookReadActivity;
import com.iflytek.ggread.activity.GuGuLoginActivity;
import com.iflytek.ggread.config.DataCollection;
import com.iflytek.ggread.config.IflytekConfigs;
import com.iflytek.ggread.db.db_manager.HistoryBookManager;
import com.iflytek.ggread.dialog.UpgradeDialog;
import com.iflytek.ggread.mvp.bean.Bookmark;
import com.iflytek.ggread.mvp.bean.Chapter;
import com.iflytek.ggread.mvp.bean.GuGuBook;
import com.iflytek.ggread.mvp.model.BookModel;
import com.iflytek.ggread.mvp.presenter.DownloadChapterPresenter;
import com.iflytek.ggread.mvp.view.IDownloadChapterView;
import com.iflytek.lab.dialog.AlertDialog;
import com.iflytek.util.ToastUtil;
import com.iflytek.util.common.AESUtil;
import com.iflytek.util.common.IflyHelper;
import com.iflytek.util.handler.Dispatch;
import com.iflytek.util.handler.HandleListener;
import com.iflytek.view.GuGuOnReloadListener;
import com.mftxtxs.novel.R;

import java.util.ArrayList;
import java.util.List;

import android.support.v4.content.LocalBroadcastManager;

/**
 * 书籍目录页面
 */
public class GuGuBookCatalogView implements IDownloadChapterView,
        GuGuTitleView.OnTitleViewClickListener {
    /** 消息常量 **/

    /** 更新下载进度 */
    private static final int MSG_UPDATE_DOWNLOAD_PROGRESS = 10100;

    /** 顺序下载完成信息 */
    private static final int MSG_COMPLETE_DOWNLOAD = 10101;

    /** 顺序下载错误信息 */
    private static final int MSG_ERROR_DOWNLOAD = 10102;

    /** 停止下载信息 */
    private static final int MSG_ERROR_STOP = 10104;

    /**
     * 是否自动缓存
     */
    private boolean isAutoCaching;

    /**
     * 每组显示的章节数量
     */
    private static final int PER_GROUP_COUNT = 50;

    /**
     * Passed as the tag with every message this class posts to mUIHandler through Dispatch.
     */
    protected static final String TAG = GuGuBookCatalogView.class
            .getSimpleName();

    /**
     * 章节参数未初始化标识
     */
    private static final String CONST_STR_UNINIT = "UNINIT";

    /**
     * Static, so every catalog instance shares it. The progress callback sets it to the latest
     * chapterIndex, and the success callback reports it to DataCollection.
     */
    static int downSize = 0;

    /**
     * Holds the Activity given to the constructor; the code casts it to Activity and to
     * GuGuBookReadActivity when opening chapters, logging in or switching full-screen mode.
     */
    Context context;

    /**
     * 书籍身份标示
     */
    String bookId;

    /**
     * Still null while the constructor runs, because only setBookName assigns it; setCatalog sets
     * the title again once a name is present.
     */
    private String bookName;

    /**
     * 目录列表
     */
    private ExpandableListView listView;
    /**
     * 目录数据
     */
    private List<GroupViewHolder> listCatalogData = new ArrayList<GroupViewHolder>();
    /** 当前展开分组索引 */
    private int currentExpandGroupIndex = -1;
    /** 当前选中子元素的索引 */
    private int currentExpandGroupChildIndex = -1;
    /**
     * 当前已读到的章节索引
     */
    int selectedChapterIndex = 1;
    /**
     * 当前是否在章节同步过程中.
     */
    boolean isChapterSyncing;

    /**
     * 书签
     */
    private ListView bookmarkListView;
    /**
     * 目录adapter
     */
    ExpandAdapter adapter;
    /**
     * 书签adapter
     */
    private BookmarkEfficientAdapter bookmarkAdapter;
    /**
     * 书签列表
     */
    List<Bookmark> bookmarks = new ArrayList<Bookmark>();

    /**
     * 没有书签时显示的view.
     */
    private TextView noBookmarkView;

    /**
     * 目录按钮.
     */
    private TextView catalogTextView;
    /**
     * 目录按钮选中标志.
     */
    private View catalogViewSelector;

    /**
     * 书签按钮.
     */
    private TextView bookmarkTextView;
    /**
     * 书签按钮选中标志.
     */
    private View bookmarkViewSelector;

    /**
     * 目录/下载按钮标签
     */
    private TextView downloadTip;
    /**
     * 目录/下载按钮图标
     */
    ImageView downloadImgView;

    /**
     * 下载布局
     */
    private RelativeLayout catalogDownloadView;

    /**
     * Created in the constructor with this view as its callback target. Its results return through
     * showDownloadSuccessView and showDownloadErrorView.
     */
    private DownloadChapterPresenter downloadChapterPresenter;

    /**
     * 章节下载操作的接口.
     */
    private IChapterDownloadListener mChapterDownloadListener = new IChapterDownloadListener() {

        // Clears the syncing flag, then posts MSG_ERROR_DOWNLOAD with zero delay so that
        // showDownloadError runs through mUIHandler instead of inside this callback.
        @Override
        public void onDownloadTextChapterError() {
            isChapterSyncing = false;
            Message msgDownloadError = new Message();
            msgDownloadError.what = MSG_ERROR_DOWNLOAD;
            Dispatch.getInstance().sendMessageDelayedUiThread(
                    msgDownloadError, 0, TAG, mUIHandler);
        }

        // Records the chapter index for the later data-collection report and builds the progress
        // text from totalChapter and the catalog size. With totalChapter 120 and a 500-chapter
        // list, the text is built from 120 and 500 and arg1 is 120. The text stays empty only when
        // chapters is null. lastDownloadChapterIndex also takes totalChapter, so a later start in
        // startDownloadChapters can continue from there.
        @Override
        public void onDownloadTextChapterProgress(String bookId, int chapterId,
                                                  int chapterIndex, int totalChapter, int progress) {
            downSize = chapterIndex;
            String chapterProgress = "";
            if (chapters != null) {
                chapterProgress = context.getString(
                        R.string.catalog_downloading_with_args,
                        totalChapter, chapters.size());
            }
            lastDownloadChapterIndex = totalChapter;
            Message msgDownloadProgress = new Message();
            msgDownloadProgress.what = MSG_UPDATE_DOWNLOAD_PROGRESS;
            msgDownloadProgress.obj = chapterProgress;
            msgDownloadProgress.arg1 = totalChapter;
            Dispatch.getInstance().sendMessageDelayedUiThread(
                    msgDownloadProgress, 0, TAG, mUIHandler);
        }

        @Override
        public void onDownloadTextChapterStart(int totalChapter) {
            // When the book is not yet in reading history, it is saved with item type 8 and a
            // local broadcast tells the shelf to add it. This needs book to be set before a
            // download starts.
            if (HistoryBookManager.getIntance().getBookById(book.getContentID()) == null) {
                book.setItemType(8);
                HistoryBookManager.getIntance().saveHistoryBook(book);
                // 添加本地图书处理：发送广播刷新书架
                Intent intent = new Intent(
                        "com.iflytek.ggread.ACTION_BOOK_SHELF_ADD");
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            }
            // Read by the reading activity through isChapterSyncing() while the downloader is
            // running.
            isChapterSyncing = true;
        }

        @Override
        public void onDownloadTextChapterSuccess() {
            // Clears the syncing flag before the success report and the UI message, so callers see
            // the download as finished once the button shows completion.
            isChapterSyncing = false;
            Message msgDownloadSuccess = new Message();
            msgDownloadSuccess.what = MSG_COMPLETE_DOWNLOAD;
            // Reports downSize, the last chapterIndex seen in a progress callback, or 0 when none
            // arrived.
            DataCollection.collectDownLoadChapter(bookId, downSize + "", "0");

            Dispatch.getInstance().sendMessageDelayedUiThread(
                    msgDownloadSuccess, 0, TAG, mUIHandler);
        }

    };
    /**
     * 目录对应的book对象.
     */
    GuGuBook book;

    /**
     * 主视图.
     */
    public View contentView;

    /**
     * 主目录视图
     */
    private View mainView;

    /** 错误页面 **/
    private View mErrorView;
    /*** 加载框 **/
    private View loadingView;
    /**
     * 顶端栏视图.
     */
    private GuGuTitleView mTitleView;

    /**
     * 进入阅读页面的动画.
     */
    private Animation enterAnim;
    /**
     * 退出阅读页面的动画.
     */
    private Animation exitAnim;

    /**
     * 是否正在处于切换过程中.
     */
    boolean isFlipping;

    /**
     * 是否只查看目录.
     */
    private boolean mIsOnly = false;

    /**
     * 免费章节的index
     */
    private String mFeeChapterIndex;

    /** 当前是否选中书签页 */
    boolean currentSelectedIsBookmark = false;

    GuGuOnReloadListener mOnReloadListener;

    /**
     * The listener is optional; showErrorView calls it only when it is non-null.
     */
    public void setOnReloadListener(GuGuOnReloadListener onReloadListener) {
        this.mOnReloadListener = onReloadListener;
    }

    /**
     * 全本下载时已经下载完成的章节索引值
     */
    int lastDownloadChapterIndex;

    /**
     * 显示错误提示页面
     */
    public void showErrorView() {
        // Hides the loading view first, so the error page never shows under a spinner. The click
        // listener is set again on each call and triggers a reload only when a listener has been
        // supplied.
        hideLoadingView();
        if (mErrorView != null) {
            mErrorView.setVisibility(View.VISIBLE);
            mErrorView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnReloadListener != null) {
                        mOnReloadListener.onClickReload();
                    }
                }
            });
        }
    }

    /**
     * 隐藏错误提示页
     */
    public void hideErrorView() {
        if (mErrorView != null) {
            mErrorView.setVisibility(View.GONE);
        }
    }

    /**
     * 显示加载框
     */
    public void showLoadingView() {
        // Unlike mErrorView, loadingView is used without a null check, so the layout must contain
        // loading_layout.
        loadingView.setVisibility(View.VISIBLE);
        hideErrorView();
    }

    /**
     * 隐藏加载框
     */
    public void hideLoadingView() {
        loadingView.setVisibility(View.GONE);
    }

    /**
     * 显示主框
     */
    private void showMainView() {
        // Shows the catalog content and hides both the loading and error views, whatever state
        // they were in.
        mainView.setVisibility(View.VISIBLE);
        hideLoadingView();
        hideErrorView();
    }

    /**
     * 构造方法，初始化.
     *
     * @param activity 参数，阅读Activity实例.
     */
    @SuppressWarnings("deprecation")
    public GuGuBookCatalogView(Activity activity) {
        // Stores the Activity so that later casts to Activity and GuGuBookReadActivity succeed.
        this.context = activity;

        // 设置presenter
        downloadChapterPresenter = new DownloadChapterPresenter(this);

        // Inflated without a parent, so the caller must attach contentView to its own hierarchy.
        this.contentView = LayoutInflater.from(this.context).inflate(
                R.layout.gugu_activity_book_catalog, null);
        loadingView = this.contentView.findViewById(R.id.loading_layout);
        mainView = this.contentView.findViewById(R.id.mainLayout);
        mErrorView = this.contentView.findViewById(R.id.error_loading);
        // The error page starts hidden; showErrorView brings it up.
        if (mErrorView != null) {
            mErrorView.setVisibility(View.GONE);
        }

        noBookmarkView = (TextView) this.contentView
                .findViewById(R.id.no_data_button);

        this.mTitleView = (GuGuTitleView) this.contentView
                .findViewById(R.id.titleView);
        this.mTitleView.setOnTitleViewClickListener(this);
        // bookName is null here; the title gets its real text in setCatalog.
        this.mTitleView.setTitle(bookName);

        /**
         * 目录.
         */
        this.listView = (ExpandableListView) this.contentView
                .findViewById(R.id.bookCatalogList);
        // 去掉分组的默认尖角
        this.listView.setGroupIndicator(null);
        // When downloadSwitch[2] is on, chapters whose index is above read_chapter open a prompt
        // dialog instead of being read. If read_chapter were 10, chapter 11 shows the dialog and
        // chapter 10 is read. Any exception while checking the switch falls back to reading the
        // chapter. Returning false leaves the list's default click handling in place.
        this.listView
                .setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                    @Override
                    public boolean onChildClick(ExpandableListView parent,
                                                View v, int groupPosition, int childPosition,
                                                long id) {
                        Chapter c = adapter.getChild(groupPosition, childPosition);
                        try {
                            if (IflytekConfigs.downloadSwitch[2]) {
                                int chapter = c.getIndex();
                                if (chapter > IflytekConfigs.read_chapter) {
                                    UpgradeDialog.showDownLoadDialog(context, "提示",
                                            IflytekConfigs.UP_30_CONTENT, IflytekConfigs.CANCLE_TEXT, 1, 1,
                                            2);
                                } else {
                                    read(c);
                                }
                            } else {
                                read(c);
                            } 
						} catch (Exception e) {
							e.printStackTrace();
							read(c);
						}
						return false;
					}
				});

        /**
         * 书签.
         */
        this.bookmarkListView = (ListView) this.contentView
                .findViewById(R.id.bookmarkList);
        this.bookmarkListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Ignored while a page flip is under way. The Chapter built here carries only the
                // bookmark's index and name, and reading resumes at the bookmark's stored
                // position.
                if (isFlipping) {
                    return;
                }
                if (bookmarks != null) {
                    Bookmark bookmark = bookmarks.get(position);
                    if (bookmark != null) {
                        Chapter selectedChapter = new Chapter();
                        selectedChapter.setIndex(bookmark.chapterIndex);
                        selectedChapter.setName(bookmark.chapterName);
                        ((GuGuBookReadActivity) context)
                                .enterReadingPageFromCatalog(selectedChapter,
                                        bookmark.position);
                    }
                }
            }
        });

        /**
         * 目录底部按钮.
         */
        this.catalogTextView = (TextView) this.contentView
                .findViewById(R.id.catalog);
        this.catalogViewSelector = this.contentView
                .findViewById(R.id.catalog_sel_pointer);
        // Acts only when the bookmark tab is current, so tapping the tab that is already selected
        // does not rebuild the views.
        this.catalogTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentSelectedIsBookmark) {
                    currentSelectedIsBookmark = !currentSelectedIsBookmark;
                    setCurrentSelectedStatus();
                }
            }
        });
        this.bookmarkTextView = (TextView) this.contentView
                .findViewById(R.id.bookmark);
        this.bookmarkViewSelector = this.contentView
                .findViewById(R.id.bookmark_sel_pointer);
        // Mirrors the catalog tab: it switches to bookmarks only when the catalog is showing.
        this.bookmarkTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!currentSelectedIsBookmark) {
                    currentSelectedIsBookmark = !currentSelectedIsBookmark;
                    setCurrentSelectedStatus();
                }
            }
        });
        /**
         * 顺序下载按钮.
         */
        this.downloadTip = (TextView) this.contentView
                .findViewById(R.id.catalog_download_tip);
        this.downloadImgView = (ImageView) this.contentView
                .findViewById(R.id.catalog_download_img);
        this.catalogDownloadView = (RelativeLayout) this.contentView
                .findViewById(R.id.catalog_download_view);
        // With downloadSwitch[1] on, a tap shows a prompt dialog, but only when a guide link is
        // set; otherwise the tap does nothing. Without the switch, a tap is ignored while this
        // book's downloader is running. On Wi-Fi the download starts at once; on other networks a
        // confirmation dialog comes first. Offline, a toast appears only if the remaining chapters
        // are not all cached.
        this.catalogDownloadView.setOnClickListener(new View.OnClickListener() {

            @SuppressWarnings("static-access")
            @Override
            public void onClick(View v) {
                if (IflytekConfigs.downloadSwitch[1]) {
                    if (!TextUtils.isEmpty(IflytekConfigs
                            .getGuideDownloadLink())) {
                        UpgradeDialog.showDownLoadDialog(context,
                                "提示",
                                IflytekConfigs.BATCH_CONTENT,
                                IflytekConfigs.CANCLE_TEXT, 1, 1, 1);
                    }
                } else {
                    ChapterDownloader downloader = ChapterDownloader
                            .getDownloader(bookId);
                    if (downloader != null && downloader.isDownloading()) {
                        return;
                    }

                    // 章节下载不处于下载状态，需要将下载按钮状态置为可下载
                    if (IflyHelper.isConnectNetwork(context)) {
                        if (IflyHelper.isWifiConnect(context)) {
                            startDownloadChapters();
                        } else {
                            final AlertDialog dialog = new AlertDialog(context);
                            dialog.setTitle(R.string.catalog_download_no_wifi_title);
                            dialog.setMessage(R.string.catalog_download_no_wifi);
                            // Choosing to continue dismisses the dialog before it starts the
                            // download; the cancel button only dismisses.
                            dialog.setNegativeButton(R.string.catalog_download_continue_download, new AlertDialog.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                    startDownloadChapters();
                                }
                            });
                            dialog.setHighlight(0);
                            dialog.setPositiveButton(
                                    R.string.catalog_download_cancel,
                                    new AlertDialog.OnClickListener() {

                                        @Override
                                        public void onClick(View v) {
                                            dialog.dismiss();
                                        }
                                    });
                            dialog.show();
                        }
                    } else {
                        // isFollowChaptersDownComplete also updates lastDownloadChapterIndex as a
                        // side effect, even when the toast is the only visible result.
                        if (!isFollowChaptersDownComplete()) {
                            ToastUtil
                                    .showToast(R.string.catalog_download_net_not_connect);
                        }
                    }
                }
            }
        });

        /**
         * 进入阅读页面的动画.
         */
        this.enterAnim = AnimationUtils.loadAnimation(this.context,
                R.anim.book_reading_catalog_enter);
        // The panel becomes visible when the enter animation starts and leaves full-screen mode
        // when it ends, so the system bars show while the catalog is open.
        this.enterAnim.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationEnd(Animation animation) {
                SystemInfo.changeFullScreenState((Activity) context, false);
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationStart(Animation animation) {
                // set VISIBLE
                contentView.setVisibility(View.VISIBLE);
            }
        });

        /**
         * 退出阅读页面的动画.
         */
        this.exitAnim = AnimationUtils.loadAnimation(this.context,
                R.anim.book_reading_catalog_exit);
        // The panel is hidden and full-screen mode restored only once the exit animation ends, so
        // the panel stays visible while it slides out.
        this.exitAnim.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationEnd(Animation animation) {
                // set GONE
                contentView.setVisibility(View.GONE);
                SystemInfo.changeFullScreenState((Activity) context, true);

            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationStart(Animation animation) {
            }
        });


    }

    /**
     * 完成当前阅读页面.
     */
    private void finishReadingPage() {
        ((GuGuBookReadActivity) this.context).finishReadingActivity();

    }

    public GuGuBook getBook() {
        return this.book;
    }

    public String getBookId() {
        return this.bookId;
    }

    /**
     * 添加章节列表.
     */
    private void initDataWithPartData(List<Chapter> data) {
        // Copies data into chapters first. When setCatalog calls this method, data is the same
        // list as chapters, so each element is written back onto itself. The group build below
        // runs only when chapters is non-empty; otherwise listCatalogData keeps its old groups.
        this.updateChaptersCacheData(data);
        if (this.chapters != null && this.chapters.size() > 0) {
            // 总共的章节数
            this.totalChapterSize = this.chapters.size();
            if (listCatalogData != null && listCatalogData.size() > 0) {
                listCatalogData.clear();
            }
            // 组数
            int groupSize = 0;
            // Rounds up so that a partial last group still gets a group: 120 chapters give 2 full
            // groups plus a remainder of 20, which makes 3 groups.
            if (this.totalChapterSize % PER_GROUP_COUNT == 0) {
                groupSize = this.totalChapterSize / PER_GROUP_COUNT;
            } else {
                groupSize = (this.totalChapterSize / PER_GROUP_COUNT) + 1;
            }

            int[] chapterCount = new int[groupSize];
            for (int i = 0; i < groupSize; i++) {
                for (int j = 0; j < PER_GROUP_COUNT && i * PER_GROUP_COUNT + j < chapters.size(); j++) {
                }
            }
            GroupViewHolder holder = null;
            int currentGroupStartIndex = 0;
            int cIndex = 0;
            for (int i = 0; i < groupSize; i++) {
                // 组开始第chapterIndex章
                if (i == 0) {
                    cIndex = 0;
                } else {
                    // Each group starts one past the previous group's last position. For 120
                    // chapters, group 0 covers list positions 0–49, group 1 covers 50–99, and
                    // group 2 would reach 149 but is clamped to 119.
                    cIndex = currentGroupStartIndex + 1;
                }
                // 组的最后一章
                currentGroupStartIndex = cIndex
                        + PER_GROUP_COUNT - 1 + chapterCount[i];

                if (currentGroupStartIndex >= chapters.size()) {
                    currentGroupStartIndex = chapters.size() - 1;
                }
                // The title depends only on i, so group 2 is titled 101—150.
                holder = new GroupViewHolder();
                holder.title = "" + (i * PER_GROUP_COUNT + 1) + "—"
                        + ((i + 1) * PER_GROUP_COUNT);
                int count = 0;
                List<Chapter> childGroups = new ArrayList<Chapter>();
                // count advances for every list position, null entries included. When a chapter's
                // index equals selectedChapterIndex, its group and position are stored for
                // updateViewWithData. If nothing matches, both fields keep their earlier values,
                // which start at -1.
                for (; cIndex <= currentGroupStartIndex
                        && cIndex < chapters.size(); cIndex++, count++) {
                    Chapter c = chapters.get(cIndex);
                    if (c != null) {
                        int chapterIndex = c.getIndex();
                        childGroups.add(c);
                        if (this.selectedChapterIndex == chapterIndex) {
                            currentExpandGroupIndex = i;
                            currentExpandGroupChildIndex = count;
                        }
                    }
                }
                holder.catalogChapters = childGroups;
                listCatalogData.add(holder);
            }

        }

    }

    /**
     * 初始化所有参数.
     */
    private void initParam() {
        // 初始化章节目录数据.
        if (this.chapters != null) {
            // Replaces the contents of chapters with totalChapterSize placeholders indexed from 1
            // and named with the UNINIT marker; a size of 3 gives indexes 1, 2 and 3. A size of
            // zero or less leaves the list empty.
            chapters.clear();
        }
        try {
            for (int i = 0; i < this.totalChapterSize; i++) {
                Chapter chapter = new Chapter();
                chapter.setIndex(i + 1);
                chapter.setName(CONST_STR_UNINIT);
                chapters.add(chapter);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 返回是否自动缓存中
     *
     * @return
     */
    private boolean isAutoCaching() {
        return isAutoCaching;
    }

    /**
     * 是否顺序下载完毕.
     *
     * @return
     */
    final boolean isFollowChaptersDownComplete() {
        // Scans from the selected chapter's list position (selectedChapterIndex - 1) to the end,
        // using one BookModel for the cache checks. The first uncached chapter stores its list
        // position in lastDownloadChapterIndex and the method returns false. With selected 51 and
        // position 60 uncached, the result is false with lastDownloadChapterIndex 60. An empty
        // range returns true, a null list returns false, and selectedChapterIndex must be at least
        // 1 or get(-1) throws.
        boolean isDownComplete = false;
        if (chapters != null) {
            BookModel bookModel = new BookModel();
            for (int i = this.selectedChapterIndex - 1; i < this.chapters
                    .size(); i++) {
                Chapter chapter = chapters.get(i);
                if (chapter != null) {
                    if (!bookModel.isChapterCached(chapter)) {
                        lastDownloadChapterIndex = chapters.indexOf(chapter);
                        return false;
                    }
                }
            }
            isDownComplete = true;
        }
        return isDownComplete;
    }

    /**
     * 是否只查看目录，不操作阅读.
     *
     * @return 是：只查看；否：除了查看还可翻页，阅读等操作.
     */
    private boolean isOnlyViewCatalog() {
        return this.mIsOnly;
    }

    /**
     * 设置目录状态: 目录|书签.
     */
    final void setCurrentSelectedStatus() {
        // 目录
        if (!this.currentSelectedIsBookmark) {
            // In catalog mode the download bar is shown only once an adapter exists, that is after
            // setCatalog has loaded chapters.
            this.catalogViewSelector.setVisibility(View.VISIBLE);
            this.catalogTextView.setSelected(true);
            this.bookmarkViewSelector.setVisibility(View.GONE);
            this.bookmarkTextView.setSelected(false);
            if (adapter != null) {
                this.catalogDownloadView.setVisibility(View.VISIBLE);
            }
            this.listView.setVisibility(View.VISIBLE);
            this.bookmarkListView.setVisibility(View.GONE);
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            noBookmarkView.setVisibility(View.GONE);
        } else {
            // 书签
            this.catalogViewSelector.setVisibility(View.GONE);
            this.catalogTextView.setSelected(false);
            this.bookmarkViewSelector.setVisibility(View.VISIBLE);
            this.bookmarkTextView.setSelected(true);
            this.catalogDownloadView.setVisibility(View.GONE);
            this.bookmarkListView.setVisibility(View.VISIBLE);
            this.listView.setVisibility(View.GONE);
            if (bookmarkAdapter != null) {
                bookmarkAdapter.notifyDataSetChanged();
            }
            this.bookmarkListView.invalidate();
            // The "no bookmarks yet" text appears when the list is empty and is hidden otherwise,
            // so switching tabs never leaves a stale message.
            if (this.bookmarks == null || this.bookmarks.isEmpty()) {
                noBookmarkView.setVisibility(View.VISIBLE);
                noBookmarkView.setText(R.string.catalog_no_bookmark_yet);
            } else {
                noBookmarkView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 显示下载出现异常.
     */
    final void showDownloadError() {
        // Puts the download button back into its startable look so the user can tap again, then
        // shows a network error toast.
        this.downloadImgView.setVisibility(View.VISIBLE);
        this.downloadImgView.setSelected(false);
        if (downloadTip != null) {
            downloadTip.setTextColor(context.getResources().getColor(
                    R.color.catalog_download_view_state_def));
            downloadTip.setText(R.string.catalog_download_follow_chapters);
        }
        ToastUtil.showToast(R.string.catalog_download_net_err);
    }

    /**
     * 停止缓存章节
     */
    final void showDownloadStop() {
        // Same reset as showDownloadError but without a toast; it runs when mUIHandler receives
        // MSG_ERROR_STOP.
        this.downloadImgView.setVisibility(View.VISIBLE);
        this.downloadImgView.setSelected(false);
        if (downloadTip != null) {
            downloadTip.setTextColor(context.getResources().getColor(
                    R.color.catalog_download_view_state_def));
            downloadTip.setText(R.string.catalog_download_follow_chapters);
        }
    }

    /**
     * 开始顺序下载章节.
     */
    final void startDownloadChapters() {
        // 检测顺序书籍是否都已缓存
        boolean isDownloadComplete = isFollowChaptersDownComplete();
        // If everything from the selected chapter onward is already cached, the button jumps
        // straight to its completed state and nothing is requested.
        if (isDownloadComplete) {
            updateDownloadComplete();
            return;
        }
        // 书源为1时由presenter逐章顺序下载
        if (book != null && 1 == book.getBookSource()) {
            // Source-1 books ask the presenter for the selected chapter with a last argument of 1.
            // Each result in showDownloadSuccessView then requests the following index, forming a
            // chain.
            downloadChapterPresenter.download(bookId,
                    this.selectedChapterIndex, 1);
        } else {
            // Starts at the later of the selected chapter and lastDownloadChapterIndex.
            // isFollowChaptersDownComplete has just set the latter to the first uncached list
            // position, so with selected 51 and that position 79, the start is 79.
            int startChapterIndex = selectedChapterIndex;
            if (lastDownloadChapterIndex != 0
                    && lastDownloadChapterIndex > startChapterIndex) {
                startChapterIndex = lastDownloadChapterIndex;
            }
            // Also refreshes the catalog adapter through setAutoCaching.
            setAutoCaching(false);
            // This branch also runs when book is null, so setBook must have been called before it.
            int lastChapterIndex = this.book.getLatestChapterIndex();
            // The count passed to the downloader is measured from the start chapter; e.g.
            // latest 200, start 51 gives 150.
            lastChapterIndex = lastChapterIndex - startChapterIndex
                    + 1;
            ChapterDownloader.startDownload(bookId, startChapterIndex,
                    lastChapterIndex, mChapterDownloadListener);
            // Shows the preparing text until the first progress message replaces it.
            updateDownloadPrepare();
        }
    }

    /**
     * Sends paid chapters of logged-in users to the activity's openPendChapter. It does nothing
     * during a flip or for a null chapter.
     */
    private void toCheckIsOrder(Chapter chapter) {
        if (!isFlipping && chapter != null) {
            ((GuGuBookReadActivity) this.context).openPendChapter(chapter);
        }
    }

    /**
     * Opens the chapter from its beginning, at position 0.
     */
    private void toReadingPage(Chapter chapter) {
        if (!isFlipping && chapter != null) {
            ((GuGuBookReadActivity) this.context)
                    .enterReadingPageFromCatalog(chapter, 0);
        }
    }

    /**
     * 更新下载章节状态.
     *
     * @param progress 下载进度消息.
     */
    final void updateChapterState(String progress) {
        // Refreshing the adapter redraws the rows, so chapters cached since the last draw get
        // their cached colour while progress is shown.
        if ((this.listView != null) && (this.adapter != null)) {
            this.adapter.notifyDataSetChanged();
            this.listView.invalidate();
        }

        if (downloadTip != null) {
            downloadTip.setTextColor(context.getResources().getColor(
                    R.color.catalog_download_view_state_downloading));
            downloadTip.setText(progress);
        }

    }

    /**
     * 用章节部分数据更新缓存中的章节列表数据.
     *
     * @param data 参数，部分数据.
     */
    private void updateChaptersCacheData(List<Chapter> data) {
        // Places data by its first chapter index: data starting at index 101 with 50 items
        // replaces list positions 100–149. If a position is out of range, the exception is caught
        // and printed, and the positions already replaced stay replaced.
        try {
            if (data != null && data.size() > 0) {
                int fromIndex = data.get(0).getIndex() - 1;

                for (int i = fromIndex; i < data.size() + fromIndex; i++) {
                    this.chapters.set(i, data.get(i - fromIndex));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 更新下载完成.
     */
    final void updateDownloadComplete() {
        // Shows the completed text in its own colour and hides the icon.
        if (downloadTip != null) {
            downloadTip.setTextColor(context.getResources().getColor(
                    R.color.catalog_download_view_state_download_cmpl));
            downloadTip.setText(R.string.catalog_download_complete);
        }
        this.downloadImgView.setSelected(true);
        this.downloadImgView.setVisibility(View.GONE);
    }

    /**
     * 恢复顺序下载默认状态.
     */
    private void updateDownloadInit() {
        // Restores the default text, colour and visible, unselected icon used before any download.
        if (downloadTip != null) {
            downloadTip.setTextColor(context.getResources().getColor(
                    R.color.catalog_download_view_state_def));
            downloadTip.setText(R.string.catalog_download_follow_chapters);
        }

        this.downloadImgView.setSelected(false);
        this.downloadImgView.setVisibility(View.VISIBLE);
    }

    /**
     * 顺序下载初始化样式.
     */
    private void updateDownloadPrepare() {
        // Marks the button as busy with the preparing text and a selected icon.
        if (downloadTip != null) {
            downloadTip.setTextColor(context.getResources().getColor(
                    R.color.catalog_download_view_state_downloading));
            downloadTip.setText(R.string.catalog_download_prepare);
        }
        this.downloadImgView.setSelected(true);
        this.downloadImgView.setVisibility(View.VISIBLE);
    }

    /**
     * ExpandableListView view holder.
     */
    class GroupViewHolder {
        /**
         * Holds the title and the chapters for one group of up to 50 chapters.
         */
        String title;
        List<Chapter> catalogChapters;
    }

 	/**
	 * 适配器
	 */
	class ExpandAdapter extends BaseExpandableListAdapter {
		/**
		 * Backs the catalog list with the same list object as listCatalogData.
		 */
		private LayoutInflater mInflater;
		private Context mContext;
		private List<GroupViewHolder> mData;

		/**
		 * mData is not copied, so rebuilding listCatalogData changes what this adapter reports;
		 * setCatalog still creates a new adapter each time.
		 */
		ExpandAdapter(Context pContext, List<GroupViewHolder> data) {
			this.mContext = pContext;
			mInflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mData = data;
		}

		@Override
		public Chapter getChild(int groupPosition, int childPosition) {
			// groupPosition and childPosition index straight into the group list, so they must
			// stay within the groups built by initDataWithPartData.
			return mData.get(groupPosition).catalogChapters.get(childPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			// IDs are plain positions, which matches hasStableIds returning false.
			return childPosition;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			// Recycled rows are reused, and the text and colour are set again on every call so
			// that a reused row keeps nothing from its previous chapter.
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.bookcatalog_list_item, null);
			}
			Chapter chapterInfo = getChild(groupPosition, childPosition);
			int CurentChapterindex = chapterInfo.getIndex();
			// Checks the cache with a new BookModel for each row drawn.
			boolean isCached = new BookModel().isChapterCached(chapterInfo);
			boolean isOrder = chapterInfo.isOrder();
			TextView tvChapterName = (TextView) convertView
					.findViewById(R.id.chapterName);
			tvChapterName.setEllipsize(TextUtils.TruncateAt.END);
			tvChapterName.setSingleLine(true);
			tvChapterName.setText(chapterInfo.getName());
			// The colour is set in order uncached, then cached, then reading, so the reading
			// colour wins over the cached colour for the selected chapter.
			tvChapterName.setTextColor(context.getResources().getColor(
					R.color.catalog_item_state_uncached));
			if (isCached) {
				tvChapterName.setTextColor(context.getResources().getColor(
						R.color.catalog_item_state_cached));
			}

			if (selectedChapterIndex == CurentChapterindex) {
				tvChapterName.setTextColor(context.getResources().getColor(
						R.color.catalog_item_state_reading));
			}
			return convertView;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return mData.get(groupPosition).catalogChapters.size();
		}

		@Override
		public GroupViewHolder getGroup(int groupPosition) {
			return mData.get(groupPosition);
		}

		@Override
		public int getGroupCount() {
			return mData.size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			// Group rows are recycled like child rows; the arrow and title are reset on every
			// call.
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.bookcatalog_list_group_item, null);
			}

			TextView tvChapterName = (TextView) convertView
					.findViewById(R.id.chapterName);
			ImageView expandImg = (ImageView) convertView
					.findViewById(R.id.group_expanded_img);
			// Up arrow while the group is expanded, down arrow while it is collapsed.
			if (isExpanded) {
				expandImg.setImageResource(R.drawable.catalog_arrow_up);
			} else {
				expandImg.setImageResource(R.drawable.catalog_arrow_down);
			}
			tvChapterName.setText(mData.get(groupPosition).title);
			return convertView;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

	}

    /**
     * 书签adapter.
     */
    class BookmarkEfficientAdapter extends BaseAdapter {
        /**
         * Reads the outer bookmarks field for its count and rows, so setBookmarks only needs to
         * refresh the list contents.
         */
        private LayoutInflater mInflater;
        /**
         * 书签列表中所显示的文字尺寸.
         */
        private int bookmarkTextSize = 13;

        /**
         * 明文章节名称的颜色
         */
        private int chapterTextColor = Color.BLACK;

        /**
         * 明文卷的颜色
         */
        private int volumnTextColor = Color.GRAY;

        BookmarkEfficientAdapter(Context context, List<Bookmark> bookmarks) {
            mInflater = LayoutInflater.from(context);
        }

        public int getCount() {
            // Returns 0 for a null list, so the list shows no rows instead of failing.
            return bookmarks != null ? bookmarks.size() : 0;
        }

        public Object getItem(int position) {
            // Returns the position itself, not a Bookmark; the item click handler reads bookmarks
            // directly.
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        // 重要，滑动的时候系统会调用此方法显示列表视图数据
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates a new row on every call and does not reuse convertView.
            LinearLayout view = (LinearLayout) mInflater.inflate(R.layout.bookmark_list_item, null);
            Bookmark bookmark = null;
            if (bookmarks != null) {
                if (bookmarks.size() > 0 && position < bookmarks.size()) {
                    bookmark = bookmarks.get(position);
                }
                if (bookmark != null) {
                    TextView tvChapterName = (TextView) view.findViewById(R.id.chapterName);
                    tvChapterName.setText(bookmark.chapterName);
                    tvChapterName.setTextColor(chapterTextColor);
                    tvChapterName.setEllipsize(TextUtils.TruncateAt.END);
                    tvChapterName.setSingleLine(true);

                    // 章节信息视图
                    TextView tvBookmarkInfo = (TextView) view.findViewById(R.id.bookmarkInfo);
                    if (bookmark.totalCount > 0) {
                        // Integer percentage of position over totalCount: position 250 of 1000
                        // shows 25%. A totalCount of zero shows the bookmark time instead, so
                        // there is no division by zero.
                        tvBookmarkInfo.setText("位置: " + bookmark.position * 100 / bookmark.totalCount + "% ");
                    } else {
                        tvBookmarkInfo.setText(bookmark.bookmarkTime);
                    }
                    tvBookmarkInfo.setTextSize(bookmarkTextSize);
                    tvBookmarkInfo.setEllipsize(TextUtils.TruncateAt.END);
                    tvBookmarkInfo.setSingleLine(true);
                    tvBookmarkInfo.setTextColor(volumnTextColor);

                    // 书签时间视图
                    TextView tvBookmarkTime = (TextView) view.findViewById(R.id.bookmarkTime);
                    tvBookmarkTime.setText(bookmark.bookmarkTime);
                    tvBookmarkTime.setTextSize(bookmarkTextSize);
                    tvBookmarkTime.setEllipsize(TextUtils.TruncateAt.END);
                    tvBookmarkTime.setSingleLine(true);
                    tvBookmarkTime.setTextColor(volumnTextColor);
                }
            }
            return view;
        }
    }

    /** UI线程处理类 */
    HandleListener mUIHandler = new HandleListener() {
        // Runs the view updates that the download callbacks post. A progress message marks the
        // icon as busy and shows the text from msg.obj; arg1 is not read here.
        @Override
        public void handleMessage(Message msg) {
            String message;
            switch (msg.what) {
                case MSG_UPDATE_DOWNLOAD_PROGRESS:
                    downloadImgView.setVisibility(View.VISIBLE);
                    downloadImgView.setSelected(true);
                    message = String.valueOf(msg.obj);
                    updateChapterState(message);
                    break;
                case MSG_COMPLETE_DOWNLOAD:
                    updateDownloadComplete();
                    break;
                case MSG_ERROR_DOWNLOAD:
                    showDownloadError();
                    break;
                case MSG_ERROR_STOP:
                    showDownloadStop();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Starts the exit animation only when the panel is visible, so repeated calls do not replay
     * it.
     */
    public void hide() {
        if (this.contentView.getVisibility() == View.VISIBLE) {
            this.contentView.startAnimation(exitAnim);
        }
    }

    /**
     * The presenter's progress callbacks need no view change here; progress is shown from
     * showDownloadSuccessView.
     */
    @Override
    public void hideDownloadingView() {

    }

    public boolean isChapterSyncing() {
        return isChapterSyncing;
    }

    /**
     * Visibility changes only when an animation starts or ends, so during the enter animation this
     * already returns true.
     */
    public boolean isShow() {
        return (this.contentView.getVisibility() == View.VISIBLE);
    }

    /**
     * Button index 1 finishes the whole reading activity in catalog-only mode and otherwise just
     * hides the panel; other indexes are ignored.
     */
    @Override
    public void onClick(GuGuTitleView which, int buttonIndex) {
        switch (buttonIndex) {
            case 1:
                if (isOnlyViewCatalog()) {
                    finishReadingPage();
                } else {
                    hide();
                }
                break;
            default:
                break;
        }
    }

    public void read(Chapter chapter) {
        // BookManager decides whether the chapter is free using the fee index string set through
        // setFeeChapterIndex.
        boolean isFreeChapter = BookManager.getInstance().isChapterFree(chapter.getIndex(), mFeeChapterIndex);
        if (isFreeChapter) {//免费章节
            toReadingPage(chapter);
        } else {//收费章节
            // Paid chapters need a login: a guest is sent to the login screen with a toast, and a
            // logged-in user goes on to openPendChapter.
            if (!SystemInfo.isLogin()) {
                GuGuLoginActivity.start((Activity) context);
                ToastUtil.showToast(R.string.catalog_login_first);
            } else {
                toCheckIsOrder(chapter);
            }
        }
    }

    /**
     * Refreshes the adapter so that rows are redrawn after the flag changes.
     */
    public void setAutoCaching(boolean isAutoCaching) {
        this.isAutoCaching = isAutoCaching;
        if (this.adapter != null) {
            this.adapter.notifyDataSetChanged();
        }
    }

    public void setBook(GuGuBook book) {
        this.book = book;
    }

    /**
     * Unless auto-caching is on, an existing downloader for this book gets this view's listener
     * again, so a download that is already running reports its progress here.
     */
    public void setBookId(String bookId) {
        this.bookId = bookId;
        if (!isAutoCaching()) {
            ChapterDownloader downloader = ChapterDownloader
                    .getDownloader(bookId);
            if (downloader != null) {
                downloader.setDownloadListener(mChapterDownloadListener);
            }
        }
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    /**
     * Copies the given bookmarks into this class's own list, so later changes to the caller's list
     * are not shown; the argument must not be null. The adapter is created once and only refreshed
     * after that.
     */
    public void setBookmarks(List<Bookmark> bookmarks) {
        this.bookmarks.clear();
        this.bookmarks.addAll(bookmarks);
        if (this.bookmarkAdapter == null) {
            this.bookmarkAdapter = new BookmarkEfficientAdapter(context,
                    bookmarks);
            this.bookmarkListView.setAdapter(bookmarkAdapter);
        } else {
            this.bookmarkAdapter.notifyDataSetChanged();
        }
    }

    /**
     * A null or empty list is ignored and leaves the old catalog in place. Otherwise the list is
     * stored by reference, the groups are rebuilt around chapterId, and the button shows
     * completion if everything from that chapter onward is cached.
     */
    public void setCatalog(List<Chapter> chapters, int chapterId) {
        if (chapters == null || chapters.isEmpty()) {
            return;
        }
        this.catalogDownloadView.setVisibility(View.VISIBLE);
        showMainView();
        this.selectedChapterIndex = chapterId;
        if (this.bookName != null && this.mTitleView != null) {
            this.mTitleView.setTitle(bookName, 0, 0, false);
        }
        this.chapters = chapters;
        this.initDataWithPartData(chapters);
        this.adapter = new ExpandAdapter(this.context, this.listCatalogData);
        this.listView.setAdapter(this.adapter);

        boolean isDownloadComplete = isFollowChaptersDownComplete();
        if (isDownloadComplete) {
            updateDownloadComplete();
        }
    }

    /**
     * 设置免费章节的index.
     *
     * @param feeChapterIndex
     */
    public void setFeeChapterIndex(String feeChapterIndex) {
        // Stored as a string and handed to BookManager in read().
        mFeeChapterIndex = feeChapterIndex;
    }

    public void setOnlyViewCatalogFlag(boolean onlyViewCatalog) {
        this.mIsOnly = onlyViewCatalog;
    }

    /**
     * Only stores the index; the expanded group and child are recomputed in the next setCatalog.
     */
    public void setSelectedChapter(int selectedChapter) {
        this.selectedChapterIndex = selectedChapter;
    }

    /**
     * Refills chapters with placeholders at once. A later setCatalog replaces the list and sets
     * this size from its length.
     */
    public void setTotalChapterSize(int totalChapterSize) {
        this.totalChapterSize = totalChapterSize;
        initParam();
    }

    /**
     * Starts the enter animation only when the panel is not already visible.
     */
    public void show() {
        if (this.contentView.getVisibility() != View.VISIBLE) {
            this.contentView.startAnimation(enterAnim);
        }
    }

    @Override
    public void showDownloadErrorView() {
        // A short toast; the download button keeps its current state.
        ToastUtil.showToast("下载失败");
    }

    @Override
    public void showDownloadingView() {

    }

    /**
     * 总共的章节数
     */
    private int totalChapterSize;

    /**
     * 书籍的章节列表
     */
    List<Chapter> chapters = new ArrayList<Chapter>();


    @Override
    public void showDownloadSuccessView(Chapter listChapter) {
        // Handles each chapter the presenter delivers. With a fee chapter index of 20, chapter 19
        // goes down the free branch (20 > 20 is false) and chapter 20 goes down the paid branch
        // (21 > 20). In the paid branch a guest gets a toast and the chain stops, and a logged-in
        // user continues only when the chapter is ordered. Otherwise the next index is requested,
        // then the content is encrypted and written to the chapter path; a failed write is printed
        // but does not stop the chain.
        lastDownloadChapterIndex = listChapter.getIndex();

        if (listChapter.getIndex() + 1 > book.getFeeChapterIndex()) {
            // 未登录用户不自动购买章节
            if (!SystemInfo.isLogin()) {
                ToastUtil.showToast("免费章节下载完毕");
            } else {
                if (listChapter.isOrder()) {
                    // 购买成功，缓存章节
                    String chapterProgress = context.getString(
                            R.string.catalog_downloading_with_args,
                            lastDownloadChapterIndex, chapters.size());
                    downloadImgView.setVisibility(View.VISIBLE);
                    downloadImgView.setSelected(true);
                    updateChapterState(chapterProgress);
                    downloadChapterPresenter.download(bookId,
                            listChapter.getIndex() + 1,
                            1);

                    // 顺序下载写入本地
                    String chapterPath = String.format(
                            BookDownloadConstants.PATH_BOOK_CHAPTER, bookId,
                            listChapter.getIndex());
                    try {
                        BookDownloadHelper.writeDataToFile(
                                chapterPath,
                                AESUtil.encrypt(BookDownloadConstants.AES_KEY,
                                        listChapter.getContent()));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            // 免费章节，缓存章节
            String chapterProgress = context.getString(
                    R.string.catalog_downloading_with_args,
                    lastDownloadChapterIndex, chapters.size());
            downloadImgView.setVisibility(View.VISIBLE);
            downloadImgView.setSelected(true);
            updateChapterState(chapterProgress);
            downloadChapterPresenter.download(bookId,
                    listChapter.getIndex() + 1, 1);
            // 顺序下载写入本地
            String chapterPath = String.format(
                    BookDownloadConstants.PATH_BOOK_CHAPTER, bookId,
                    listChapter.getIndex());
            try {
                BookDownloadHelper.writeDataToFile(
                        chapterPath,
                        AESUtil.encrypt(BookDownloadConstants.AES_KEY,
                                listChapter.getContent()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 更新视图
     */
    public void updateViewWithData() {
        // Clears the flipping flag so that clicks work again. If setCatalog found the selected
        // chapter, its group is expanded, every other group up to the count derived from
        // totalChapterSize is collapsed, and the child is selected. Then the tab state and the
        // download button are refreshed.
        this.isFlipping = false;
        if (currentExpandGroupIndex != -1 && currentExpandGroupChildIndex != -1) {
            if (chapters != null && !chapters.isEmpty()) {
                listView.expandGroup(currentExpandGroupIndex);
                int currentGroupSize;
                if (totalChapterSize % PER_GROUP_COUNT == 0) {
                    currentGroupSize = totalChapterSize / PER_GROUP_COUNT;
                } else {
                    currentGroupSize = (totalChapterSize / PER_GROUP_COUNT) + 1;
                }
                // 收起其余的分组
                for (int i = 0; i < currentGroupSize; i++) {
                    if (i == currentExpandGroupIndex) {
                    } else {
                        listView.collapseGroup(i);
                    }
                }
                // 调整选中
                listView.setSelectedChild(currentExpandGroupIndex,
                        currentExpandGroupChildIndex, true);
            }
        }
        setCurrentSelectedStatus();

        boolean isDownloadComplete = isFollowChaptersDownComplete();
        if (isDownloadComplete) {
            updateDownloadComplete();
        } else {
            updateDownloadInit();
        }
    }
}
