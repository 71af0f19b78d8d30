/*
 * Reads a JSON document from a local file or an app asset and turns it into the callback's type,
 * either with Gson or with a configured AbstractParser. A caller chains newInstance with asset or
 * file, context, an optional node and parser, then calls callback or provinceCallback. callback
 * expects an envelope whose status must be 1000, unwraps its data object and posts onResponse,
 * onFailure and onFinish to the UI thread through Dispatch, while onStart and onRawResponse run on
 * the calling thread. provinceCallback parses the whole asset without the envelope and reports
 * only successes.
 */
package com.iflytek.ggread.net;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.iflytek.ggread.mvp.parser.AbstractParser;
import com.iflytek.ggread.GuGuApp;
import com.iflytek.util.handler.Dispatch;
import com.iflytek.lab.util.FileUtils;
import com.iflytek.util.log.Logging;
import com.mftxtxs.novel.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Desc: 读取本地文件，生成javabean
 */

public class LocalFileManager {
    static final String TAG = LocalFileManager.class.getName();
    private Context context;
    /**
     * Optional key naming the array or object to take from the JSON; null means the handlers use
     * the whole text.
     */
    private String node;
    /**
     * Empty means not set; when both asset and file are set, callback reads both and keeps the
     * asset content because it is read second.
     */
    private String asset = "";
    private String file = "";
    private AbstractParser parser;

    private LocalFileManager() {

    }

    /**
     * Gson builds T from callback.getType(), so generic list types resolve too. With node set, the
     * text is replaced by that key's array, which must exist: a missing key makes optJSONArray
     * return null and toString throw a NullPointerException, which callback reports as a failure
     * and provinceCallback only prints.
     */
    private <T> T handleByDefault(ActionCallback<T> callback, String data) throws JSONException {
        // if you set node, data may a jsonArray, otherwise it is simple json data or object is not list
        if (!TextUtils.isEmpty(node)) {
            data = new JSONObject(data).optJSONArray(node).toString();
        }

        T object = new Gson().fromJson(data, callback.getType());
        System.gc();
        return object;
    }

    /**
     * Picks the parser method by the callback's type: a parameterized T goes to parseList with an
     * array, any other T to parse with an object, narrowed to node when set. The result is cast
     * unchecked, so T must match what the parser returns.
     */
    private <T> T handleByParser(ActionCallback<T> callback, String data) throws JSONException {
        T object = null;
        if (callback.isListType()) {
            final JSONArray array;
            if (!TextUtils.isEmpty(node)) {// api has node
                final JSONObject json = new JSONObject(data);
                array = json.optJSONArray(node);
            } else {// return raw jsonArray
                // In callback the text is always the data object, so a list callback without node
                // fails here with a JSONException; in provinceCallback the asset may be a bare
                // array.
                array = new JSONArray(data);
            }
            // parse with parser
            object = (T) parser.parseList(array);
        } else {// return object
            JSONObject json = new JSONObject(data);
            if (!TextUtils.isEmpty(node)) {
                json = json.optJSONObject(node);
            }
            object = (T) parser.parse(json);
        }

        return object;
    }

    public static LocalFileManager newInstance() {
        return new LocalFileManager();
    }

