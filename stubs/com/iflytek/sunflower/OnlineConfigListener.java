// Stand-in for the vendor analytics SDK's OnlineConfigListener: receives the online
// configuration (the stand-in has none to deliver).
package com.iflytek.sunflower;

import org.json.JSONObject;

public interface OnlineConfigListener {
    void onDataReceived(JSONObject config);
}
