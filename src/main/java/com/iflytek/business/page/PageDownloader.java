package com.iflytek.business.page;

import android.content.Context;

import com.iflytek.business.common.Result;
import com.iflytek.business.common.serverinterface.InterfaceRequest;
import com.iflytek.business.common.serverinterface.ServerInterface;
import com.iflytek.business.interfaces.HttpRequestDelegate;
import com.iflytek.ggread.GuGuApp;
import com.iflytek.ggread.config.ConstantConfigs;
import com.iflytek.ggread.net.NetworkDelegate.NetworkState;
import com.iflytek.pay.interfaces.IObserver;
import com.iflytek.util.handler.Dispatch;

import org.apache.http.Header;

public class PageDownloader {
    protected static final String TAG = PageDownloader.class.getSimpleName();
    private static PageDownloader mInstance;
    String mPageFile;
    /**
     * The base call runs first and copies any reply body into mResult; this handler then sets
     * mResult's state, so observers get the same shared Result object on every reply.
     */
    HttpRequestDelegate mPageDownloader = new HttpRequestDelegate() {
        @Override
        public void interfaceNotify(com.iflytek.business.common.serverinterface.ServerInterface server, NetworkState state, int cookie, int status, byte[] data,
                int dataLen, String tag, Header[] headers) {
            super.interfaceNotify(server, state, cookie, status, data, dataLen, tag, headers);
            //请求出错
            if(state == NetworkState.ERROR){
                if(null != mRequestObserver){
                    Dispatch.getInstance().postDelayedByUIThread(new Runnable() {
                        @Override
                        public void run() {
                            mRequestObserver.onError(4098);
                        }
                    }, 0);
                }
            } 
            //请求成功后请求返回
            else if (state == NetworkState.COMPLETE) {
                if (tag!=null) {
                    mPageFile = "file://"+tag;
                    mResult.setState(Result.STATUS_SUCCESS);
                } else {
                    mResult.setState(Result.STATUS_FAILED);
                }
                // 请求完成
                if(null != mRequestObserver){
                    Dispatch.getInstance().postDelayedByUIThread(new Runnable() {
                        @Override
                        public void run() {
                            mRequestObserver.onResult(mResult);
                        }
                    }, 0);
                }
            } 
            // 请求出错
            else {
                if(null != mRequestObserver){
                    Dispatch.getInstance().postDelayedByUIThread(new Runnable() {
                        @Override
                        public void run() {
                            mRequestObserver.onError(4098);
                        }
                    }, 0);
                }
            }
        };
    };
    Context mContext;

    private PageDownloader() {
        mContext = GuGuApp.getApp();
    }

    public static PageDownloader getInstance() {
        if (mInstance == null) {
            mInstance = new PageDownloader();
        }
        return mInstance;
    }

    public void downloadWebPage(IObserver observer, final String url) {
        mPageDownloader.setObserver(observer);
        if (observer != null) {
            observer.onStart();
        }
        // Made on the caller's thread: the server interface and its network build Handlers, which
        // need a Looper that the executor's threads lack.
        final ServerInterface server = mPageDownloader.getServerInterface(mContext);
        Dispatch.getInstance().postRunnableByExecutors(new Runnable() {

            @Override
            public void run() {
                mPageFile = null;
                // Saves into ConstantConfigs.pageCachePath with a .cache suffix; the outcome
                // arrives through mPageDownloader.interfaceNotify.
                InterfaceRequest.pluginDownloadFile(server, mPageDownloader, 0, url, null, ConstantConfigs.pageCachePath, ".cache", true, false, false);
            }
        }, 50);
    }

    public String getPageFile() {
        return mPageFile;
    }

    /**
     * Lets callers replace or clear the URI that getPageFile returns.
     */
    public void setPageFile(String mPageFile) {
        this.mPageFile = mPageFile;
    }
}
