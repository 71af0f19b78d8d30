/*
 * Builds one signed okhttp3 request from settings chained onto an instance from newInstance, and
 * carries the response-parsing settings that RequestManager reads back through the getters. The
 * fluent setters fill the method, url, params, headers and files. buildRequest then adds the base
 * parameters and their MD5 sign. It places the parameters in a form body, a multipart body or the
 * query string, depending on the method, adds fixed headers, sets the url and picks the cache
 * control. buildRequest writes into the url and params fields, so it is meant to run once per
 * instance; RequestManager.enqueue calls it.
 */
package com.iflytek.ggread.net;

import android.content.Context;
import android.content.SharedPreferences;

import com.iflytek.business.common.serverinterface.SystemInfo;
import com.iflytek.business.common.serverinterface.VersionInfo;
import com.iflytek.ggread.GuGuApp;
import com.iflytek.ggread.mvp.parser.AbstractParser;
import com.iflytek.util.log.Logging;
import com.iflytek.util.common.MD5Util;
import com.iflytek.lab.util.MapUtils;
import com.iflytek.util.common.StringUtils;
import com.iflytek.util.common.IflyHelper;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import okhttp3.CacheControl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * Desc：网络请求的封装
 */

public class Request {

    private static final String ALGORITHM_MD5 = "MD5";
    public static final String ALGORITHM_SHA1 = "SHA1";

    private static final String TAG = Request.class.getName();

    private static final String GET = "GET";
    private static final String POST = "POST";
    private static final String PUT = "PUT";
    private static final String DELETE = "DELETE";

    private static final String PARAM_TIMESTAMP = "timestamp";
    private static final String PARAM_ALGORITHM = "algorithm";
    private static final String PARAM_SIGN = "sign";
    private static final String PARAM_NOUCE = "nouce";
    private static final String PARAM_APIKEY = "apiKey";

    /**
     * API_KEY travels as the apiKey parameter, while SECRET_KEY is never sent and only enters the
     * string that getSign hashes.
     */
    private static final String API_KEY = "YOUR_API_KEY";
    private static final String SECRET_KEY = "YOUR_SECRET_KEY";

    /**
     * 返回JSON格式的字符串，默认
     */
    public static final int TYPE_JSON = 0;

    /**
     * 返回STRING
     */
    public static final int TYPE_PLAIN = 1;

    /**
     * 动作回调
     */
    private ActionCallback callback;

    /**
     * 获取数据节点的名称，我们服务器返回的json数据结构是：
     * {"data": {}} {"data": []} {"data": [{},{}]}
     */
    private String dataNodeName;

    /**
     * 网络请求中最大陈旧时间
     */
    private int maxSteal;

    /**
     * 解析器
     */
    private AbstractParser parser;

    /**
     * 请求url
     */
    private String url;

    /**
     * 请求方法
     */
    private String method = GET;

    /**
     * 请求参数
     */
    private Map<String, Object> params = new HashMap<>();

    /**
     * 请求头
     */
    private Map<String, Object> headers = new HashMap<>();

    /**
     * 文件,上传时使用
     */
    private Map<String, File> files = new HashMap<>();

    /**
     * 是否进行数字签名，默认是：true
     */
    private boolean signature = true;

    /**
     * 获取消息节点的名称，我门服务器返回的json数据结构是{"status": 1000, "message": "操作成功" , "data": {}}
     * 我们需要从上述返回的数据中取出message
     */
    private String messageNodeName = "message";

    /**
     * 获取状态节点的名称，我门服务器返回的json数据结构是{"status": 1000, "message": "操作成功" , "data": {}}
     * 我们需要从上述返回的数据中取出status
     */
    private String statusNodeName = "status";

    /**
     * 返回数据类型
     */
    private int type = TYPE_JSON;

    /**
     * Instances are created only through newInstance.
     */
    private Request() {
    }

