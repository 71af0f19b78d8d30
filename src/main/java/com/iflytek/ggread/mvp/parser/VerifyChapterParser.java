/*
 * Yields true only when verifyResult equals 1; a missing or non-numeric value reads as 0 and gives
 * false.
 */
package com.iflytek.ggread.mvp.parser;

import org.json.JSONObject;

public class VerifyChapterParser extends AbstractParser<Boolean> {

    @Override
    public Boolean parse(JSONObject object) {
        return (object.optInt("verifyResult") == 1);
    }
}
