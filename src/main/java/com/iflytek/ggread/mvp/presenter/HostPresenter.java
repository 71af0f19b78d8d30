/*
 * Loads the list of hosts through HostModel and relays progress, the Host entries or an error to
 * the view.
 */
package com.iflytek.ggread.mvp.presenter;

import com.iflytek.ggread.mvp.bean.Host;
import com.iflytek.ggread.mvp.model.HostModel;
import com.iflytek.ggread.mvp.view.IHostView;
import com.iflytek.ggread.net.GuGuException;

import java.util.List;

/**
 * 主机列表
 */
public class HostPresenter {
    IHostView hostView;
    private HostModel hostModel;

    public HostPresenter(IHostView hostView) {
        this.hostView = hostView;
        hostModel = new HostModel();
    }

    public void loadHost() {
        hostModel.loadHost(new HostModel.OnLoadHostListener() {
            @Override
            public void onFailure(Exception e) {
                // Converts the exception to a GuGuException carrying only its message, the same
                // form the shelf presenter uses.
                hostView.showError(new GuGuException(e.getMessage()));
            }

            @Override
            public void onSuccess(List<Host> hosts) {
                hostView.showHosts(hosts);
            }

            @Override
            public void onStart() {
                hostView.showProgress();
            }

            @Override
            public void onComplete() {
                // Hides the progress indicator shown in onStart.
                hostView.hideProgress();
            }
        });
    }

}
