/*
 * Provides the full-screen listen-book controller view: it inflates the player layout, shows the
 * current chapter as a list of text lines with the spoken sentence and word highlighted, and lets
 * the user play or pause, change speed, pick a voice host, switch to reading or leave. It does not
 * drive speech itself; each user action becomes a LocalBroadcastManager intent (pause, resume,
 * retry, stop, change speed, change host), and the playback side reports back through public
 * methods such as onPlayerPause, onPlayerResume, showLoadingView, setProgress and
 * changeHighLightSentence. setChapter must run before the highlight methods, because it creates
 * the line adapter and stores the chapter they read. The flags isPlaying,
 * failedAfterRetryManyTimes and isPlayPauseBtnEnable together decide what a play/pause tap sends.
 * show(true) and show(false) animate the bars in and out, and the first show can start a looping
 * guide animation that, once hidden, is stored as dismissed in IflySetting.
 */
package com.iflytek.ggread.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.iflytek.business.common.serverinterface.SystemInfo;
import com.iflytek.business.content.readtext.ReadTextDefine;
import com.iflytek.business.content.readtext.ReadTextLine;
import com.iflytek.business.content.readtext.ReadTextWord;
import com.iflytek.business.content.readtext.Sentence;
import com.iflytek.business.content.tts.SpeechParameter;
import com.iflytek.business.content.tts.TTSHelper;
import com.iflytek.ggread.GuGuApp;
import com.iflytek.ggread.activity.GuGuBookReadActivity;
import com.iflytek.ggread.activity.GuGuFeedBackActivity;
import com.iflytek.ggread.adapter.CommonAdapter;
import com.iflytek.ggread.adapter.DialViewAdapter;
import com.iflytek.ggread.adapter.ViewHolder;
import com.iflytek.ggread.config.DataCollection;
import com.iflytek.ggread.config.IflytekConfigs;
import com.iflytek.ggread.dialog.UpgradeDialog;
import com.iflytek.ggread.mvp.bean.Chapter;
import com.iflytek.ggread.mvp.bean.GuGuBook;
import com.iflytek.ggread.mvp.bean.Host;
import com.iflytek.ggread.mvp.presenter.HostPresenter;
import com.iflytek.ggread.mvp.view.IHostView;
import com.iflytek.ggread.net.GuGuException;
import com.iflytek.ggread.service.ListenBookService;
import com.iflytek.ggread.widget.listen.GuGuBookLineView;
import com.iflytek.ggread.widget.listen.GuGuLyricView;
import com.iflytek.util.ToastUtil;
import com.iflytek.util.common.BitmapUtils;
import com.iflytek.util.common.IflyHelper;
import com.iflytek.util.setting.IflySetting;
import com.mftxtxs.novel.R;
import com.squareup.picasso.Picasso;

import java.util.List;

import com.squareup.picasso.Target;
import android.support.v4.content.LocalBroadcastManager;

