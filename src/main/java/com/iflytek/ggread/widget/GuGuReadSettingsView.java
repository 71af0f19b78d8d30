/*
 * Builds the reading menu from one inflated layout and keeps its controls in step with
 * SystemInfo.readingConfigs, the shared reading state it both reads and writes. showMenuView
 * refreshes the controls from that state, then slides the top and bottom bars in; hideMenuView
 * slides them out or hides them at once. The owner pushes reading state in through
 * settingChapterButtonStatus, setBookmarkState and setChapterProgress. The background grid fills
 * later, once ReadBackgroundModel reports back.
 */
package com.iflytek.ggread.widget;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.iflytek.business.common.serverinterface.SystemInfo;
import com.iflytek.ggread.activity.GuGuBookReadActivity;
import com.iflytek.ggread.adapter.ReadBackgroundAdapter;
import com.iflytek.ggread.config.Action;
import com.iflytek.ggread.config.ReadingConfigs;
import com.iflytek.ggread.mvp.bean.ReadBackground;
import com.iflytek.ggread.mvp.model.ReadBackgroundModel;
import com.mftxtxs.novel.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 阅读页菜单：顶部返回、日间/夜间、纠错、书签，底部进度、字号、亮度、背景、目录和听书。
 * <p>
 * The reading activity adds contentView to its root on the first show. Reading actions go to the
 * activity as local broadcasts; font size and brightness go straight to processMenuEvent.
 */
public class GuGuReadSettingsView implements OnClickListener {

    /**
     * Root of the menu. Its visibility is the only record of whether the menu is shown.
     */
    public View contentView;
    private GuGuBookReadActivity activity;
    private View topBar;
    private View bottomBar;
    private View progressPanel;
    private View stylePanel;
    private TextView bookmarkView;
    private TextView nightModeView;
    private TextView prevChapterView;
    private TextView nextChapterView;
    private TextView fontSmallerView;
    private TextView fontLargerView;
    private SeekBar progressSeekBar;
    private SeekBar brightSeekBar;
    private ReadBackgroundAdapter backgroundAdapter;
    /**
     * Handed to the adapter when it is built, and later cleared and refilled in place rather than
     * replaced.
     */
    private List<ReadBackground> backgrounds = new ArrayList<ReadBackground>();
    /**
     * Set only through setBookmarkState. onClick reads it to pick the add or delete broadcast.
     */
    private boolean isBookmarked;
    /**
     * Each animation is loaded on first use and reused after that.
     */
    private Animation topEnterAnim, topExitAnim, bottomEnterAnim, bottomExitAnim;

    public GuGuReadSettingsView(GuGuBookReadActivity activity) {
        this.activity = activity;
        contentView = LayoutInflater.from(activity).inflate(R.layout.gugu_read_setting, null);
        // Starts hidden, so isShow is false until showMenuView runs.
        contentView.setVisibility(View.GONE);
        topBar = contentView.findViewById(R.id.read_setting_top_bar);
        bottomBar = contentView.findViewById(R.id.read_setting_bottom_bar);
        progressPanel = contentView.findViewById(R.id.read_setting_progress_panel);
        stylePanel = contentView.findViewById(R.id.read_setting_style_panel);
        bookmarkView = (TextView) contentView.findViewById(R.id.read_setting_bookmark);
        nightModeView = (TextView) contentView.findViewById(R.id.read_setting_night_mode);
        prevChapterView = (TextView) contentView.findViewById(R.id.read_setting_prev_chapter);
        nextChapterView = (TextView) contentView.findViewById(R.id.read_setting_next_chapter);
        fontSmallerView = (TextView) contentView.findViewById(R.id.read_setting_font_smaller);
        fontLargerView = (TextView) contentView.findViewById(R.id.read_setting_font_larger);

        contentView.findViewById(R.id.read_setting_blank).setOnClickListener(this);
        contentView.findViewById(R.id.read_setting_back).setOnClickListener(this);
        contentView.findViewById(R.id.read_setting_feedback).setOnClickListener(this);
        contentView.findViewById(R.id.read_setting_tab_catalog).setOnClickListener(this);
        contentView.findViewById(R.id.read_setting_tab_progress).setOnClickListener(this);
        contentView.findViewById(R.id.read_setting_tab_setting).setOnClickListener(this);
        contentView.findViewById(R.id.read_setting_tab_listen).setOnClickListener(this);
        bookmarkView.setOnClickListener(this);
        nightModeView.setOnClickListener(this);
        prevChapterView.setOnClickListener(this);
        nextChapterView.setOnClickListener(this);
        fontSmallerView.setOnClickListener(this);
        fontLargerView.setOnClickListener(this);

        // Dragging the chapter progress shows the tip while the finger is down and moves the
        // pager on every change the user makes. Changes from setChapterProgress send nothing.
        progressSeekBar = (SeekBar) contentView.findViewById(R.id.read_setting_progress_seekbar);
        progressSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Skips changes made in code, so setChapterProgress never moves the pager.
                if (fromUser) {
                    sendProgressBroadcast(Action.ACTION_READ_BOOK_PROGRESS_CHANGED, progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                sendProgressBroadcast(Action.ACTION_READ_BOOK_START_CHANGE_PROGRESS,
                        seekBar.getProgress());
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                sendProgressBroadcast(Action.ACTION_READ_BOOK_STOP_CHANGE_PROGRESS,
                        seekBar.getProgress());
            }
        });

