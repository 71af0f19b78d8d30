/*
 * Maps one purchase-option JSON object to an OrderType; whole lists go through the inherited
 * parseList, which the override only forwards to.
 */
package com.iflytek.ggread.mvp.parser;

import com.iflytek.ggread.mvp.bean.OrderType;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrderTypeParser extends AbstractParser<OrderType> {

    @Override
    public OrderType parse(JSONObject object) {
        OrderType type = new OrderType();
        type.setType(object.optString("type"));
        // optDouble yields NaN for a missing or non-numeric price, and the value stays NaN after
        // the float cast.
        type.setPrice((float) object.optDouble("price"));
        type.setDescription(object.optString("description"));
        return type;
    }

    @Override
    public ArrayList<OrderType> parseList(JSONArray array) {
        ArrayList<OrderType> result = super.parseList(array);
        return result;
    }
}