    /**
     * Accepts the envelope only when status is 1000; a missing status reads as 0 and fails.
     * Example: {"status":2001,"message":"x"} posts onFailure with 2001 and "x" and returns false.
     * Text that is not a JSON object posts onFailure with -2000 and the response_structure_err
     * string.
     */
    private boolean validateData(final ActionCallback callback, String data) {
        boolean isSuccess = false;
        try {
            JSONObject jsonObject = new JSONObject(data);
            final int status = jsonObject.optInt("status");
            final String message = jsonObject.optString("message");
            if (1000 != status) {
                Dispatch.getInstance().postDelayedByUIThread(new Runnable() {
                    @Override
                    public void run() {
                        final GuGuException exception = new GuGuException(status, message);
                        Logging.d(TAG, exception.toString());
                        callback.onFailure(exception);
                    }
                }, 0L);
            } else {
                isSuccess = true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Dispatch.getInstance().postDelayedByUIThread(new Runnable() {
                @Override
                public void run() {
                    final GuGuException exception = new GuGuException(-2000,
                            GuGuApp.getApp().getString(R.string.response_structure_err));
                    Logging.d(TAG, exception.toString());
                    callback.onFailure(exception);
                }
            }, 0L);
        }

        return isSuccess;
    }

    public LocalFileManager asset(String asset) {
        this.asset = asset;
        return this;
    }

    public <T> void callback(final ActionCallback<T> callback) {
        String data = null;
        try {
            if (!TextUtils.isEmpty(file)) {
                data = FileUtils.readDataFromFile(file);
            }
            if (!TextUtils.isEmpty(asset)) {
                data = FileUtils.readAssetsContent(context, "" + asset);
            }
            // With a null callback the source is still read but nothing else happens. When neither
            // source yields data, the callback sees only onStart, onRawResponse(null) and
            // onFinish.
            if (null == callback) {
                return;
            }

            callback.onStart();
            callback.onRawResponse(data);
            // A rejected envelope has already posted its failure inside validateData, so only
            // onFinish follows.
            if (null != data && validateData(callback, data)) {
                JSONObject jsonObject =  new JSONObject(data);
                jsonObject = jsonObject.optJSONObject("data");
                // A missing or non-object data key calls onResponse(null) directly on the calling
                // thread instead of posting it.
                if (null != jsonObject) {
                    data = jsonObject.toString();
                    final T bean;

                    if (null != parser) {// use parser
                        bean = handleByParser(callback, data);
                    } else {// handle by default
                        bean = handleByDefault(callback, data);
                    }

                    // Posted so the bean reaches the UI thread even though reading and parsing ran
                    // on the caller's thread.
                    Dispatch.getInstance().postDelayedByUIThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResponse(bean);
                        }
                    }, 0L);
                } else {
                    callback.onResponse(null);
                }
            }

        } catch (final Exception e) {
            // Read, JSON and parser errors all end here and become one posted onFailure built by
            // GuGuException.getException.
            e.printStackTrace();
            // error callback
            if (null != callback) {
                Dispatch.getInstance().postDelayedByUIThread(new Runnable() {
                    @Override
                    public void run() {
                        final GuGuException guExpection = GuGuException.getException(e);
                        Logging.d(TAG, guExpection.toString());
                        callback.onFailure(guExpection);
                    }
                }, 0L);
            }
        }
        // Posted after whatever response or failure the branches above posted, whichever path ran.
        if (null != callback) {
            Dispatch.getInstance().postDelayedByUIThread(new Runnable() {
                @Override
                public void run() {
                    callback.onFinish();
                }
            }, 0L);
        }
    }

    /**
     * Stores GuGuApp.getApp() as the context, whatever is passed; readAssetsContent in both
     * callback methods uses it.
     */
    public LocalFileManager context(Context context) {
        this.context = GuGuApp.getApp();
        return this;
    }

    public LocalFileManager file(String file) {
        this.file = file;
        return this;
    }

    /**
     * Rejects null or empty, since an empty node is how the handlers mean use the whole text.
     */
    public LocalFileManager node(String node) {
        if (TextUtils.isEmpty(node)) {
            throw new IllegalArgumentException("node can not be null or empty string");
        }
        this.node = node;
        return this;
    }

    /**
     * Instantiates the class through its no-argument constructor; if that fails the error is only
     * printed and the previous parser, null by default, stays, so Gson handling is used.
     */
    public <T extends AbstractParser> LocalFileManager parser(Class<T> clazz) {
        if (null == clazz) {
            throw new IllegalArgumentException("parser can not be null");
        }
        try {
            this.parser = clazz.newInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return this;
    }

    /**
     * Reads only the asset, never file, and parses the whole text with no status check or data
     * unwrapping. No onStart, onRawResponse, onFailure or onFinish is called: errors, including
     * those from a null callback, are only printed, and only a success is posted to the UI thread.
     */
    public <T> void provinceCallback(final ActionCallback<T> callback) {
        try {
            final String data = FileUtils.readAssetsContent(context, "" + asset);
            final T bean;

            if (null != parser) {// use parser
                bean = handleByParser(callback, data);
            } else {// handle by default
                bean = handleByDefault(callback, data);
            }

            Dispatch.getInstance().postDelayedByUIThread(new Runnable() {
                @Override
                public void run() {
                    callback.onResponse(bean);
                }
            }, 0L);
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }
}