    /**
     * Joins the map into a URL-style string with MapUtils (flag true), appends "&" and the secret
     * key, and hashes with MD5 in lower case. For example, if the map string is "a=1&b=2", the
     * hashed text is "a=1&b=2&" followed by SECRET_KEY.
     */
    public static String getSign(Map<String, Object> paramsMap) {
        StringBuilder finalStr = new StringBuilder(MapUtils.mapToUrlString(paramsMap, true));
        finalStr.append("&").append(SECRET_KEY);
        String md5 = MD5Util.getMD5(finalStr.toString());
        return md5.toLowerCase();
    }

    private void handleBaseParams() {
        // A random UUID with its four dashes removed, giving 32 hex characters, so each build
        // carries a fresh nonce.
        String nouce = UUID.randomUUID().toString().replace("-", "");
        long currentTimeMillis = System.currentTimeMillis();
        //添加时间的偏移量
        SharedPreferences shared = GuGuApp.getContext().getSharedPreferences("gugu_read", Context.MODE_PRIVATE);
        // A stored clock offset is added to the device time, defaulting to 0 when nothing was
        // saved. For example, a device time of 10000 with a gap of -300 sends timestamp "9700".
        long timeMillisGap = shared.getLong("time_millis_gap", 0);
        String time = String.valueOf(currentTimeMillis + timeMillisGap);
        params.put(PARAM_APIKEY, API_KEY);
        params.put(PARAM_NOUCE, nouce);
        params.put(PARAM_ALGORITHM, ALGORITHM_MD5);
        params.put(PARAM_TIMESTAMP, time);

        // The sign is computed over every parameter present at this point, caller parameters plus
        // the four base ones, and only then added, so it is not part of its own input.
        String sign = getSign(params);
        params.put(PARAM_SIGN, sign);
    }

    /**
     * 构造请求
     *
     * @return 请求
     */
    okhttp3.Request buildRequest() {
        // Base parameters must be added before the switch, because every branch serializes params
        // into the body or the URL.
        okhttp3.Request.Builder builder = new okhttp3.Request.Builder();
        //处理http基本参数
        handleBaseParams();
        //根据不同情况进行请求操作
        switch (method) {
            case POST:
                handlePostRequest(builder);
                break;
            case PUT:
                handlePutRequest(builder);
                break;
            case DELETE:
                handleDeleteRequest(builder);
                // handleUrl appends the query to the url field, and builder.url(url) below reads
                // that field, so this must run first.
                handleUrl(handleParams());
                break;
            default:
                handleUrl(handleParams());
                break;
        }
        //处理请求头
        handleHeader(builder);
        //设置请求url
        builder.url(url);
        //处理缓存
        return handleCache(builder);
    }

    /**
     * 设置磁盘数据的最大陈旧时间
     *
     * @param maxStale 最大陈旧时间
     * @return 请求
     */
    public Request cache(int maxStale) {
        //不使用磁盘缓存了
        this.maxSteal = 0;
        // The argument is not used and maxSteal is set to 0, so handleCache takes its noCache
        // branch.
        return this;
    }

    /**
     * 设置返回码的节点名称
     *
     * @param statusNodeName 设置返回码节点的名称
     * @return 自身
     */
    public Request statusNode(String statusNodeName) {
        // validateData reads the status under this name, so an empty name is refused early.
        if (StringUtils.isEmpty(statusNodeName)) {
            throw new IllegalArgumentException("node can not be null or empty string");
        }
        this.statusNodeName = statusNodeName;
        return this;
    }

    /**
     * 设置信息节点的名称
     *
     * @param messageNodeName 消息节点的名称
     * @return 自身
     */
    public Request messageNode(String messageNodeName) {
        if (StringUtils.isEmpty(messageNodeName)) {
            throw new IllegalArgumentException("node can not be null or empty string");
        }
        this.messageNodeName = messageNodeName;
        return this;
    }

    /**
     * 设置数据节点的名称
     *
     * @param dataNodeName 数据节点的名称
     * @return 自身
     */
    public Request dataNode(String dataNodeName) {
        if (StringUtils.isEmpty(dataNodeName)) {
            throw new IllegalArgumentException("node can not be null or empty string");
        }
        this.dataNodeName = dataNodeName;
        return this;
    }

