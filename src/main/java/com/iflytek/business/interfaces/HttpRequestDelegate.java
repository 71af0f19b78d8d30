/*
 * Base network callback that decodes a UTF-8 reply body into a shared Result, and holds the
 * observer and the lazily built ServerInterface that subclasses use to report outcomes.
 */
package com.iflytek.business.interfaces;

import android.content.Context;

import com.iflytek.business.common.Result;
import com.iflytek.business.common.serverinterface.ServerInterface;
import com.iflytek.business.common.serverinterface.ServerInterface.ServerInterfaceDelegate;
import com.iflytek.ggread.net.NetworkDelegate.NetworkState;
import com.iflytek.pay.interfaces.IObserver;

import org.apache.http.Header;

public class HttpRequestDelegate implements ServerInterfaceDelegate {

    public IObserver mRequestObserver;

    private ServerInterface mServerInterface;

    /**
     * Reused across requests; a reply with an empty body leaves the previous JSON in place.
     */
    public Result mResult = new Result();

    /**
     * Builds one ServerInterface on the first call, with this delegate as its callback; later
     * calls ignore their context.
     */
    public ServerInterface getServerInterface(Context context) {
        if (mServerInterface == null) {
            mServerInterface = new ServerInterface(context, this);
        }
        return mServerInterface;
    }

    @Override
    public void interfaceNotify(ServerInterface server, NetworkState state, int cookie, int status, byte[] data, int dataLen, String tag, Header[] headers) {

        String sData = null;
        if (data != null && dataLen > 0) {
            try {
                sData = new String(data, "UTF-8");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (sData != null) {
            mResult.setJsonResult(sData);
        }
    }

    public void setObserver(IObserver observer) {
        this.mRequestObserver = observer;
    }

}
