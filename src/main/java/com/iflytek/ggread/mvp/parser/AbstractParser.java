package com.iflytek.ggread.mvp.parser;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Turns the JSON of a response into a bean. Subclasses are created with
 * {@code Class.newInstance()}, so they need a public no-arg constructor.
 */
public abstract class AbstractParser<T> {

    public AbstractParser() {
    }

    public abstract T parse(JSONObject object);

    /**
     * Parses each element of the array with {@link #parse(JSONObject)}, keeping the order.
     */
    public ArrayList<T> parseList(JSONArray array) {
        ArrayList<T> list = new ArrayList<T>();
        for (int i = 0; i < array.length(); i++) {
            // optJSONObject gives null for an element that is not an object, and that null is
            // passed on, so parse must accept null. The array itself must not be null.
            list.add(parse(array.optJSONObject(i)));
        }
        return list;
    }
}
