/*
 * Shelf screen that hosts a GuGuBookShelfView built in code and keeps it in sync through local
 * broadcasts. The receiver is registered in onCreate and unregistered in onDestroy, so it spans
 * the whole fragment lifetime. The shelf view exists only from onViewCreated on. Of the
 * IBookShelfView callbacks, only the progress pair does anything, and it is mapped onto the base
 * class's loading panel.
 */
package com.iflytek.ggread.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.iflytek.ggread.mvp.bean.GuGuBook;
import com.iflytek.ggread.mvp.view.IBookShelfView;
import com.iflytek.ggread.net.GuGuException;
import com.iflytek.ggread.widget.GuGuBookShelfView;
import com.mftxtxs.novel.R;

import java.util.List;

import android.support.v4.content.LocalBroadcastManager;

/**
 * 书架页
 */
public class GuGuBookShelfFragment extends GuGuBaseFragment implements IBookShelfView {


    GuGuBookShelfView bookShelfView;


    public GuGuBookShelfFragment() {
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.iflytek.ggread.ACTION_DOWNLOAD_BOOK");
        intentFilter.addAction("com.iflytek.ggread.ACTION_BOOK_SHELF_ADD");
        intentFilter.addAction("com.iflytek.ggread.ACTION_DELETE_BOOK");
        // LocalBroadcastManager delivers only broadcasts sent within this app's process, so the
        // three actions must be sent through it to reach the receiver.
        LocalBroadcastManager.getInstance(mActivity).registerReceiver(this.receiver,
                intentFilter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.gugu_fragment_bookshelf, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ViewGroup viewGroup = (ViewGroup) view.findViewById(R.id.container);
        // The shelf view builds its own content view, which is inserted into the container, and
        // then requests the serial-book update info.
        bookShelfView = new GuGuBookShelfView(mActivity);
        viewGroup.addView(bookShelfView.getContentView());
        bookShelfView.getSerialBooksUpdateInfo();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (bookShelfView != null) {
            // Refreshes the shelf each time the fragment returns to the foreground, so changes
            // made on other screens appear.
            bookShelfView.updateListView(true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(mActivity).unregisterReceiver(this.receiver);
        super.onDestroy();
    }

    @Override
    public void showProgress() {
        showLoadingView();
    }

    @Override
    public void hideProgress() {
        hideLoadingView();
    }

    @Override
    public void showError(GuGuException error) {

    }

    @Override
    public void hideError() {

    }

    @Override
    public void showBooks(List<GuGuBook> books) {

    }

    @Override
    public void updateBooks(GuGuBook book) {

    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            GuGuBook book = (GuGuBook) intent.getSerializableExtra("book");
            String action = intent.getAction();
            if ("com.iflytek.ggread.ACTION_DOWNLOAD_BOOK".equals(action)) {
                // The download action carries the book in the book extra and an int setUpdate
                // extra, which is -1 when absent; both are passed to addNewBookItem with false.
                int setUpdateType = intent.getIntExtra("setUpdate", -1);
                bookShelfView.addNewBookItem(book, false, setUpdateType);
            } else if ("com.iflytek.ggread.ACTION_BOOK_SHELF_ADD".equals(action)) {
                if (bookShelfView != null) {
                    bookShelfView.updateListView(true);
                }
            } else if ("com.iflytek.ggread.ACTION_DELETE_BOOK".equals(action)) {
                // The delete action removes whatever books the shelf view currently has selected;
                // the book extra is not used for it.
                bookShelfView.deleteSelectedBooks();
            }

        }
    };

}
