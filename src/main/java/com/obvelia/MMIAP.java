/*
 * Stores a Context and a Handler given at construction or swapped later through
 * setContextAndHandler. sendRequest returns 0 without using its arguments, and the constructor
 * ignores isVoiceRequest.
 */
package com.obvelia;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;

public class MMIAP {
    // constructor
    public MMIAP(Context context, Handler handler, boolean isVoiceRequest) {
        this.context = context;
        this.handler = handler;
    }

    public int sendRequest(String dbKey, int kcKey, String arrKey) {
        return 0;
    }

    public void setContextAndHandler(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    private BlockThread blockThread = null;
    private Context context = null;
    private Handler handler = null;
    private ProgressDialog progressDialog = null;
}
