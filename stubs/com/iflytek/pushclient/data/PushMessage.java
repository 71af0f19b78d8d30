// Stand-in for the vendor push SDK's PushMessage: a push message read from its JSON text
// (msgId, title, content, extraContent).
package com.iflytek.pushclient.data;

import org.json.JSONException;
import org.json.JSONObject;

public class PushMessage {
    private String msgId;
    private String title;
    private String content;
    private String extraContent;

    /**
     * Null when the text is null or not a JSON object.
     */
    public static PushMessage parser(String json) {
        if (json == null) {
            return null;
        }
        try {
            JSONObject object = new JSONObject(json);
            PushMessage message = new PushMessage();
            message.msgId = object.optString("msgId", null);
            message.title = object.optString("title", null);
            message.content = object.optString("content", null);
            message.extraContent = object.optString("extraContent", null);
            return message;
        } catch (JSONException e) {
            return null;
        }
    }

    public String getMsgId() {
        return msgId;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getExtraContent() {
        return extraContent;
    }
}
