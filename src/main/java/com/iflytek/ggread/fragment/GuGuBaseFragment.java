/*
 * Base fragment that toggles an inline loading panel and an inline error panel found in the
 * subclass's layout, and can also show a modal loading dialog. The two panels are kept mutually
 * exclusive, because showing one hides the other. A click on the error panel is forwarded to the
 * reload listener set by the subclass. Panel methods do nothing until onViewCreated has looked the
 * panels up, and also when the layout lacks them.
 */
package com.iflytek.ggread.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.iflytek.ggread.widget.GuGuLoadingDialog;
import com.iflytek.util.log.Logging;
import com.iflytek.view.GuGuOnReloadListener;
import com.mftxtxs.novel.R;

public class GuGuBaseFragment extends Fragment {

    private static final String TAG = GuGuBaseFragment.class.getSimpleName();
    private static final boolean DEBUG = false;
    protected Activity mActivity;
    /**
     * 加载中……
     */
    private ViewGroup mLoadingView;
    /**
     * 错误view
     */
    private View mLoadingErrorView;

    private GuGuLoadingDialog dialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cached here for the dialog constructor and for subclasses; it stays null for calls made
        // before onCreate.
        mActivity = getActivity();
    }

    @Override
    public void onPause() {
        super.onPause();
        Logging.d(TAG, getClass().getSimpleName() + " onPause");
    }

    @Override
    public void onResume() {
        super.onResume();
        Logging.d(TAG, getClass().getSimpleName() + " onResume");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // 加载中
        mLoadingView = (ViewGroup) view.findViewById(R.id.loading_layout);
        // Like the loading-panel lookup above, this yields null when the layout has no such id,
        // and the null checks in the panel methods rely on that.
        mLoadingErrorView = view.findViewById(R.id.error_loading);
    }

    protected void showLoadingView() {
        showLoadingView(getString(R.string.loading_common_text));
    }

    protected void showLoadingView(String text) {
        if (mLoadingView != null) {
            mLoadingView.setVisibility(View.VISIBLE);
            TextView textView = (TextView) mLoadingView.findViewById(R.id.loading_text);
            textView.setText(text);
        }
        // 加载中，隐藏错误页
        hideErrorView();
    }

    protected void hideLoadingView() {
        if (mLoadingView != null) {
            mLoadingView.setVisibility(View.GONE);
        }
    }

    protected void showErrorView() {
        // 出错页，隐藏加载中页
        hideLoadingView();
        if (mLoadingErrorView != null) {
            mLoadingErrorView.setVisibility(View.VISIBLE);
            // The listener field is read at click time, so a listener set after the error view is
            // shown still receives the click.
            mLoadingErrorView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnReloadListener != null) {
                        mOnReloadListener.onClickReload();
                    }
                }
            });
        }
    }

    protected void hideErrorView() {
        if (mLoadingErrorView != null) {
            mLoadingErrorView.setVisibility(View.GONE);
        }
    }


    GuGuOnReloadListener mOnReloadListener;

    public void setOnReloadListener(GuGuOnReloadListener onReloadListener) {
        this.mOnReloadListener = onReloadListener;
    }

    public void showLoadingDialog(String text, boolean cancelable) {
        // Each call creates a new dialog and replaces the field, so hideLoadingDialog dismisses
        // only the most recently shown one.
        dialog = new GuGuLoadingDialog(mActivity);
        dialog.update(text, cancelable);
        dialog.show();
    }

    public void showLoadingDialog(boolean cancelable) {
        showLoadingDialog(getString(R.string.loading_common_text), cancelable);
    }

    public void hideLoadingDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }

    }
}
