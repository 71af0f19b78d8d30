/*
 * Update check contract: start, an UpdateMsg on update, or failure.
 */
package com.iflytek.ggread.mvp.view;

import com.iflytek.ggread.mvp.bean.UpdateMsg;

public interface IUpdateView {

    void onCheckStart();

    void onUpdate(final UpdateMsg msg);

    void onUpdateFailure();
}
