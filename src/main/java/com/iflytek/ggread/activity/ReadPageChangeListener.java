/*
 * Keeps the reading activity in step with the page the ViewPager selects. Each selection looks up
 * the chapter for the new position and, when one is found, counts the flip if ads are on. It
 * restarts listening if the listen view shows another chapter, refreshes the chapter title,
 * progress and bookmark, and stores the chapter and page indices as the last ones seen.
 */
package com.iflytek.ggread.activity;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.iflytek.business.content.readtext.ReadTextPage;
import com.iflytek.ggread.config.IflytekConfigs;
import com.iflytek.util.log.Logging;

class ReadPageChangeListener implements ViewPager.OnPageChangeListener {
	
	final GuGuBookReadActivity activity;
	
	ReadPageChangeListener(GuGuBookReadActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onPageScrollStateChanged(int state) {
	}
	
	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int position) {
		BookPagerAdapter adapter = (BookPagerAdapter) activity.viewPager.getAdapter();
		ReadTextPage page = adapter.getPage(position);
		activity.curChapter = activity.getChapterByPosition(position);
		
		// A position with no matching chapter leaves all activity state untouched.
		if (activity.curChapter != null) {
			if (IflytekConfigs.showAds()) {
				activity.recordFlipCount();
				
				if (activity.curChapter.getIndex() == activity.lastChapterIndex) {
					if (activity.lastPageIndex > page.getIndex()) {
					}
				} else if (activity.curChapter.getIndex() < activity.lastChapterIndex) {
				}
			}
			
			Logging.d(GuGuBookReadActivity.TAG, "当前是第" + activity.curChapter.getIndex()
					+ "章的第" + page.getIndex() + "页,viewPager:" + position);
			
			// Listening follows the reader only while the listen view is visible; the chapter
			// check avoids a restart for flips inside the same chapter.
			if (activity.bookListenView.getVisibility() == View.VISIBLE
					&& !activity.curChapter.equals(activity.bookListenView.getChapter())) {
				activity.startListenBook(false);
			}
			
			
			if (activity.curChapter != null) {
				activity.chapterNameView.setText(activity.curChapter.getName());
			}
			
			activity.setProgress();
			activity.setBookmark();
			
			// Stored only after the refreshes above, so these hold this selection's indices until
			// the next one.
			activity.lastChapterIndex = activity.curChapter.getIndex();
			activity.lastPageIndex = page.getIndex();
		}
	}
}
