/*
 * Reads the "ticket" number from a MiGu balance response as a Float; an absent field gives NaN.
 */
package com.iflytek.ggread.mvp.parser.migu;

import com.iflytek.ggread.mvp.parser.AbstractParser;

import org.json.JSONObject;

public class MiGuBalanceParser extends AbstractParser<Float> {
    @Override
    public Float parse(JSONObject object) {
        return (float) object.optDouble("ticket");
    }
}
