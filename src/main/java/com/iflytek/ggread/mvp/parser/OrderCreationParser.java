/*
 * Extracts the orderId field from an order-creation response, yielding an empty string when it is
 * absent.
 */
package com.iflytek.ggread.mvp.parser;

import org.json.JSONObject;

public class OrderCreationParser extends AbstractParser<String> {

    @Override
    public String parse(JSONObject object) {
        String orderId = object.optString("orderId");
        return orderId;
    }
}
