/*
 * Keeps a per-book JSON record of small integer flags on external storage, and sends three kinds
 * of feedback to the server: incomplete book, update request and error correction. The save path
 * reads and rewrites the whole record, and the check-and-set helper uses the read and save paths
 * so that a key is let through only once per book. Each post method sets the observer on one
 * shared delegate and calls onStart. It then queues a task that gathers the user, channel and
 * version fields and hands them, with the encoded text, to InterfaceRequest. The delegate's
 * callback turns the server reply into a Result for that observer.
 */
package com.iflytek.business.errorcorrect;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.util.Log;

import com.iflytek.business.common.Result;
import com.iflytek.business.common.serverinterface.InterfaceRequest;
import com.iflytek.business.common.serverinterface.ServerInterface;
import com.iflytek.business.common.serverinterface.SystemInfo;
import com.iflytek.business.content.download.BookDownloadHelper;
import com.iflytek.business.interfaces.HttpRequestDelegate;
import com.iflytek.ggread.config.ConstantConfigs;
import com.iflytek.ggread.net.NetworkDelegate.NetworkState;
import com.iflytek.pay.interfaces.IObserver;
import com.iflytek.util.common.JsonUtil;
import com.iflytek.util.handler.Dispatch;
import com.iflytek.util.log.Logging;

