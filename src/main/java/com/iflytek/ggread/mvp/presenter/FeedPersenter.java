/*
 * Sends a user feedback message through FeedModel and tells the view whether sending succeeded or
 * failed. The content, channel code, version, guid, content type and contact are all pulled from
 * the view at the moment of sending. The start and finish hooks do nothing beyond the base
 * callback, so no progress is shown.
 */
package com.iflytek.ggread.mvp.presenter;

import com.iflytek.ggread.mvp.model.FeedModel;
import com.iflytek.ggread.mvp.view.IFeedView;
import com.iflytek.ggread.net.ActionCallback;
import com.iflytek.ggread.net.GuGuException;

public class FeedPersenter {
    IFeedView feedView;
    FeedModel feedModel;

    public FeedPersenter(IFeedView feedView) {
        this.feedView = feedView;
        feedModel = new FeedModel();
    }

    public void startSendFeed() {
        feedModel.sendFeed(feedView.getContent(), feedView.getChannelCode(), feedView.getVersion(), feedView.getGuid(),
                feedView.getContentType(), feedView.getContact(), new ActionCallback<String>() {

                    @Override
                    public void onFailure(GuGuException t) {
                        // Only a boolean outcome reaches the view; the exception's details are not
                        // passed on.
                        if (feedView != null) {
                            feedView.sendFaild();
                        }
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                    }

                    @Override
                    public void onResponse(String result) {
                        if (feedView != null) {
                            feedView.sendSuccess();
                        }
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                    }
                });
    }
}
