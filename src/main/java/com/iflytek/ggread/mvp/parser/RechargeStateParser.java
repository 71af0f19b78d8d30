/*
 * Returns the response's result field as text, or an empty string when it is absent.
 */
package com.iflytek.ggread.mvp.parser;

import org.json.JSONObject;

public class RechargeStateParser extends AbstractParser<String> {

    @Override
    public String parse(JSONObject object) {
        return object.optString("result");
    }
}
