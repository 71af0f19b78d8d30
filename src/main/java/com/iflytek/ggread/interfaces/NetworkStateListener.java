/*
 * Callback pair reporting a connection failure with an int code, or success.
 */
package com.iflytek.ggread.interfaces;

public interface NetworkStateListener {
    void onErrConnection(int err);

    void onOkConnection();
}
