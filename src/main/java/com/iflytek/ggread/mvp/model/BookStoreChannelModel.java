/*
 * Fetches the book store's channel list through RegHelper and reports progress to a listener, with
 * every callback posted to the UI thread. loadChannels first posts onStart and then starts the
 * request. When the delegate is notified, it parses the response into MenuNode items and posts
 * onSuccess or onFailure, then onComplete in either case. The listener may be null; the request
 * still runs but nothing is reported.
 */
package com.iflytek.ggread.mvp.model;

import com.iflytek.business.common.serverinterface.RegHelper;
import com.iflytek.ggread.GuGuApp;
import com.iflytek.ggread.net.OnLoadListener;
import com.iflytek.util.handler.Dispatch;
import com.obvelia.ObveLiaCommonProcess;

import java.util.List;

import org.json.JSONObject;

import unnamed.MenuNode;

public class BookStoreChannelModel {
    public void loadChannels(final OnLoadBookStoreChannelsListener listener) {
        // Posted instead of called directly so that onStart, like each later callback, runs on the
        // UI thread.
        Dispatch.getInstance().postDelayedByUIThread(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onStart();
                }
            }
        }, 0);

        RegHelper regHelper = new RegHelper(GuGuApp.getApp(), new RegHelper.RegDelegate() {
            @Override
            public void onNotify(int errCode, String result) {
                // An errCode of 0 means the request succeeded; any other value goes straight to
                // onFailure without parsing.
                if (errCode == 0) {
                    try {
                        JSONObject jObj = new JSONObject(result);
                        final List<MenuNode> list = ObveLiaCommonProcess.loadChannels(jObj);
                        if (listener != null) {
                            Dispatch.getInstance().postDelayedByUIThread(new Runnable() {
                                @Override
                                public void run() {
                                    listener.onSuccess(list);
                                }
                            }, 0);
                        }
                    } catch (Exception e) {
                        // Both JSON parsing errors and failures inside
                        // ObveLiaCommonProcess.loadChannels end up here, and the failure is
                        // reported with null instead of any detail.
                        e.printStackTrace();
                        Dispatch.getInstance().postDelayedByUIThread(new Runnable() {
                            @Override
                            public void run() {
                                if (listener != null) {
                                    listener.onFailure(null);
                                }
                            }
                        }, 0);
                    }
                } else {
                    Dispatch.getInstance().postDelayedByUIThread(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onFailure(null);
                            }
                        }
                    }, 0);
                }
                // Posted after the success or failure post, so the listener gets onComplete once
                // per notification, after the outcome.
                Dispatch.getInstance().postDelayedByUIThread(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onComplete();
                        }
                    }
                }, 0);
            }
        });
        // Starts the request; the callbacks above fire only once RegHelper notifies the delegate.
        regHelper.request();
    }

    /**
     * Adds the typed success callback to the base loading callbacks (onStart, onFailure,
     * onComplete) used above.
     */
    public interface OnLoadBookStoreChannelsListener extends OnLoadListener {
        void onSuccess(List<MenuNode> list);
    }
}
