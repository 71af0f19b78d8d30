/*
 * Server configuration screen contract that shows a list of Host entries.
 */
package com.iflytek.ggread.mvp.view;

import com.iflytek.ggread.mvp.bean.Host;

import java.util.List;

/**
 * 服务器配置界面 接口
 */

public interface IHostView extends IView {

    void showHosts(List<Host> hosts);
}
