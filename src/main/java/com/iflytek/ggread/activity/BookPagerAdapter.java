/*
 * Holds the flat, ordered list of pages that a ViewPager shows for the chapters loaded in the
 * reading activity, and builds one page view per position on demand. Callers append or prepend
 * whole chapters and later drop them again by the same page objects, and each change calls
 * notifyDataSetChanged. The goToPage overloads find a position by text offset, by chapter and page
 * index, or by word, then move the activity's viewPager there.
 */
package com.iflytek.ggread.activity;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.iflytek.business.common.serverinterface.SystemInfo;
import com.iflytek.business.content.readtext.ReadTextPage;
import com.iflytek.business.content.readtext.ReadTextWord;
import com.iflytek.ggread.widget.read.GuGuPageView;
import com.iflytek.util.log.Logging;

import java.util.Vector;

class BookPagerAdapter extends PagerAdapter {
	
	final GuGuBookReadActivity activity;
	
	public BookPagerAdapter(GuGuBookReadActivity activity, Vector vector) {
		this.activity = activity;
		// The field is already created by its initializer, so this only makes the list start as a
		// copy of the given pages.
		pages.clear();
		pages.addAll(vector);
	}
	
	/**
	 * Expects a non-empty vector, since the log line reads its first page; the parameter shadows
	 * the field, so this.pages is the adapter's own list.
	 */
	public void addNextChapterPages(Vector<ReadTextPage> pages) {
		Logging.d(GuGuBookReadActivity.TAG, "添加第" + pages.get(0).getChapterIndex() + "章(" + pages.size() + "张)");
		this.pages.addAll(pages);
		notifyDataSetChanged();
	}
	
	public void addPreviousChapterPages(Vector<ReadTextPage> pages) {
		Logging.d(GuGuBookReadActivity.TAG, "添加第" + pages.get(0).getChapterIndex() + "章(" + pages.size() + "张)");
		this.pages.addAll(0, pages);
		notifyDataSetChanged();
		// Prepending shifts every old position up by the number of new pages; pages here is the
		// argument, so 8 new pages move the view to index 8, the page that was first before the
		// insert.
		activity.viewPager.setCurrentItem(pages.size(), false);
	}
	
	@Override
	public void destroyItem(
			ViewGroup container, int position, Object object) {
		if (object instanceof View) {
			container.removeView((View) object);
		}
	}
	
	@Override
	public int getCount() {
		return pages.size();
	}
	
	public ReadTextPage getCurrentPage() {
		return getPage(activity.viewPager.getCurrentItem());
	}
	
	public ReadTextPage getPage(int position) {
		return pages.get(position);
	}
	
	/**
	 * Sums page text counts until the offset falls inside one: with counts 500, 480 and 510,
	 * offset 700 stops at index 1 because 700 < 980.
	 */
	public void goToPage(int offset) {
		int totalTextCount = 0;
		
		int pageIndex = 0;
		for (; pageIndex < pages.size(); ++pageIndex) {
			ReadTextPage page = pages.get(pageIndex);
			totalTextCount += page.totalTextCount();
			
			if (offset < totalTextCount) {
				break;
			}
		}
		
		// 偏移超出全部页时回到第一页
		if (pageIndex >= pages.size()) {
			pageIndex = 0;
		}
		
		activity.viewPager.setCurrentItem(pageIndex, false);
	}
	
	public void goToPage(int chapterIndex, int pageIndex) {
		goToPage(chapterIndex, pageIndex, false);
	}
	
	/**
	 * Falls back to the current item when no page matches; if several pages match, the last one
	 * wins.
	 */
	public void goToPage(int chapterIndex, int pageIndex, boolean smoothScroll) {
		int position = activity.viewPager.getCurrentItem();
		
		for (int k = 0; k < pages.size(); ++k) {
			ReadTextPage page = pages.get(k);
			
			if (page.getChapterIndex() == chapterIndex) {
				if (page.getIndex() == pageIndex) {
					position = k;
				}
			}
		}
		
		activity.viewPager.setCurrentItem(position, smoothScroll);
	}
	
	/**
	 * Defaults to position 0 and keeps the last page that contains the word.
	 */
	public void goToPage(ReadTextWord word) {
		int position = 0;
		
		for (int k = 0; k < pages.size(); ++k) {
			ReadTextPage page = pages.get(k);
			
			if (page.containsWord(word)) {
				position = k;
			}
		}
		
		activity.viewPager.setCurrentItem(position, false);
	}
	
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// A new view is built on every call with the global reading configs and background, and
		// the view itself is returned as the key, which is why isViewFromObject compares by
		// identity.
		GuGuPageView pageView = new GuGuPageView(activity.context);
		pageView.setReadingConfigs(SystemInfo.readingConfigs);
		pageView.setPage(pages.get(position));
		pageView.setBackgroundResource(SystemInfo.readingConfigs.getBackImage());
		container.addView(pageView);
		return pageView;
	}
	
	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
	
	public void removePages(Vector<ReadTextPage> pages) {
		Logging.d(GuGuBookReadActivity.TAG, "移除第" + pages.get(0).getChapterIndex() + "章(" + pages.size() + "张)");
		// removeAll drops every page equal to one in the argument, wherever it sits in the list.
		this.pages.removeAll(pages);
		notifyDataSetChanged();
	}
	
	private Vector<ReadTextPage> pages = new Vector<ReadTextPage>();
}
