/*
 * Supplies a fixed list of five hosts, each built from a string resource plus three constant
 * strings (an icon name, "local" or "cloud", and an identifier), with no network or disk access.
 */
package com.iflytek.ggread.mvp.model;

import com.iflytek.ggread.GuGuApp;
import com.iflytek.ggread.mvp.bean.Host;
import com.iflytek.ggread.net.OnLoadListener;
import com.mftxtxs.novel.R;

import java.util.ArrayList;
import java.util.List;

public class HostModel {
    public void loadHost(OnLoadHostListener listener) {
        List<Host> list = new ArrayList<>();
        list.add(new Host(GuGuApp.getApp().getString(R.string.host_papafeng), "ic_host_papafeng", "local", "xiaofeng"));
        list.add(new Host(GuGuApp.getApp().getString(R.string.host_bingbing), "ic_host_bingbing", "local", "xiaoyan"));
        list.add(new Host(GuGuApp.getApp().getString(R.string.host_paoge), "ic_host_dafei", "cloud", "xiaohong20"));
        list.add(new Host(GuGuApp.getApp().getString(R.string.host_sulaoshi), "ic_host_sulaoshi", "cloud", "aisxtong"));
        list.add(new Host(GuGuApp.getApp().getString(R.string.host_xiaojian), "ic_host_xiaojian", "cloud", "aisxchun"));
        // onSuccess runs synchronously on the caller's thread; onStart, onFailure and onComplete
        // from OnLoadListener are not called here.
        if (listener != null) {
            listener.onSuccess(list);
        }
    }

    public interface OnLoadHostListener extends OnLoadListener {
        void onSuccess(List<Host> list);
    }
}