        // nLight is the alpha of the black mask over the page, from 0 (brightest) to minLight, so
        // the bar shows minLight - nLight and a bar moved right makes the page brighter.
        brightSeekBar = (SeekBar) contentView.findViewById(R.id.read_setting_bright_seekbar);
        // With the saved nLight at 0, the brightest setting, showMenuView puts the bar at its
        // maximum.
        brightSeekBar.setMax(ReadingConfigs.minLight);
        brightSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // Turns the bar position back into mask alpha. A bar at 0 sends minLight, the
                    // darkest setting.
                    GuGuReadSettingsView.this.activity.processMenuEvent(
                            GuGuBookReadActivity.MENU_INDEX_CHANGE_BRIGHT,
                            ReadingConfigs.minLight - progress, 0);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        GridView backgroundGrid = (GridView) contentView.findViewById(R.id.read_setting_background_grid);
        backgroundAdapter = new ReadBackgroundAdapter(activity, backgrounds);
        backgroundGrid.setAdapter(backgroundAdapter);
        backgroundGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                changeBackground(position);
            }
        });
        // onSuccess only refills the list. The grid is redrawn in onComplete through
        // updateBackgroundSelection, which calls notifyDataSetChanged. A failure leaves the list
        // as it was.
        new ReadBackgroundModel().loadBackgrounds(new ReadBackgroundModel.OnLoadBackgroundListener() {
            @Override
            public void onSuccess(List<ReadBackground> result) {
                backgrounds.clear();
                backgrounds.addAll(result);
            }

            @Override
            public void onStart() {
            }

            @Override
            public void onComplete() {
                updateBackgroundSelection();
            }

            @Override
            public void onFailure(Exception e) {
            }
        });
    }

    final void changeBackground(int position) {
        // The position indexes backgrounds, the same list the grid shows.
        changeBackgroundType(backgrounds.get(position).getId());
    }

    /**
     * Saves the chosen background type; the activity repaints the pages on the broadcast.
     */
    final void changeBackgroundType(int type) {
        // Choosing the current type does nothing: nothing is saved and nothing is broadcast.
        // Otherwise the new value is saved before the broadcast, so receivers read the new type.
        if (SystemInfo.readingConfigs.nBackImgType != type) {
            SystemInfo.readingConfigs.setBackImageType(type);
            SystemInfo.readingConfigs.saveSettingData(activity);
            updateBackgroundSelection();
            sendBroadcast(new Intent(Action.ACTION_CHANGE_READ_BACKGROUND));
        }
    }

    /**
     * Visible from showMenuView until the exit animation of hideMenuView ends.
     */
    public boolean isShow() {
        return contentView.getVisibility() == View.VISIBLE;
    }

    /**
     * Opens on the progress panel, with the font and brightness controls matching the saved
     * settings.
     */
    public void showMenuView() {
        // Also returns while the exit animation is still running, because the menu counts as shown
        // until that animation ends.
        if (isShow()) {
            return;
        }
        // Always opens on the progress panel, whichever panel was open last time.
        showStylePanel(false);
        updateFontButtons();
        brightSeekBar.setProgress(ReadingConfigs.minLight - SystemInfo.readingConfigs.nLight);
        updateBackgroundSelection();
        // Made visible before the animations start so they can be seen.
        contentView.setVisibility(View.VISIBLE);
        if (topEnterAnim == null) {
            topEnterAnim = AnimationUtils.loadAnimation(activity, R.anim.book_player_controller_top_enter);
        }
        if (bottomEnterAnim == null) {
            bottomEnterAnim = AnimationUtils.loadAnimation(activity, R.anim.book_player_controller_bottom_enter);
        }
        topBar.clearAnimation();
        bottomBar.clearAnimation();
        topBar.startAnimation(topEnterAnim);
        bottomBar.startAnimation(bottomEnterAnim);
    }

    /**
     * @param withAnim 是否使用动画隐藏；否则立即隐藏
     */
    public void hideMenuView(boolean withAnim) {
        if (!isShow()) {
            return;
        }
        // Without animation the menu is hidden at once, and any running bar animation is cleared
        // first.
        if (!withAnim) {
            topBar.clearAnimation();
            bottomBar.clearAnimation();
            contentView.setVisibility(View.GONE);
            return;
        }
        if (topExitAnim == null) {
            topExitAnim = AnimationUtils.loadAnimation(activity, R.anim.book_player_controller_top_exit);
        }
        if (bottomExitAnim == null) {
            bottomExitAnim = AnimationUtils.loadAnimation(activity, R.anim.book_player_controller_bottom_exit);
            // The menu stays visible, and so counts as shown, until the bottom bar has left.
            bottomExitAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    contentView.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        }
        // Clearing first restarts the exit animation from its beginning.
        topBar.clearAnimation();
        bottomBar.clearAnimation();
        topBar.startAnimation(topExitAnim);
        bottomBar.startAnimation(bottomExitAnim);
    }

    /**
     * 设置上一章、下一章按钮是否可用
     */
    public void settingChapterButtonStatus(boolean hasPrevious, boolean hasNext) {
        // Buttons are dimmed and disabled rather than hidden.
        setButtonEnabled(prevChapterView, hasPrevious);
        setButtonEnabled(nextChapterView, hasNext);
    }

    /**
     * @param isBookmarked 当前页是否已有书签；决定书签按钮是添加还是删除
     */
    public void setBookmarkState(boolean isBookmarked) {
        // Only the label changes here. The broadcast is chosen later, when the button is clicked.
        this.isBookmarked = isBookmarked;
        bookmarkView.setText(isBookmarked ? R.string.read_setting_delete_bookmark
                : R.string.read_setting_add_bookmark);
    }

    /**
     * @param progress 当前章节阅读百分比，0 到 100
     */
    public void setChapterProgress(int progress) {
        progressSeekBar.setProgress(progress);
    }

    @Override
    public void onClick(View v) {
        // Reading actions are left to the activity's receivers; only the panel tabs are handled
        // entirely here.
        switch (v.getId()) {
            case R.id.read_setting_blank:
                // Asks the activity to hide the menu rather than hiding it here.
                sendBroadcast(new Intent(Action.ACTION_READ_BOOK_HIDE_SETTINGS));
                break;
            case R.id.read_setting_back:
                // Hidden at once, with no exit animation, and then the reading activity is
                // finished.
                hideMenuView(false);
                activity.finishReadingActivity();
                break;
            case R.id.read_setting_feedback:
                // The hide request goes out before the feedback request, and LocalBroadcastManager
                // delivers them in that order.
                sendBroadcast(new Intent(Action.ACTION_READ_BOOK_HIDE_SETTINGS));
                sendBroadcast(new Intent(Action.ACTION_READ_BOOK_ERROR_FEEDBACK));
                break;
            case R.id.read_setting_night_mode:
                // Night reads on the black background; day goes back to the default white one.
                changeBackgroundType(SystemInfo.readingConfigs.nBackImgType == ReadingConfigs.BACK_IMG_TYPE_BLACK
                        ? ReadingConfigs.BACK_IMG_TYPE_WHITE : ReadingConfigs.BACK_IMG_TYPE_BLACK);
                break;
            case R.id.read_setting_bookmark:
                // isBookmarked is not flipped here, so the owner must call setBookmarkState once
                // it has handled the broadcast.
                sendBroadcast(new Intent(isBookmarked ? Action.ACTION_READ_BOOK_DELETE_BOOKMARK
                        : Action.ACTION_READ_BOOK_ADD_BOOKMARK));
                break;
            case R.id.read_setting_prev_chapter:
                sendBroadcast(new Intent(Action.ACTION_READ_BOOK_PREV_CHAPTER));
                break;
            case R.id.read_setting_next_chapter:
                sendBroadcast(new Intent(Action.ACTION_READ_BOOK_NEXT_CHAPTER));
                break;
            case R.id.read_setting_font_smaller:
                // Argument 1 makes the font smaller and 2 makes it larger. updateFontButtons then
                // reads nFontHeight as processMenuEvent left it.
                activity.processMenuEvent(GuGuBookReadActivity.MENU_INDEX_CHANGE_FONT, 1, 0);
                updateFontButtons();
                break;
            case R.id.read_setting_font_larger:
                activity.processMenuEvent(GuGuBookReadActivity.MENU_INDEX_CHANGE_FONT, 2, 0);
                updateFontButtons();
                break;
            case R.id.read_setting_tab_catalog:
                // The activity hides this menu itself when it opens the catalog.
                sendBroadcast(new Intent(Action.ACTION_READ_BOOK_SHOW_CATALOG));
                break;
            case R.id.read_setting_tab_progress:
                // The progress tab always shows the progress panel.
                showStylePanel(false);
                break;
            case R.id.read_setting_tab_setting:
                // The setting tab toggles, so a second tap goes back to the progress panel.
                showStylePanel(stylePanel.getVisibility() != View.VISIBLE);
                break;
            case R.id.read_setting_tab_listen:
                // The menu is hidden first, then the player is shown and the activity starts
                // listening from the current page.
                sendBroadcast(new Intent(Action.ACTION_READ_BOOK_HIDE_SETTINGS));
                ((GuGuBookPlayerController) activity.findViewById(R.id.book_player_controller)).show(true);
                sendBroadcast(new Intent(Action.ACTION_LISTEN_BOOK_START));
                break;
            default:
                break;
        }
    }

    private void showStylePanel(boolean show) {
        // Exactly one of the two panels is visible after each call.
        stylePanel.setVisibility(show ? View.VISIBLE : View.GONE);
        progressPanel.setVisibility(show ? View.GONE : View.VISIBLE);
    }

    /**
     * The buttons are disabled at the font size limits the activity keeps to.
     */
    private void updateFontButtons() {
        // If nFontHeight equals minFontHeight, only the smaller button is disabled. If it equals
        // maxFontHeight, only the larger one is.
        int fontHeight = SystemInfo.readingConfigs.nFontHeight;
        setButtonEnabled(fontSmallerView, fontHeight > ReadingConfigs.minFontHeight);
        setButtonEnabled(fontLargerView, fontHeight < ReadingConfigs.maxFontHeight);
    }

    private void updateBackgroundSelection() {
        // Stays at -1 when no background matches, for example while the list is still empty before
        // loading finishes. The value is passed to the adapter as it is.
        int selection = -1;
        for (int i = 0; i < backgrounds.size(); i++) {
            if (backgrounds.get(i).getId() == SystemInfo.readingConfigs.nBackImgType) {
                selection = i;
                break;
            }
        }
        backgroundAdapter.setSelection(selection);
        backgroundAdapter.notifyDataSetChanged();
        // The label names the mode the button switches to: day while the black background is in
        // use, night otherwise.
        nightModeView.setText(SystemInfo.readingConfigs.nBackImgType == ReadingConfigs.BACK_IMG_TYPE_BLACK
                ? R.string.day_mode : R.string.night_mode);
    }

    private void setButtonEnabled(View view, boolean enabled) {
        view.setEnabled(enabled);
        // Disabled buttons are drawn at 40% opacity.
        view.setAlpha(enabled ? 1.0F : 0.4F);
    }

    private void sendProgressBroadcast(String action, int progress) {
        Intent intent = new Intent(action);
        // Receivers read the position under the "progress" key.
        intent.putExtra("progress", progress);
        sendBroadcast(intent);
    }

    private void sendBroadcast(Intent intent) {
        // Broadcasts stay inside the app process and are delivered on the main thread.
        LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
    }
}
