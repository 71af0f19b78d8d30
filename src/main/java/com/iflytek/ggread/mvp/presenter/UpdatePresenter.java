/*
 * Checks for an app update through UpdateModel and reports the result to the view. The update
 * details are built from the raw JSON text in onRawResponse, not from the typed onResponse.
 * onUpdate receives either a filled UpdateMsg or null. Each view call is guarded by a null check.
 */
package com.iflytek.ggread.mvp.presenter;

import com.iflytek.ggread.mvp.bean.UpdateMsg;
import com.iflytek.ggread.mvp.model.UpdateModel;
import com.iflytek.ggread.mvp.view.IUpdateView;
import com.iflytek.ggread.net.ActionCallback;
import com.iflytek.ggread.net.GuGuException;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdatePresenter {
    IUpdateView iUpdateView;
    UpdateModel updateModel;
    public UpdatePresenter(IUpdateView iUpdateView){
        this.iUpdateView=iUpdateView;
        updateModel=new UpdateModel();
    }

    public void checkUpdate(){
        updateModel.checkUpdate(new ActionCallback<UpdateMsg>() {
            @Override
            public void onStart() {
                super.onStart();
                if(iUpdateView!=null){
                    iUpdateView.onCheckStart();
                }
            }

            @Override
            public void onFailure(GuGuException e) {
                if(iUpdateView!=null){
                    iUpdateView.onUpdateFailure();
                }
            }

            @Override
            public void onResponse(UpdateMsg s) {
                if(iUpdateView!=null){
                }
            }

            @Override
            public void onRawResponse(String s) {
                super.onRawResponse(s);
                // A null body returns at once, so onUpdate is not called for it.
                if(s==null){
                    return;
                }
                // This stays null unless every step below succeeds. A status other than 1000, a
                // missing data or update object, or any parse error all reach onUpdate as null,
                // because getJSONObject and getLong throw JSONException and the catch falls
                // through to the call.
                UpdateMsg updateMsg=null;
                try {
                    JSONObject json=new JSONObject(s);
                    long status=json.getLong("status");
                    if(status==1000){
                        JSONObject data= json.getJSONObject("data");
                        if(data!=null){
                            JSONObject update=data.getJSONObject("update");
                            if(update!=null){
                                updateMsg=new UpdateMsg();
                                // optString does not throw when a key is absent, so an update
                                // object with missing fields still yields an UpdateMsg.
                                updateMsg.setUpdateType(update.optString("isForce"));
                                updateMsg.setUpdateUrl(update.optString("url"));
                                updateMsg.setUpdateContent(update.optString("message"));
                                updateMsg.setUpdateVersion(update.optString("versionNo"));
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if(iUpdateView!=null){
                    iUpdateView.onUpdate(updateMsg);
                }
            }
        });
    }
}
