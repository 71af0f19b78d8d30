/*
 * Handles the result of loading one chapter for the reading activity. onStart and onFinish bracket
 * each request by showing loading views and setting isLoadingChapter. On success, an unbought
 * chapter leads to login or ordering, while a bought one either builds the page adapter on first
 * load or is added before or after the loaded chapters, which are capped at five. The pager then
 * moves to the pending chapter. On failure the error view and a toast are shown.
 */
package com.iflytek.ggread.activity;

import android.app.Activity;

import com.iflytek.business.common.serverinterface.SystemInfo;
import com.iflytek.ggread.config.DataCollection;
import com.iflytek.ggread.mvp.bean.Chapter;
import com.iflytek.ggread.net.ActionCallback;
import com.iflytek.ggread.net.GuGuException;
import com.iflytek.util.ToastUtil;
import com.iflytek.util.log.Logging;
import com.mftxtxs.novel.R;

class ChapterLoadCallback extends ActionCallback<Chapter> {
	
	final GuGuBookReadActivity activity;
	
	ChapterLoadCallback(GuGuBookReadActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onFailure(GuGuException e) {
		Logging.d(GuGuBookReadActivity.TAG, e.toString());
		
		// 显示网络错误
		activity.showErrorView();
		// 提示网络错误
		ToastUtil.showToast(R.string.net_err);
	}
	
	@Override
	public void onResponse(Chapter chapter) {
		if (DataCollection.onlineDownload) {
			DataCollection.collectDownLoadChapter(activity.bookId, "1", "1");
		}
		
		// Nothing after the download report runs once the activity is destroyed.
		if (!activity.isDestroyed()) {
			if (!chapter.isOrder()) {
				if (!SystemInfo.isLogin()) {
					// Opens login with request code 1; the chapter itself is not shown in this
					// branch.
					GuGuLoginActivity.startForResult((Activity) activity.context, 1);
					
					ToastUtil.showToast(R.string.catalog_login_first);
				} else {
					activity.getOrderTypeList(chapter);
				}
			} else {
				// Set before the adapter is built, because the first-load branch reads the name
				// and pages from curChapter.
				activity.curChapter = chapter;
				
				// A null adapter means the first chapter of this session, so the chapter list and
				// pager are rebuilt from this chapter alone.
				if (activity.adapter == null) {
					activity.chapters.clear();
					activity.chapters.add(chapter);
					
					activity.chapterNameView.setText(activity.curChapter.getName());
					
					activity.adapter = new BookPagerAdapter(activity, activity.curChapter.getPages());
					activity.viewPager.setAdapter(activity.adapter);
					activity.viewPager.setCurrentItem(0, false);
					
					activity.setProgress();
					activity.setBookmark();
					// Only a positive saved offset jumps; offset 0 stays on the first page.
					if (activity.bookmarkOffset > 0) {
						activity.adapter.goToPage(activity.curChapter.getIndex(),
								activity.getPageIndexByOffset(activity.curChapter, activity.bookmarkOffset));
					}
				} else {
					if (activity.loadNextOrPrevious == 1) {// 为前一个章节
						activity.adapter.addPreviousChapterPages(chapter.getPages());
						
						// The cap is checked before the add, so the list goes from 5 back to 5;
						// the dropped chapter is the last one, whose pages lie after the prepended
						// ones, so positions need no correction.
						if (activity.chapters.size() == 5) {
							Chapter chapterRomove = activity.chapters.remove(activity.chapters.size() - 1);
							activity.adapter.removePages(chapterRomove.getPages());
						}
						
						activity.chapters.add(0, chapter);
					} else if (activity.loadNextOrPrevious == 0){// 否则为后一个章节
						activity.adapter.addNextChapterPages(chapter.getPages());
						
						// Dropping the first chapter shifts all positions down, hence the
						// correction below: current item 40 with a removed 12-page chapter becomes
						// 28.
						if (activity.chapters.size() == 5) {
							Chapter chapterRemove = activity.chapters.remove(0);
							activity.adapter.removePages(chapterRemove.getPages());
							
							activity.chapters.add(chapter);
							
							activity.viewPager.setCurrentItem(
									activity.viewPager.getCurrentItem() - chapterRemove.getPages().size(), false);
						} else {
							activity.chapters.add(chapter);
						}
					}
				}
				
				// Runs after first loads too: value 0 lands on the pending chapter's first page
				// and 1 on its last page, both with smooth scrolling; other values keep the
				// position set above.
				if (activity.loadNextOrPrevious == 0) {
					activity.adapter.goToPage(activity.pendingChapterIndex, 0, true);
				} else if (activity.loadNextOrPrevious == 1) {
					activity.adapter.goToPage(activity.pendingChapterIndex,
							chapter.getPages().size() - 1, true);
				}
				
				if (activity.isListenWhenOpen) {// 开屏直接听书
					activity.startListenBook(true);
				} else {
					// 全屏显示
					SystemInfo.changeFullScreenState(activity, true);
				}
			}
		}
	}
	
	@Override
	public void onStart() {
		super.onStart();
		activity.showLoadingView();
		activity.bookCatalogView.showLoadingView();
		
		activity.isLoadingChapter = true;
	}
	
	@Override
	public void onFinish() {
		super.onFinish();
		
		activity.hideLoadingView();
		activity.bookCatalogView.hideLoadingView();
		
		activity.isLoadingChapter = false;
	}
}
