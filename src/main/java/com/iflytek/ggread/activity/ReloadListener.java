/*
 * On the reload action, requests the book info and the catalog again for the same book id and
 * source.
 */
package com.iflytek.ggread.activity;

import com.iflytek.view.GuGuOnReloadListener;

class ReloadListener implements GuGuOnReloadListener {
	
	final GuGuBookReadActivity activity;
	
	ReloadListener(GuGuBookReadActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClickReload() {
		activity.loadBookInfo(activity.bookId, activity.bookSource);
		
		activity.bookCatalogPresenter.load(activity.bookId);
	}
}
