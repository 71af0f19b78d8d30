/*
 * Loads the book store channel menu through a BookStoreChannelModel created by this presenter. It
 * relays progress, the list of channel MenuNodes or an error to the view.
 */
package com.iflytek.ggread.mvp.presenter;

import com.iflytek.ggread.mvp.model.BookStoreChannelModel;
import com.iflytek.ggread.mvp.view.IBookStoreChannelsView;

import java.util.List;

import unnamed.MenuNode;

public class BookStoreChannelsPresenter {
    IBookStoreChannelsView bookStoreChannelsView;
    private BookStoreChannelModel bookStoreChannelModel;

    public BookStoreChannelsPresenter(IBookStoreChannelsView bookStoreChannelsView) {
        this.bookStoreChannelsView = bookStoreChannelsView;
        // Each presenter builds its own model, unlike the shelf presenter's shared instance.
        bookStoreChannelModel = new BookStoreChannelModel();

    }

    public void loadChannels() {
        bookStoreChannelModel.loadChannels(new BookStoreChannelModel.OnLoadBookStoreChannelsListener() {
            @Override
            public void onComplete() {
                bookStoreChannelsView.hideProgress();
            }

            @Override
            public void onFailure(Exception e) {
                // The view receives null instead of the exception, so nothing about the failure's
                // cause reaches it.
                bookStoreChannelsView.showError(null);
            }

            @Override
            public void onStart() {
                bookStoreChannelsView.showProgress();
            }

            @Override
            public void onSuccess(List<MenuNode> channels) {
                bookStoreChannelsView.showChannels(channels);
            }
        });
    }
}