    /**
     * 设置请求url
     *
     * @param url 请求url
     * @return 自身
     */
    public Request url(String url) {
        if (!StringUtils.isEmpty(url)) {
            if (!url.startsWith("http")) {
            }
        }
        // Stored as given. For GET and DELETE, buildRequest later appends the query string to this
        // value.
        this.url = url;
        return this;
    }

    /**
     * 添加头部参数
     *
     * @param name  头部参数名
     * @param value 头部参数值
     * @return 自身
     */
    public Request addHeaders(String name, Object value) {
        // A repeated name replaces the earlier value. initHeader later overwrites packageName,
        // Client-Agent and X-Channel-Code.
        this.headers.put(name, value);
        return this;
    }

    /**
     * 添加参数
     *
     * @param name  参数名
     * @param value 参数值
     * @return 自身
     */
    public Request addParams(String name, Object value) {
        // Parameters added here are covered by the sign, because signing happens inside
        // buildRequest.
        this.params.put(name, value);
        return this;
    }

    /**
     * 使用DELETE方法请求
     *
     * @return 自身
     */
    public Request delete() {
        this.method = DELETE;
        return this;
    }

    /**
     * 添加头部参数
     *
     * @param headers 头部参数
     * @return 自身
     */
    public Request headers(Map<String, Object> headers) {
        // Replaces the whole map, dropping anything added through addHeaders. The passed map
        // itself is kept and later receives the fixed headers from initHeader.
        this.headers = headers;
        return this;
    }

    /**
     * 文件,当需要上传文件需要调用该方法
     * <p>
     * 这里需要把方法设置成POST
     *
     * @param name 要上传文件在表单中的name属性值
     * @param file 要上传的文件
     * @return 自身
     */
    public Request file(String name, File file) {
        // Only handlePostRequest reads files. Any entry here turns a POST into a multipart form.
        this.files.put(name, file);
        return this;
    }

    /**
     * 使用GET方法请求
     *
     * @return 自身
     */
    public Request get() {
        this.method = GET;
        return this;
    }

    /**
     * 动作回调
     * <p>
     * 注意：该参数在网络调用前调用才有效
     *
     * @param callback 用户操作成功后的回调
     * @return 自身
     */
    public <T> Request callback(ActionCallback<T> callback) {
        this.callback = callback;
        return this;
    }

    /**
     * 添加参数
     * <p>
     * 注意：该参数在网络调用前调用才有效
     *
     * @param params 请求参数
     * @return 自身
     */
    public Request params(Map<String, Object> params) {
        // The passed map is kept by reference and receives the base parameters and the sign during
        // buildRequest. After a POST or PUT it is cleared.
        this.params = params;
        return this;
    }

    /**
     * POST信息
     *
     * @return 自身
     */
    public Request post() {
        this.method = POST;
        return this;
    }

    /**
     * PUT信息
     *
     * @return 自身
     */
    public Request put() {
        this.method = PUT;
        return this;
    }

