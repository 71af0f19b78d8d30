/*
 * Builds a RechargeRecord from a recharge-creation response, copying each field with optString so
 * that absent keys become empty strings; null is returned only if building the record throws.
 */
package com.iflytek.ggread.mvp.parser;

import com.iflytek.ggread.mvp.bean.RechargeRecord;

import org.json.JSONObject;

public class RechargeRecordParser extends AbstractParser<RechargeRecord> {

    @Override
    public RechargeRecord parse(JSONObject object) {

        RechargeRecord result = null;
        try {
            RechargeRecord record = new RechargeRecord();
            record.setId(object.optString("rechargeId"));
            record.setCarrier(object.optString("carrier"));
            record.setType(object.optString("type"));
            // The record's price is taken from the coin key, not from a price key.
            record.setPrice(object.optString("coin"));
            record.setPort(object.optString("port"));
            record.setMessage(object.optString("message"));
            record.setUrl(object.optString("url"));
            result = record;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
