/*
 * Reads the "balance" number from a JSON response as a Float; an absent or non-numeric field gives
 * NaN.
 */
package com.iflytek.ggread.mvp.parser.gugu;

import com.iflytek.ggread.mvp.parser.AbstractParser;

import org.json.JSONObject;

public class BalanceParser extends AbstractParser<Float> {
    @Override
    public Float parse(JSONObject object) {
        return (float) object.optDouble("balance");
    }
}
