/*
 * Dispatches Request objects through one shared OkHttpClient and turns each reply into
 * ActionCallback calls on the UI thread. enqueue calls onStart on the calling thread, builds the
 * request and queues it. OkHttp then calls handleFailure or handleResponse on its own thread.
 * handleResponse reads the body, checks the status field through validateData, and parses the
 * "data" object with the request's parser or with Gson. Every result, error and onFinish is posted
 * to the UI thread through Dispatch with zero delay.
 */
package com.iflytek.ggread.net;

import android.content.Intent;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.iflytek.ggread.GuGuApp;
import com.iflytek.ggread.mvp.parser.AbstractParser;
import com.iflytek.util.handler.Dispatch;
import com.iflytek.util.common.IflyHelper;
import com.iflytek.util.log.Logging;
import com.mftxtxs.novel.R;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import android.support.v4.content.LocalBroadcastManager;

/**
 * Desc：网络请求调度中心
 */
public class RequestManager {

    static final String TAG = RequestManager.class.getName();

    private OkHttpClient okHttpClient;

    /**
     * Seconds, used for both the connect and the read timeout.
     */
    private static final int TIME_OUT = 60;

    private static RequestManager requestManager;

    private RequestManager() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(TIME_OUT, TimeUnit.SECONDS);
        builder.readTimeout(TIME_OUT, TimeUnit.SECONDS);
        builder.retryOnConnectionFailure(true);
        //添加缓存地址
        File cacheDirectory = GuGuApp.getApp().getExternalCacheDir();
        File file = new File(cacheDirectory, "http");
        if (!file.exists()) {
            file.mkdirs();
        }
        // A disk cache of 50 * 1024 * 1024 = 52,428,800 bytes in the "http" folder under the app's
        // external cache directory.
        builder.cache(new Cache(file, 50 * 1024 * 1024));
        okHttpClient = builder.build();
    }

    /**
     * Created on the first call. Later calls return the same instance and the same client.
     */
    public static RequestManager getInstance() {
        if (requestManager == null) {
            requestManager = new RequestManager();
        }
        return requestManager;
    }

    /**
     * 执行请求
     *
     * @param request 请求参数
     */
    public void enqueue(final Request request) {
        final String method = request.getMethod();
        final String url = request.getUrl();
        // Logged before buildRequest, so a GET or DELETE URL appears here without its query
        // string.
        Logging.d(TAG, "[" + method + " REQUEST] URL:" + url);
        //获取回调函数
        final ActionCallback callback = request.getCallback();
        if (callback != null) {
            // onStart runs synchronously on the caller's thread, before the request is even built.
            callback.onStart();
        }
        // The sign, the query string and the headers are all produced here, at enqueue time.
        Call call = okHttpClient.newCall(request.buildRequest());
        call.enqueue(new Callback() {

            @Override
            public void onFailure(Call call, final IOException e) {
                handleFailure(request, e);
            }

            @Override
            public void onResponse(Call call, final Response response) {
                handleResponse(request, response);
            }
        });
    }

    /**
     * Reached for transport errors such as a timeout or no connection. In that case no HTTP
     * response exists.
     */
    final void handleFailure(final Request request, final IOException e) {
        final ActionCallback callback = request.getCallback();
        e.printStackTrace();
        if (callback != null) {
            //设置为延迟执行的方式，是为了将一些事件由子线程转发到Activity的主线程中进行同步
            Dispatch dispatch = Dispatch.getInstance();
            dispatch.postDelayedByUIThread(new Runnable() {
                @Override
                public void run() {
                    // The IOException is converted to a GuGuException, and onFailure and onFinish
                    // run in this same UI-thread task.
                    GuGuException exception = GuGuException.getException(e);
                    //回调网络失败函数
                    callback.onFailure(exception);
                    //回调网络请求结束函数
                    callback.onFinish();
                    String url = request.getUrl();
                    //网络不可用，日志上报接口除外
                    boolean networkValid = IflyHelper.isConnectNetwork(GuGuApp.getApp());
                    // The network-unavailable broadcast goes out only when the device is offline
                    // and the URL is not the error-correction endpoint.
                    if (!networkValid && !url.contains("/content/errCorrection")) {
                        LocalBroadcastManager.getInstance(GuGuApp.getApp())
                                .sendBroadcast(new Intent("com.iflytek.ggread.action.NETWORK_NOT_AVAILABLE"));
                    }
                }
            }, 0L);
        }
        Logging.d(TAG, "[REQUEST ERROR] URL:" + request.getUrl());
    }

    /**
     * Here body is the text of the response's "data" object, so the data node names a field inside
     * it. For example, data {"list":[...]} with dataNode "list" gives parseList of that array.
     * Without a data node, the whole body is parsed as an array or an object, depending on
     * isListType.
     */
    private <T> T handleByParser(final Request request, final ActionCallback<T> callback, String body) throws JSONException {
        final String DATA_NODE_NAME = request.getDataNodeName();
        final AbstractParser parser = request.getParser();
        JSONArray arr;
        JSONObject obj;
        if (callback.isListType()) {
            //需要的是列表
            arr = !TextUtils.isEmpty(DATA_NODE_NAME) ? new JSONObject(body).optJSONArray(DATA_NODE_NAME) : new JSONArray(body);
            return (T) parser.parseList(arr);
        }
        //需要的是实体类
        obj = !TextUtils.isEmpty(DATA_NODE_NAME) ? new JSONObject(body)
                .optJSONObject(DATA_NODE_NAME) : new JSONObject(body);
        return (T) parser.parse(obj);
    }

    private <T> T handleByDefault(final Request request, final ActionCallback<T> callback, String body) throws JSONException {
        final String DATA_NODE_NAME = request.getDataNodeName();
        // With a data node, its value is read as a JSON array and Gson converts it to
        // callback.getType(). Without one, the whole data object goes to Gson.
        String data = !TextUtils.isEmpty(DATA_NODE_NAME) ? new JSONObject(body).optJSONArray(DATA_NODE_NAME).toString() : body;
        return new Gson().fromJson(data, callback.getType());
    }

    final <T> void handleResponse(final Request request, final Response response) {
        final ActionCallback callback = request.getCallback();
        final AbstractParser parser = request.getParser();
        try {
            //网络请求返回的字符串
            final String result = response.body().string();
            if (callback == null) {
                return;
            }
            if (response.isSuccessful()) {
                //请求成功
                //设置为延迟执行的方式，是为了将一些事件由子线程转发到Activity的主线程中进行同步
                Dispatch dispatch = Dispatch.getInstance();
                // onRawResponse is posted for every HTTP success, before parsing, even if the
                // status check or parsing fails later.
                dispatch.postDelayedByUIThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onRawResponse(result);
                    }
                }, 0L);
                if (request.getType() == Request.TYPE_JSON) {
                    //处理json数据
                    JSONObject json = new JSONObject(result);
                    //效验数据的读取和状态码
                    //规定，所有服务器返回的数据中必须包含一个status整型变量
                    boolean status = validateData(request, callback, json);
                    if (status) {
                        //对返回的json数据进行后续处理
                        final JSONObject coreData = json.optJSONObject("data");
                        if (coreData != null) {
                            String body = coreData.toString();
                            final Object javaBean;
                            if (parser != null) {//如果传入了解析器就使用解析器
                                // Parsing runs on OkHttp's thread. Only delivering the result is
                                // posted to the UI thread.
                                javaBean = handleByParser(request, callback, body);
                            } else {//如果没有使用默认Gson解析
                                javaBean = handleByDefault(request, callback, body);
                            }
                            //对解析后的javabean进行网络回调
                            dispatch.postDelayedByUIThread(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onResponse(javaBean);
                                }
                            }, 0L);
                        } else {
                            dispatch.postDelayedByUIThread(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onResponse(null);
                                }
                            }, 0L);
                        }
                    }
                } else {//非json格式
                    dispatch.postDelayedByUIThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResponse(result);
                        }
                    }, 0L);
                }
            } else {
                //请求失败
                //设置为延迟执行的方式，是为了将一些事件由子线程转发到Activity的主线程中进行同步
                Dispatch dispatch = Dispatch.getInstance();
                dispatch.postDelayedByUIThread(new Runnable() {
                    @Override
                    public void run() {
                        // A non-2xx HTTP code becomes the exception's code and is formatted into
                        // the response_err string.
                        String string = GuGuApp.getApp().getString(R.string.response_err, response.code());
                        GuGuException exception = new GuGuException(response.code(), string);
                        Logging.d(TAG, exception.toString());
                        callback.onFailure(exception);
                    }
                }, 0L);
            }
        } catch (final Exception e) {
            // Covers failures in reading the body, building the JSONObject and parsing. An
            // onRawResponse posted earlier may still run before this onFailure.
            e.printStackTrace();
            if (callback != null) {
                //设置为延迟执行的方式，是为了将一些事件由子线程转发到Activity的主线程中进行同步
                Dispatch dispatch = Dispatch.getInstance();
                dispatch.postDelayedByUIThread(new Runnable() {
                    @Override
                    public void run() {
                        GuGuException exception = GuGuException.getException(e);
                        Logging.d(TAG, exception.toString());
                        callback.onFailure(exception);
                    }
                }, 0L);
            }
        }
        // Posted after every branch above whenever a callback exists, including the catch branch,
        // so onFinish follows success and failure alike.
        if (callback != null) {
            //设置为延迟执行的方式，是为了将一些事件由子线程转发到Activity的主线程中进行同步
            Dispatch dispatch = Dispatch.getInstance();
            dispatch.postDelayedByUIThread(new Runnable() {
                @Override
                public void run() {
                    callback.onFinish();
                }
            }, 0L);
        }
    }

    /**
     * 效验请求的状态码
     *
     * @param request  请求参数
     * @param callback 回调接口
     * @param response 返回的json对象
     * @return false:状态码不是成功或数据结构错误， true:接口返回成功
     */
    private boolean validateData(final Request request, final ActionCallback callback, JSONObject response) {
        // optInt yields 0 and optString yields "" when a key is missing, so a reply without status
        // fails with code 0. For example, {"status":1001,"message":"x"} posts
        // onFailure(GuGuException(1001,"x")) and returns false. Only 1000 returns true.
        boolean result = false;
        //效验数据的读取和状态码
        //规定，所有服务器返回的数据中必须包含一个status整型变量
        final int statusCode;
        final String message;
        try {
            statusCode = response.optInt(request.getStatusNodeName());
            message = response.optString(request.getMessageNodeName());
            //1000表示成功
            if (1000 != statusCode) {
                Dispatch dispatch = Dispatch.getInstance();
                dispatch.postDelayedByUIThread(new Runnable() {
                    @Override
                    public void run() {
                        GuGuException exception = new GuGuException(statusCode, message);
                        callback.onFailure(exception);
                    }
                }, 0L);
            } else {
                result = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            //设置为延迟执行的方式，是为了将一些事件由子线程转发到Activity的主线程中进行同步
            Dispatch dispatch = Dispatch.getInstance();
            dispatch.postDelayedByUIThread(new Runnable() {
                @Override
                public void run() {
                    // Any exception while reading the status or message is reported as code -2000
                    // with the response_structure_err text.
                    GuGuException exception = new GuGuException(-2000, GuGuApp.getApp()
                            .getString(R.string.response_structure_err));
                    callback.onFailure(exception);
                }
            }, 0L);
        }
        return result;
    }
}
