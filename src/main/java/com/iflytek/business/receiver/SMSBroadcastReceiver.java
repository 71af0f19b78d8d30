/*
 * Turns an SMS_RECEIVED broadcast into one string: the PDUs in the intent's extras are decoded in
 * order with the intent's format, and their bodies are joined and passed to the single listener.
 * Nothing is delivered until setOnReceivedMessageListener has been called.
 */
package com.iflytek.business.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;

/**
 * Registered for android.provider.Telephony.SMS_RECEIVED; joins the parts of each incoming SMS
 * into one text and hands it to the listener, which picks out the login code.
 */
public class SMSBroadcastReceiver extends BroadcastReceiver {

    public interface MessageListener {
        void onReceived(String message);
    }

    private MessageListener mMessageListener;

    public void setOnReceivedMessageListener(MessageListener messageListener) {
        this.mMessageListener = messageListener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        if (bundle == null || mMessageListener == null) {
            return;
        }
        // A long message arrives as several PDUs, and joining them in array order rebuilds the
        // full text. A part that fails to decode or has no body is skipped.
        Object[] pdus = (Object[]) bundle.get("pdus");
        if (pdus == null) {
            return;
        }
        String format = bundle.getString("format");
        StringBuilder body = new StringBuilder();
        for (Object pdu : pdus) {
            SmsMessage message = SmsMessage.createFromPdu((byte[]) pdu, format);
            if (message != null && message.getMessageBody() != null) {
                body.append(message.getMessageBody());
            }
        }
        mMessageListener.onReceived(body.toString());
    }
}