    /**
     * 解析对象
     *
     * @param clazz 解析类型
     * @return 自身
     */
    public <T extends AbstractParser> Request parser(Class<T> clazz) {
        if (clazz == null) {
            throw new IllegalArgumentException("parser can not be null");
        }
        try {
            // Instantiated through the no-argument constructor. On failure the error is only
            // printed and parser keeps its previous value, which is null if never set, so
            // RequestManager then falls back to Gson.
            this.parser = clazz.newInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return this;
    }

    /**
     * 是否签名
     *
     * @param signature true:参数签名
     * @return 自身
     */
    public Request signature(boolean signature) {
        this.signature = signature;
        return this;
    }

    /**
     * 设置返回值类型
     *
     * @param type 类型
     * @return 自身
     */
    public Request type(int type) {
        // RequestManager treats TYPE_JSON with status and data checks. Any other value gets the
        // raw body string.
        this.type = type;
        return this;
    }

    /**
     * 处理网络缓存
     *
     * @param builder 请求构建器
     * @return 请求
     */
    private okhttp3.Request handleCache(okhttp3.Request.Builder builder) {
        CacheControl.Builder cacheBuilder = new CacheControl.Builder();
        // A positive maxSteal accepts a cached response up to that many seconds stale. Zero or
        // less sends no-cache, so the cache cannot answer without the server.
        if (maxSteal > 0) {
            cacheBuilder.maxStale(maxSteal, TimeUnit.SECONDS);
        } else {
            cacheBuilder.noCache();
        }
        return builder.cacheControl(cacheBuilder.build()).build();
    }

    private void handleDeleteRequest(okhttp3.Request.Builder builder) {
        // DELETE carries an empty form body. Its parameters go into the URL through handleUrl in
        // buildRequest.
        MediaType formMediaType = MediaType.parse("application/x-www-form-urlencoded");
        builder.delete(RequestBody.create(formMediaType, ""));
    }

    /**
     * 添加头部字段
     *
     * @param builder 请求构建器
     */
    private void handleHeader(okhttp3.Request.Builder builder) {
        // The fixed headers are put into the map before the loop so they are sent too. Null values
        // become "" before addHeader, while the log line shows the original value.
        initHeader();
        for (String name : headers.keySet()) {
            Object value = headers.get(name);
            if (value == null) {
                value = "";
            }
            builder.addHeader(name, value.toString());
            Logging.d(TAG, "[REQUEST HEADER] " + name + ":" + headers.get(name));
        }
    }

    private String handleParams() {
        for (String name : params.keySet()) {
            Logging.d(TAG, "[PARAMS] " + name + "=" + params.get(name));
        }
        // Uses MapUtils without the flag that getSign passes.
        return MapUtils.mapToUrlString(params);
    }

    private void handlePostRequest(okhttp3.Request.Builder builder) {
        MediaType formMediaType = MediaType.parse("application/x-www-form-urlencoded");
        RequestBody body;
        // With files present, each parameter becomes a text part through toString, and each file
        // becomes an image/png part named by its map key and carrying its file name.
        if (!files.isEmpty()) {
            MultipartBody.Builder multipartBuilder = new MultipartBody.Builder();
            multipartBuilder.setType(MultipartBody.FORM);
            for (String paramKey : params.keySet()) {
                multipartBuilder.addFormDataPart(paramKey, params.get(paramKey).toString());
            }
            for (String fileKey : files.keySet()) {
                File file = files.get(fileKey);
                multipartBuilder.addFormDataPart(fileKey, file.getName(), RequestBody.create(MediaType.parse("image/png"), file));
            }
            body = multipartBuilder.build();
        } else {
            body = RequestBody.create(formMediaType, handleParams());
        }
        builder.post(body);
        // POST never calls handleUrl, so the parameters exist only in the body. The map is emptied
        // once the body is built.
        params.clear();
    }

    private void handlePutRequest(okhttp3.Request.Builder builder) {
        MediaType formMediaType = MediaType.parse("application/x-www-form-urlencoded");
        // PUT sends the parameters as a form-encoded body, like a POST without files.
        String paramsString = handleParams();
        builder.put(RequestBody.create(formMediaType, paramsString));
        params.clear();
    }

    private void handleUrl(String paramsString) {
        if (!url.contains("?")) {
            url += "?";
        }
        if (!url.endsWith("?")) {
            url += "&";
        }
        if (!StringUtils.isEmpty(paramsString)) {
            url += paramsString;
        }
        Logging.d(TAG, url);
    }

    private void initHeader() {
        // These values overwrite any caller header with the same name.
        headers.put("packageName", IflyHelper.getPackageName());
        headers.put("Client-Agent", VersionInfo.getClientAgent());
        headers.put("X-Channel-Code", SystemInfo.channelID);
    }

    public String getUrl() {
        return url;
    }

    public String getMethod() {
        return method;
    }

    public ActionCallback getCallback() {
        return callback;
    }

    public AbstractParser getParser() {
        return parser;
    }

    public static Request newInstance() {
        return new Request();
    }

    public int getType() {
        return type;
    }

    public String getStatusNodeName() {
        return statusNodeName;
    }

    public String getMessageNodeName() {
        return messageNodeName;
    }

    public String getDataNodeName() {
        return dataNodeName;
    }
}