public class GuGuBookPlayerController extends FrameLayout implements
                View.OnClickListener, IHostView
{
    /**
     * Speed steps cycled by changeSpeed and mapped to button icons by setSpeedView; values off
     * these steps leave the icon unchanged.
     */
    public static final int SPEED_40 = 40;
    public static final int SPEED_60 = 60;
    public static final int SPEED_80 = 80;
    public static final int SPEED_100 = 100;

    private static final int BACKGROUND_CHANGE_DURATION = 400;

    private static final String TAG = "BookPlayerController";

    Context mContext;

    GuGuDialView mHostSelectView;

    private ImageView mLoadingView;

    ImageView mSwitchToReadModeGuideView;

    private GuGuArcProgressBar mProgressBar;

    private ImageButton mPlayPauseBtn;

    private ImageButton mChangeSpeedBtn;

    /**
     * The controller's own idea of whether audio plays; flipped by each enabled play/pause tap and
     * overwritten by onPlayerPause, onPlayerResume and the feedback button.
     */
    private boolean isPlaying;

    /**
     * Cleared by showLoadingView and set again by hideLoadingView, so play/pause taps are ignored
     * while the loading image is shown.
     */
    private boolean isPlayPauseBtnEnable=true;

    /**
     * Set from outside through setFailedAfterRetryManyTimes; when true a play tap sends RETRY
     * instead of RESUME, and onPlayerResume clears it.
     */
    private boolean failedAfterRetryManyTimes;

    private ListView listView;

    private CommonAdapter<ReadTextLine> readTextLineAdapter;

    private GuGuLyricView lyricView;

    private TextView titleView;
    private TextView subtitleView;

    private RelativeLayout mToolBar;

    private RelativeLayout mBottomBar;

    Animation mGuideViewAnim;
    Animation mGuideViewAnim2;
    Animation mGuideViewAnim3;

    private Animation mTopExitAnim;
    private Animation mTopEnterAnim;
    private Animation mContentExitAnim;
    private Animation mContentEnterAnim;
    private Animation mBottomExitAnim;
    private Animation mBottomEnterAnim;

    /**
     * Current highlight targets, read by the list adapter's convert on each notifyDataSetChanged
     * to mark the spoken sentence and word.
     */
    Sentence sentence;
    ReadTextWord word;
    private Chapter chapter;

    public GuGuBookPlayerController(Context context)
    {
        this(context, null);
    }

    public GuGuBookPlayerController(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public GuGuBookPlayerController(Context context, AttributeSet attrs,
                                    int defStyle)
    {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Steps the speed by 20 from the TTS helper's current value and wraps past 100 back to 40, so
     * 40, 60, 80, 100 cycle; a value such as 90 becomes 110 and wraps to 40, while 50 becomes 70,
     * which setSpeedView has no icon for. The new speed is recorded for analytics and broadcast,
     * and the TTS helper's value is not set here.
     */
    private void changeSpeed()
    {
        int speed = TTSHelper.getInstance(getContext()).getSpeed();
        speed += 20;
        if (speed > SPEED_100)
        {
            speed = SPEED_40;
        }
        setSpeedView(speed);
        DataCollection.speed = "" + speed;
        Intent speedIntent = new Intent("com.iflytek.ggread.ACTION_LISTEN_BOOK_CHANGE_SPEED");
        speedIntent.putExtra("speed", speed);
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(speedIntent);
    }

    /**
     * Does nothing unless the guide is visible; otherwise stores the guide as dismissed, hides it
     * and stops the three chained animations so their end listeners, which check visibility, do
     * not restart each other.
     */
    final void hideSwitchToReadModeGuide()
    {
        if (mSwitchToReadModeGuideView.getVisibility() == View.VISIBLE)
        {
            IflySetting.getInstance().setSetting("show_switch_to_read_mode_guide", false);
            mSwitchToReadModeGuideView.setVisibility(View.GONE);
            // The three guide animations are created together in show, so checking the first one
            // covers all three.
            if (mGuideViewAnim != null)
            {
                mGuideViewAnim.cancel();
                mGuideViewAnim2.cancel();
                mGuideViewAnim3.cancel();
                mSwitchToReadModeGuideView.clearAnimation();
            }
        }
    }

    /**
     * In the layout editor only the layout is inflated; view lookup, listeners and the host
     * request are skipped, since they rely on runtime settings and services.
     */
    private void init(Context context)
    {
        mContext = context;
        LayoutInflater.from(context).inflate(R.layout.gugu_book_player, this);
        if (isInEditMode())
        {
        }
        else
        {
            initView();
            initListener();
            // The presenter delivers the host list back through the IHostView callback showHosts,
            // which fills the dial and selects the current host.
            new HostPresenter(this).loadHost();

        }
    }



    private void initListener()
    {
        mSwitchToReadModeGuideView.setOnClickListener(this);
        mChangeSpeedBtn.setOnClickListener(this);
        mPlayPauseBtn.setOnClickListener(this);
        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.btn_feedback).setOnClickListener(this);
        findViewById(R.id.switch_to_read_btn).setOnClickListener(this);
        // Host choice from the dial: a cloud-engine host with no network is refused with a toast
        // and false, a cloud host on a non-Wi-Fi connection only warns and then proceeds, and
        // every other case broadcasts the chosen host and returns true.
        mHostSelectView
                        .setOnItemClickListener(new GuGuDialView.OnItemClickListener()
                        {
                            @Override
                            public boolean onItemClick(GuGuDialView view,
                                                       int position)
                            {
                                Host host = (Host) mHostSelectView.getAdapter()
                                                .getItem(position);
                                if (!IflyHelper.isConnectNetwork(mContext)
                                                && "cloud".equals(host
                                                    .getEngineType()))
                                {
                                    ToastUtil
                                                    .showToast(mContext
                                                                    .getString(R.string.tip_online_host_no_network,
                                                                                    host.getName()),
                                                                    1000);
                                    return false;
                                }
                                if (IflyHelper.isConnectNetwork(mContext)
                                                && !IflyHelper.isWifiConnect(mContext)
                                                && "cloud".equals(host
                                                    .getEngineType()))
                                {
                                    ToastUtil.showToast(R.string.tip_listen_book_online_host,
                                                    1000);
                                }
                                // Despite the variable name this intent carries the host change,
                                // not a speed.
                                Intent setSpeed = new Intent(
                                                "com.iflytek.ggread.ACTION_LISTEN_BOOK_CHANGE_HOST");
                                setSpeed.putExtra("host", host);
                                LocalBroadcastManager.getInstance(mContext).sendBroadcast(setSpeed);
                                return true;
                            }
                        });
    }

    private void initView()
    {
        mToolBar = (RelativeLayout) findViewById(R.id.toolbar);
        mBottomBar = (RelativeLayout) findViewById(R.id.bottomBar);
        titleView = (TextView) mToolBar.findViewById(R.id.title);
        subtitleView = (TextView) mToolBar.findViewById(R.id.subtitle);
        lyricView = (GuGuLyricView) findViewById(R.id.lyric_view);
        lyricView.setReadingConfigs(SystemInfo.readingConfigs);
        listView = (ListView) findViewById(R.id.list);
        mChangeSpeedBtn = (ImageButton) findViewById(R.id.change_play_speed_btn);
        mPlayPauseBtn = (ImageButton) findViewById(R.id.play_pause_btn);
        mHostSelectView = (GuGuDialView) findViewById(R.id.dialView);
        mProgressBar = (GuGuArcProgressBar) findViewById(R.id.progressBar);
        mLoadingView = (ImageView) findViewById(R.id.player_loading);
        mSwitchToReadModeGuideView = (ImageView) findViewById(R.id.switch_to_read_mode_guide);

        // Skipped in the layout editor because IflySetting and the drawable layer are
        // runtime-only.
        if (isInEditMode())
        {
        }
        else
        {
            // The guide stays visible by default and is hidden here only once it has been
            // dismissed earlier.
            if (!IflySetting.getInstance().getSetting(
                            "show_switch_to_read_mode_guide",
                            true)) {
                mSwitchToReadModeGuideView.setVisibility(View.GONE);

            }
            setBackgroundResource(R.drawable.bg_listen_book_default_layer);
        }
    }

    /**
     * Loads the book cover with Picasso, skipping the memory cache, and hands a loaded bitmap to
     * setBlurBackground; a null URL or a failed load keeps the default background set in initView.
     */
    private void prepareBackground()
    {
        String bitmapURL = mBook.getCoverURL();
        if (bitmapURL != null) {
            Picasso.with(mContext)
                            .load(bitmapURL)
                            .skipMemoryCache()
                            .into(new Target()
                            {
                                @Override
                                public void onBitmapFailed(Drawable drawable)
                                {
                                }

                                @Override
                                public void onPrepareLoad(Drawable drawable)
                                {
                                }

                                @Override
                                public void onBitmapLoaded(final Bitmap bitmap,
                                                           Picasso.LoadedFrom from)
                                {
                                    if (bitmap != null)
                                    {
                                        setBlurBackground(bitmap);

                                    }
                                }
                            });
        }
    }

    /**
     * The blurred bitmap comes back through onFinish and becomes the bottom layer, with the
     * overlay drawable on top; setBackground exists from API 16, so older versions use
     * setBackgroundDrawable.
     */
    final void setBlurBackground(Bitmap blurBitmap)
    {
        BitmapUtils.blur(blurBitmap, new BitmapUtils.BlurListener()
        {
            @Override
            public void onFinish(Bitmap bitmap)
            {
                BitmapDrawable drawable = new BitmapDrawable(mContext.getResources(), bitmap);
                Drawable overlay = getResources().getDrawable(R.drawable.bg_listen_book_layer);
                LayerDrawable layerDrawable = new LayerDrawable(new Drawable[]
                                { drawable, overlay });

                if (Build.VERSION.SDK_INT >= 16)
                {
                    setBackground(layerDrawable);
                }
                else
                {
                    setBackgroundDrawable(layerDrawable);
                }
            }
        });
    }

    /**
     * Maps the four speed steps to icons; any other speed keeps the current icon.
     */
    private void setSpeedView(int speed)
    {
        switch (speed)
        {
            case SPEED_40:
                mChangeSpeedBtn.setImageResource(R.drawable.gugu_btn_speed_level0_5);
                break;
            case SPEED_60:
                mChangeSpeedBtn.setImageResource(R.drawable.gugu_btn_speed_level1);
                break;
            case SPEED_80:
                mChangeSpeedBtn.setImageResource(R.drawable.gugu_btn_speed_level1_5);
                break;
            case SPEED_100:
                mChangeSpeedBtn.setImageResource(R.drawable.gugu_btn_speed_level2);
                break;
            default:
                break;
        }
    }

    /**
     * 关闭语音播放
     */
    private void stopListenBook()
    {
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(
                        new Intent("com.iflytek.ggread.ACTION_LISTEN_BOOK_STOP"));
    }

    // 内部调用的控制接口
    public interface BookPlayer
    {

        public boolean isPlaying();

        public void start();

        public int pause();

        public int stop();

        public void setSpeed(int speed);

        public int getSpeed();

        public void setHost(Host host);

        public Host getHost();
    }

    /**
     * Highlights a sentence and moves the list to the line holding its first word; setChapter must
     * have run first and the sentence needs at least one word. The index is found by matching
     * pageIndex and lineIndex against chapter.getAllLines(); if no line matches, index ends equal
     * to the line count.
     */
    public void changeHighLightSentence(Sentence sentence,boolean smooth){
        ReadTextWord readTextWord = sentence.getWords().get(0);
        this.sentence = sentence;
        readTextLineAdapter.notifyDataSetChanged();
        int index = 0;
        for(ReadTextLine line : this.chapter.getAllLines()){
            if (line.pageIndex == readTextWord.pageIndex && line.index == readTextWord.lineIndex){
                break;
            }
            index ++;
        }
        // Smooth mode adds half the visible row span to the target: with rows 10 to 20 visible and
        // the line at index 30, it scrolls to 30 + (20 - 10) / 2 = 35. Non-smooth mode jumps so
        // the line itself is the first visible row.
        if(smooth){
            int bottom = listView.getFirstVisiblePosition();
            int top = listView.getLastVisiblePosition();
            listView.smoothScrollToPosition(((top-bottom)/2)+index);
        }else{
            listView.setSelection(index);
        }

    }

    /**
     * Only the word changes; the list is redrawn so convert passes the new word to each row,
     * without scrolling.
     */
    public void changeHighLightWord(ReadTextWord readTextWord){
        this.word = readTextWord;
        readTextLineAdapter.notifyDataSetChanged();
    }

    public Chapter getChapter() {
        return chapter;
    }

    @Override
    public void hideError()
    {
    }

    /**
     * Re-enables play/pause taps, undoing showLoadingView.
     */
    public void hideLoadingView()
    {
        isPlayPauseBtnEnable = true;
        mLoadingView.setVisibility(View.GONE);
    }

    /**
     * Moves the dial selection to every item equal to the given host, so the last match wins and
     * no match leaves the selection as it was. It sends no broadcast, unlike a tap on the dial.
     */
    public void onChangeHost(Host host)
    {
        ListAdapter adapter = mHostSelectView
                        .getAdapter();
        for (int i = 0; i < adapter.getCount(); i++)
        {
            Host holdHost = (Host) adapter.getItem(i);
            if (holdHost.equals(host))
            {
                mHostSelectView.setSelectedPosition(i);
            }
        }
        // Only the dial's own adapter type is told to redraw its selection.
        if (adapter instanceof DialViewAdapter)
        {
            ((DialViewAdapter) adapter).notifyDataSetChanged();
        }

    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.change_play_speed_btn:
                changeSpeed();
                break;
            // Taps during loading are ignored entirely, and isPlaying is not flipped.
            case R.id.play_pause_btn:
                if (isPlayPauseBtnEnable) {
                    // Pause: ends the listening-time measure, shows the play icon and asks the
                    // service to pause.
                    if (isPlaying)
                    {
                        DataCollection.collectEnd("EVENT_BOOK_AUDIO_TIME_AVERAGE_LENGTH");
                        mPlayPauseBtn.setImageResource(R.drawable.gugu_btn_play);
                        LocalBroadcastManager.getInstance(mContext)
                                .sendBroadcast(
                                        new Intent(
                                                "com.iflytek.ggread.ACTION_LISTEN_BOOK_PAUSE"));
                    }
                    else
                    {

                        // Play: starts the listening-time measure, then sends RETRY if playback
                        // failed after retries or RESUME otherwise; when downloadSwitch[2] is on,
                        // a chapter past the limit shows the download dialog instead.
                        DataCollection.collectBegin("EVENT_BOOK_AUDIO_TIME_AVERAGE_LENGTH");
                        try {
                            if (IflytekConfigs.downloadSwitch[2]) {
                                // With read_chapter 30, chapter index 29 gives 30 > 30 and plays
                                // on, while index 30 gives 31 > 30 and opens the dialog; this only
                                // applies while isTTsChapterEnd is set.
                                if (IflytekConfigs.isTTsChapterEnd && GuGuApp.getChapter() != null && GuGuApp.getChapter().getIndex() + 1 > IflytekConfigs.read_chapter) {
                                    UpgradeDialog.showDownLoadDialog((GuGuBookReadActivity) mContext,
                                            "提示", IflytekConfigs.UP_30_CONTENT,
                                            IflytekConfigs.CANCLE_TEXT, 1, 1, 2);
                                } else {
                                    // This branch sends the broadcast without swapping to the
                                    // pause icon; onPlayerResume sets that icon when it is called.
                                    if (failedAfterRetryManyTimes) {
                                        Intent retry = new Intent(
                                                "com.iflytek.ggread.ACTION_LISTEN_BOOK_RETRY");
                                        LocalBroadcastManager.getInstance(mContext).sendBroadcast(retry);
                                    } else {
                                        LocalBroadcastManager.getInstance(mContext)
                                                .sendBroadcast(
                                                        new Intent(
                                                                "com.iflytek.ggread.ACTION_LISTEN_BOOK_RESUME"));
                                    }
                                }
                            } else {
                                mPlayPauseBtn.setImageResource(R.drawable.gugu_btn_pause);

                                if (failedAfterRetryManyTimes) {
                                    Intent retry = new Intent(
                                            "com.iflytek.ggread.ACTION_LISTEN_BOOK_RETRY");
                                    LocalBroadcastManager.getInstance(mContext).sendBroadcast(retry);
                                } else {
                                    LocalBroadcastManager.getInstance(mContext)
                                            .sendBroadcast(
                                                    new Intent(
                                                            "com.iflytek.ggread.ACTION_LISTEN_BOOK_RESUME"));
                                }
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                            mPlayPauseBtn.setImageResource(R.drawable.gugu_btn_pause);

                            if (failedAfterRetryManyTimes) {
                                Intent retry = new Intent(
                                        "com.iflytek.ggread.ACTION_LISTEN_BOOK_RETRY");
                                LocalBroadcastManager.getInstance(mContext).sendBroadcast(retry);
                            } else {
                                LocalBroadcastManager.getInstance(mContext)
                                        .sendBroadcast(
                                                new Intent(
                                                        "com.iflytek.ggread.ACTION_LISTEN_BOOK_RESUME"));
                            }
                        }
                    }
                    // Flipped on every enabled tap, whichever broadcast or dialog the branches
                    // above produced.
                    isPlaying = !isPlaying;
                }
                break;
            // Stops the listen service and closes the screen; mContext must be an Activity.
            case R.id.btn_back:
                ListenBookService.stop(mContext);
                ((Activity) mContext).finish();

                break;
            // Pauses playback before opening feedback and marks the controller as not playing, so
            // the next play tap sends resume.
            case R.id.btn_feedback:
                mPlayPauseBtn.setImageResource(R.drawable.gugu_btn_play);
                LocalBroadcastManager.getInstance(mContext)
                        .sendBroadcast(
                                new Intent(
                                        "com.iflytek.ggread.ACTION_LISTEN_BOOK_PAUSE"));
                isPlaying = false;
                mPlayPauseBtn.setImageResource(R.drawable.gugu_btn_play);
                GuGuFeedBackActivity.start(mContext, mContext.getString(R.string.feedback_listen_book));
                break;
            // Clears the chapter-end flag so the play gate no longer applies, records analytics
            // with any failure caught, then hides the guide and asks the service to stop
            // listening.
            case R.id.switch_to_read_btn:
                IflytekConfigs.isTTsChapterEnd = false;
               try{
                   DataCollection.collectWords();
                   DataCollection.collectClickEvent(
                           "PAGE_BOOK_ALL_USER_NUM",
                           DataCollection.bookId);
               }catch (Exception e){
                   e.printStackTrace();
               }

                hideSwitchToReadModeGuide();
                stopListenBook();

                break;
            case R.id.switch_to_read_mode_guide:
                hideSwitchToReadModeGuide();
                break;
        }
    }

    /**
     * Playback-side callback: syncs the flag and icon after a pause that may not have come from
     * this view.
     */
    public void onPlayerPause()
    {
        isPlaying = false;
        mPlayPauseBtn.setImageResource(R.drawable.gugu_btn_play);
    }

    /**
     * Playback-side callback; a successful resume also clears the retry state so later taps send
     * RESUME.
     */
    public void onPlayerResume()
    {
        isPlaying = true;
        failedAfterRetryManyTimes = false;
        mPlayPauseBtn.setImageResource(R.drawable.gugu_btn_pause);
    }

    private GuGuBook mBook;

    /**
     * Null and the same book are ignored, so the title and the cover download only happen when the
     * book changes.
     */
    public void setBook(GuGuBook book)
    {
        if (book != null && !book.equals(mBook))
        {
            mBook = book;
            titleView.setText(book.getContentName());
            prepareBackground();
        }
    }

    /**
     * Stores the chapter and rebuilds the line adapter; chapter must not be null. Each call
     * replaces the adapter, so the list resets to the new chapter's lines.
     */
    public void setChapter(Chapter chapter)
    {
        this.chapter = chapter;

        lyricView.setChapter(chapter);
        subtitleView.setText(chapter.getName());
        readTextLineAdapter = new CommonAdapter<ReadTextLine>(mContext, chapter.getAllLines(), R.layout.item_list_book_listen_lyric) {
            @Override
            public void convert(ViewHolder helper, ReadTextLine item, int position) {
                GuGuBookLineView textView = helper.getView(R.id.text);
                textView.setReadingConfigs(SystemInfo.readingConfigs);
                textView.setLine(item);
                textView.setSentence(sentence,word);
                AbsListView.LayoutParams layoutParams = (AbsListView.LayoutParams) textView.getLayoutParams();
                if (item==null||item.isBlank()){
                    layoutParams.height = ReadTextDefine.VIEW_LINE_MARGIN;
                }else {
                    layoutParams.height = ReadTextDefine.VIEW_LINE_MARGIN+ReadTextDefine.VIEW_FONT_HEIGHT;
                }
                textView.setLayoutParams(layoutParams);
            }
        };
        listView.setAdapter(readTextLineAdapter);

    }


    public void setFailedAfterRetryManyTimes(boolean failedAfterRetryManyTimes)
    {
        this.failedAfterRetryManyTimes = failedAfterRetryManyTimes;
    }

    public void setProgress(int progress)
    {
        mProgressBar.setProgress(progress);
    }

    /**
     * Does nothing when the view is already in the requested state, so repeated calls do not
     * restart the animations. Animations are loaded lazily once and reused.
     */
    public void show(boolean bShow)
    {
        if (bShow)
        {
            if (getVisibility() != View.VISIBLE)
            {

                setVisibility(View.VISIBLE);

                SpeechParameter speechParameter = TTSHelper.getInstance(mContext).getSp();

                // With no network and a cloud engine, the dial is moved to a local host so the
                // selection shows an engine that can run offline; no change-host broadcast is
                // sent.
                if (!IflyHelper.isConnectNetwork(mContext) && "cloud".equals(speechParameter.getEngineType())) {
                    onChangeHost(new Host(mContext.getString(R.string.host_bingbing), "ic_host_bingbing", "local", "xiaoyan"));
                }

                if (mTopEnterAnim == null)
                {
                    mTopEnterAnim = AnimationUtils.loadAnimation(mContext, R.anim.book_player_controller_top_enter);
                }

                if (mContentEnterAnim == null)
                {
                    mContentEnterAnim = AnimationUtils.loadAnimation(mContext, R.anim.book_player_controller_content_enter);
                }

                if (mBottomEnterAnim == null)
                {
                    mBottomEnterAnim = AnimationUtils.loadAnimation(mContext, R.anim.book_player_controller_bottom_enter);
                }

                // Any running animation is cleared first so an interrupted exit cannot finish and
                // hide the view after it was shown again.
                mToolBar.clearAnimation();
                listView.clearAnimation();
                mBottomBar.clearAnimation();
                mToolBar.startAnimation(mTopEnterAnim);
                listView.startAnimation(mContentEnterAnim);
                mBottomBar.startAnimation(mBottomEnterAnim);
                boolean showGuide = IflySetting.getInstance().getSetting("show_switch_to_read_mode_guide", true);
                // The guide chain is built and started only once per controller, while the stored
                // setting still asks for it; later shows do not restart it.
                if (mGuideViewAnim == null && showGuide) {
                    mGuideViewAnim = AnimationUtils.loadAnimation(mContext, R.anim.book_player_to_read_guide);
                    mGuideViewAnim2 = AnimationUtils.loadAnimation(mContext, R.anim.book_player_to_read_guide_2);
                    mGuideViewAnim3 = AnimationUtils.loadAnimation(mContext, R.anim.book_player_to_read_guide_3);

                    mGuideViewAnim.setAnimationListener(new Animation.AnimationListener() {
                        private int mCount;

                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // Chains the first and second animations: the first runs five times in
                            // all, with the second after each of the first four, so after 0, 1, 2,
                            // 3 the count reaches 4 and the fifth end starts the third animation.
                            // Each step checks visibility, so hiding the guide breaks the chain.
                            if (mCount < 4) {
                                mCount++;
                                if (mSwitchToReadModeGuideView.getVisibility() == View.VISIBLE) {
                                    mSwitchToReadModeGuideView.startAnimation(mGuideViewAnim2);
                                }
                            } else {

                                if (mSwitchToReadModeGuideView.getVisibility() == View.VISIBLE) {
                                    mSwitchToReadModeGuideView.startAnimation(mGuideViewAnim3);
                                }
                            }
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });

                    mGuideViewAnim2.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {

                            if (mSwitchToReadModeGuideView.getVisibility() == View.VISIBLE) {
                                mSwitchToReadModeGuideView.startAnimation(mGuideViewAnim);
                            }
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });

                    mGuideViewAnim3.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // The last animation ends by dismissing the guide for good.
                            hideSwitchToReadModeGuide();
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    mSwitchToReadModeGuideView.startAnimation(mGuideViewAnim);
                }
            }
        }
        else
        {
            // Hiding: the top and bottom bars slide out, and the view only becomes GONE when the
            // bottom animation ends.
            if (getVisibility() == View.VISIBLE)
            {

                if (mTopExitAnim == null)
                {
                    mTopExitAnim = AnimationUtils.loadAnimation(mContext, R.anim.book_player_controller_top_exit);
                }

                if (mContentExitAnim == null)
                {
                    mContentExitAnim = AnimationUtils.loadAnimation(mContext, R.anim.book_player_controller_content_exit);
                }

                if (mBottomExitAnim == null)
                {
                    mBottomExitAnim = AnimationUtils.loadAnimation(mContext, R.anim.book_player_controller_bottom_exit);
                    // The listener is attached once, when the animation is first loaded, and on
                    // its end also switches the Activity to full screen; mContext must be an
                    // Activity.
                    mBottomExitAnim.setAnimationListener(new Animation.AnimationListener()
                    {
                        @Override
                        public void onAnimationStart(Animation animation)
                        {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation)
                        {
                            // 滑入底部后才设置setVisibility，以达到动画效果
                            setVisibility(View.GONE);
                            SystemInfo.changeFullScreenState((Activity) mContext, true);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation)
                        {
                        }
                    });
                }

                mToolBar.clearAnimation();
                mBottomBar.clearAnimation();
                mToolBar.startAnimation(mTopExitAnim);
                mBottomBar.startAnimation(mBottomExitAnim);
            }
        }
    }

    @Override
    public void showError(GuGuException e)
    {

    }

    /**
     * Fills the dial with the loaded hosts and selects every entry equal to the TTS helper's
     * current host, recording its name for analytics; the speed icon and recorded speed are synced
     * as well.
     */
    @Override
    public void showHosts(List<Host> hosts)
    {
        if (isInEditMode())
        {

        }
        else
        {
            mHostSelectView.setAdapter(new DialViewAdapter(mContext, hosts));
            TTSHelper ttsHelper = TTSHelper.getInstance(mContext);
            Host host = ttsHelper.getHost();
            int speed = ttsHelper.getSpeed();
            for (int i = 0; i < mHostSelectView.getAdapter().getCount(); i++)
            {
                Host holdHost = (Host) mHostSelectView.getAdapter().getItem(i);
                if (holdHost.equals(host))
                {
                    mHostSelectView.setSelectedPosition(i);
                    DataCollection.hostMsg = "" + holdHost.getName();
                }
            }
            setSpeedView(speed);
            DataCollection.speed = "" + speed;
        }
    }

    /**
     * Disables play/pause taps until hideLoadingView runs.
     */
    public void showLoadingView()
    {

        isPlayPauseBtnEnable = false;
        mLoadingView.setVisibility(View.VISIBLE);
    }

    @Override
    public void showProgress()
    {
    }

    @Override
    public void hideProgress()
    {
    }
}
