/*
 * Abstract broadcast receiver that turns push client intents into four callbacks implemented by
 * subclasses. The final onReceive dispatches by action. MESSAGE goes to onMessage, and
 * notification CLICK goes to onClickNotification after the message extra is parsed into a
 * PushMessage. RECEIVE goes to onBind or onUnBind, depending on the "method" extra. A null intent,
 * an unknown action, a missing message id, an unparseable click message or an unknown method is
 * logged and dropped without a callback.
 */
package com.iflytek.pushclient;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.iflytek.pushclient.util.PushLog;
import com.iflytek.pushclient.data.PushMessage;

/**
 * 用于接收消息、注册、注销、点击通知栏事件的广播
 *
 */


public abstract class PushReceiver extends BroadcastReceiver {


    public PushReceiver() {
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        if(intent == null) {
            PushLog.debug("PushReceiver", "onReceive | intent is null");
            return;
        }
        String action = intent.getAction();
        PushLog.debug("PushReceiver", (new StringBuilder())
                .append("onReceive intent action = ").append(action)
                .toString());
        // Comparing from the constant side means a null action matches nothing rather than
        // throwing.
        if("com.iflytek.pushclient.action.MESSAGE".equals(action)) {
            handleMessage(context, intent);
        } else if("com.iflytek.pushclient.action.notification.CLICK".equals(action)) {
            handleNotificationClick(context, intent);
        } else if("com.iflytek.pushclient.action.RECEIVE".equals(action)) {
            handleBind(context, intent);
        }
    }
    
    
    private void handleMessage(Context context, Intent intent) {
        String msgId = intent.getStringExtra("msgId");
        // The content array is passed on unchecked, so onMessage implementations must cope with
        // null when the extra is absent.
        byte[] msgContent = intent.getByteArrayExtra("msgContent");
        PushLog.debug("PushReceiver", "handleMessage | msgId = " + msgId);
        // Only the message id is required; without it the message is dropped.
        if(TextUtils.isEmpty(msgId)) {
            PushLog.debug("PushReceiver", "handleMessage | msgId is null");
            return;
        }
        onMessage(context, msgId, msgContent);
    }
    

    private void handleNotificationClick(Context context, Intent intent) {
        PushLog.debug("PushReceiver", "onReceive | ACTION_NOTIFICATION_CLICK");

        String msg = intent.getStringExtra("message");
        String appId  = intent.getStringExtra("appId");
        String msgId  = intent.getStringExtra("msgId");
        PushMessage msgObj = PushMessage.parser(msg);
        // When parsing yields null, handling stops before any callback.
        if(msgObj == null) {
            PushLog.debug("PushReceiver", "handelNotificationClick | msg is null!");
            return;
        }
        PushLog.debug("PushReceiver", (new StringBuilder()).append("handelNotificationClick | msg = ")
                .append(msg).append(", appId = ").append(appId)
                .append(", msgId = ").append(msgId).append(",content = ")
                .append(msgObj.getContent()).append(", extraContent = ")
                .append(msgObj.getExtraContent()).toString());
        
        // The callback takes its id, title and contents from the parsed message; the appId and
        // msgId extras read above appear only in the log.
        onClickNotification(context, msgObj.getMsgId(), msgObj.getTitle(), msgObj.getContent(), msgObj.getExtraContent());
    }

    private void handleBind(Context context, Intent intent) {
        String method = intent.getStringExtra("method");
        String did = intent.getStringExtra("did");
        String appId = intent.getStringExtra("appId");
        // Defaults to -1 when the sender put no error code on the intent.
        int errorCode = intent.getIntExtra("errorCode", -1);
        PushLog.debug("PushReceiver", (new StringBuilder()).append("handleBind | did = ")
                .append(did).append(", appId = ").append(appId)
                .append(", errorCode = ").append(errorCode)
                .append(", method = ").append(method).toString());
        
        // did and appId are passed through unchecked and may be null.
        if("method_bind".equals(method)){
            onBind(context, did, appId, errorCode);
        } else if("method_unbind".equals(method)){
            onUnBind(context, did, appId, errorCode);
        } else{
            PushLog.debug("PushReceiver", "handleBind | no handle");
        }

    }
    
	public abstract void onMessage(Context context, String messageId, byte[] content);

	public abstract void onBind(Context context, String did, String appId, int errorCode);
	
	public abstract void  onUnBind(Context context, String did, String appId, int errorCode);
	
	public abstract void onClickNotification(Context context, String msgId, String title, String content, String extraContent);

	

}