import org.apache.http.Header;
import org.json.JSONObject;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class Feedbacker {
    protected static final String TAG = "Feedbacker";
    
    /**
     * The single shared instance created by getInstance; it keeps the Context from the first call,
     * and contexts passed in later calls are ignored.
     */
    private static Feedbacker mInstance = null;
    /**  k-v记录本地书籍信息 */
    public static final String PATH_BOOK_FEEDBACK = Environment.getExternalStorageDirectory().getPath() + "/readApp/download/content/%s/feedback_record.g";
    Context mContext;
    
    public Feedbacker(Context context) {
        mContext = context;
    }
    
    public static Feedbacker getInstance(Context context) {
        if (mInstance==null)
            mInstance = new Feedbacker(context);
        return mInstance;
    }
    
    /**
     * Returns 0 when the file read throws, yields null, is not parsed into a map, lacks the key or
     * holds a non-numeric value; a stored "1" gives 1.
     */
    public int getFeedbackRecord(String book_id, String key) {
        String content = null;
        try {
            content = BookDownloadHelper.readDataFromFile(String.format(PATH_BOOK_FEEDBACK, book_id));
        } catch (IOException e) {
            // hide
        }
        if (content!=null) {
            Map<String, String> map = (Map<String, String>) JsonUtil.jsonToMap(content);
            if (map!=null) {
                int value = 0;
                try {
                    // A missing key passes null to parseInt, which throws NumberFormatException
                    // and leaves value at 0.
                    value = Integer.parseInt(map.get(key));
                } catch(NumberFormatException e) {
                    // hide
                }
                return value;
            }
        }
        return 0;
    }
    
    /**
     * Read-modify-write of the whole record, which keeps other keys and stores value as a decimal
     * string: saving 1 under "b" into {"a":"0"} writes {"a":"0","b":"1"}.
     */
    public void saveFeedbackRecord(String book_id, String key, int value) {
        // An IOException from the read skips the write, and both kinds are swallowed, so callers
        // get no sign of failure.
        try {
            // 读取json
            String content = BookDownloadHelper.readDataFromFile(String.format(PATH_BOOK_FEEDBACK, book_id));
            Map<String, String> map = null;
            if (content!=null) {
                map = (Map<String, String>) JsonUtil.jsonToMap(content);
            }
            // map操作
            if (map==null)
                map = new HashMap<String, String>();
            map.put(key, value + "");
            // 写入json
            content = JsonUtil.objectToJson(map);
            BookDownloadHelper.writeDataToFileAlways(String.format(PATH_BOOK_FEEDBACK, book_id), content);
        } catch (IOException e) {
            // hide
        }
    }
    
    /**
     * Marks the key as sent (value 1) for the book. Returns true only when the record was not
     * already 1, so callers post the feedback once per book and key.
     */
    public boolean writeFeedbackRecord(String book_id, String key) {
        if (getFeedbackRecord(book_id, key) == 1) {
            return false;
        }
        // Any other stored value, including the 0 returned for a missing record, is replaced by 1.
        saveFeedbackRecord(book_id, key, 1);
        return true;
    }

    /**
     * One delegate is shared by all three post methods, so the observer set by the latest call
     * also receives the reply to any request still in flight.
     */
    HttpRequestDelegate mFeedbackDelegator = new HttpRequestDelegate() {
        @Override
        public void interfaceNotify(com.iflytek.business.common.serverinterface.ServerInterface server, NetworkState state, int cookie, int status, byte[] data,
                int dataLen, String tag, Header[] headers) {
            // The base call stores the raw reply JSON in the delegate's own mResult; this handler
            // reports a separate, fresh Result instead.
            super.interfaceNotify(server, state, cookie, status, data, dataLen, tag, headers);
            Result result = new Result();
            Logging.d(TAG, "InterfaceNotify ");
            //请求出错
            if(state == NetworkState.ERROR){
                if(null != mRequestObserver){
                    mRequestObserver.onError(4099);
                }
            } 
            //请求成功后请求返回
            else if (state == NetworkState.COMPLETE) {
                String sData = null;
                // An empty or missing body leaves sData null, so the observer still gets onResult,
                // with the Result in whatever state its constructor gave it.
                if (data != null && dataLen > 0) {
                    try {
                        sData = new String(data, "UTF-8");
                    } catch(Exception e) {
                        // pass
                    }
                }
                // 解析结果
                if (sData!=null) {
                    try {
                        Logging.i(TAG, "result json str : " + sData);
                        JSONObject obj = new JSONObject(sData);
                        if (obj != null) {
                            // The reply's integer status field decides success through
                            // InterfaceRequest.isRequestSuccess; a body that is not JSON or lacks
                            // status throws and is reported as STATUS_EXCEPTION.
                            if(InterfaceRequest.isRequestSuccess(obj.getInt("status"))){
                                result.setState(Result.STATUS_SUCCESS);
                            }else{
                                result.setState(Result.STATUS_FAILED); // 请求失败
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        result.setState(Result.STATUS_EXCEPTION);
                    }
                }
                // 请求完成
                if(null != mRequestObserver){
                    mRequestObserver.onResult(result); 
                }
            } 
            // 请求出错
            else {
                if(null != mRequestObserver){
                    mRequestObserver.onError(4099);
                }
            }
        };
    };

    /**
     * 提交书籍不完整反馈
     */
    public void syncPostBookNotCmplInfo(final String content, IObserver observer) {
        mFeedbackDelegator.setObserver(observer);
        if (observer != null) {
            observer.onStart();
        }
        final long delayTime = 0;
        Dispatch.getInstance().postDelayed(new Runnable() {
            @Override
            public void run() {
                String encodeContent = null;
                try {
                    // Form-encodes the text as UTF-8, so "a b&c" becomes "a+b%26c".
                    encodeContent = URLEncoder.encode(content, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                String userId = null;
                // Without a plugin user id, the absolute value of a random long, in decimal, is
                // used; 4611686018427387904, for example, is cut below to 461168601842738.
                if (SystemInfo.pluginUserlID == null) {
                    Random rand = new Random();
                    Long num = Math.abs(rand.nextLong());
                    userId = num + "";
                } else {
                    userId = SystemInfo.pluginUserlID;
                }
                // Applies to both plugin-supplied and random ids, keeping at most the first 15
                // characters.
                if (userId.length() > 15) {
                    userId = userId.substring(0, 15);
                }
                Log.i("userid", userId);
                String channelId = SystemInfo.pluginChannelID;
    
                String versionName = "";
                try {
                    PackageInfo pckg = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
                    versionName = pckg.versionName;
                } catch (Exception e) {
                    e.printStackTrace();
                }
    
                // The server interface is created on first use, here on the task's thread, and
                // reused by every later post.
                ServerInterface server = mFeedbackDelegator.getServerInterface(mContext);
                
                // The reply comes back through mFeedbackDelegator.interfaceNotify; the content
                // type constant marks this as incomplete-book feedback.
                InterfaceRequest.PluginSendFeedBack(server, mFeedbackDelegator, userId, encodeContent, ConstantConfigs.FEEDBACK_CONTENTTYPE_BOOK_NOT_COMPLETE, channelId, versionName, null, true);
            }
        }, delayTime);
    }

    /**
     * 提交催更反馈
     */
    public void syncPostBookUrgeInfo(final String content, IObserver observer) {
        mFeedbackDelegator.setObserver(observer);
        if (observer != null) {
            observer.onStart();
        }
        final long delayTime = 0;
        Dispatch.getInstance().postDelayed(new Runnable() {
            @Override
            public void run() {
                String encodeContent = null;
                try {
                    encodeContent = URLEncoder.encode(content, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                String userId = null;
                if (SystemInfo.pluginUserlID == null) {
                    Random rand = new Random();
                    Long num = Math.abs(rand.nextLong());
                    userId = num + "";
                } else {
                    userId = SystemInfo.pluginUserlID;
                }
                if (userId.length() > 15) {
                    userId = userId.substring(0, 15);
                }
                Log.i("userid", userId);
                String channelId = SystemInfo.pluginChannelID;
    
                String versionName = "";
                try {
                    PackageInfo pckg = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
                    versionName = pckg.versionName;
                } catch (Exception e) {
                    e.printStackTrace();
                }
    
                ServerInterface server = mFeedbackDelegator.getServerInterface(mContext);
                
                InterfaceRequest.PluginSendFeedBack(server, mFeedbackDelegator, userId, encodeContent, ConstantConfigs.FEEDBACK_CONTENTTYPE_SEEK_UPDATE, channelId, versionName, null, true);
            }
        }, delayTime);
    }

    /**
     * 提交纠错
     */
    public void syncPostErrCorrect(final String content, final String multiType, IObserver observer) {
        mFeedbackDelegator.setObserver(observer);
        if (observer != null) {
            observer.onStart();
        }
        final long delayTime = 0;
        Dispatch.getInstance().postDelayed(new Runnable() {
            @Override
            public void run() {
                String encodeContent = null;
                try {
                    encodeContent = URLEncoder.encode(content, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                String userId = null;
                if (SystemInfo.pluginUserlID == null) {
                    Random rand = new Random();
                    Long num = Math.abs(rand.nextLong());
                    userId = num + "";
                } else {
                    userId = SystemInfo.pluginUserlID;
                }
                if (userId.length() > 15) {
                    userId = userId.substring(0, 15);
                }
                Log.i("userid", userId);
                String channelId = SystemInfo.pluginChannelID;
    
                String versionName = "";
                try {
                    PackageInfo pckg = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
                    versionName = pckg.versionName;
                } catch (Exception e) {
                    e.printStackTrace();
                }
    
                String sMultiType = null;
                try {
                    sMultiType = URLEncoder.encode(multiType, "UTF-8");
                } catch (UnsupportedEncodingException e1) {
                    e1.printStackTrace();
                }
                
                ServerInterface server = mFeedbackDelegator.getServerInterface(mContext);
                
                InterfaceRequest.PluginSendFeedBack(server, mFeedbackDelegator, userId, encodeContent, ConstantConfigs.FEEDBACK_CONTENTTYPE_ERR_CORRECT, sMultiType, channelId, versionName, null, true);
            }
        }, delayTime);
    }
}
