/*
 * Extracts the "token" string from a MiGu response; an absent field yields an empty string.
 */
package com.iflytek.ggread.mvp.parser.migu;

import com.iflytek.ggread.mvp.parser.AbstractParser;

import org.json.JSONObject;

public class MiGuTokenParser extends AbstractParser<String> {
    @Override
    public String parse(JSONObject object) {
        return object.optString("token");
    }
}
