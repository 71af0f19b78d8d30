/*
 * Wraps a Network instance to send requests to two server families, builds URLs and header maps
 * from static SystemInfo state, and passes results to a ServerInterfaceDelegate. setNewRequest
 * cancels any running task and clears the buffers, may open a .tmp file for the body, then starts
 * the task and posts a loading-dialog message. Network calls back onLoadNetworkData, which buffers
 * or writes each chunk and, on COMPLETE, renames the temp file, reads result headers, unzips when
 * flagged and notifies the delegate. A static list keyed by Context tracks current and previous
 * page URLs, which feed the PrevUrl header. Dialog changes go through a Handler, so they run on
 * the thread that built the instance.
 */
package com.iflytek.business.common.serverinterface;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.iflytek.ggread.config.ConstantConfigs;
import com.iflytek.ggread.net.Network;
import com.iflytek.ggread.net.Network.MethodType;
import com.iflytek.ggread.net.Network.NetworkType;
import com.iflytek.ggread.net.NetworkDelegate;
import com.iflytek.ggread.net.NetworkDelegate.NetworkState;
import com.iflytek.ggread.widget.GuGuLoadingDialog;
import com.iflytek.util.common.Compress;
import com.iflytek.util.common.IflyHelper;
import com.iflytek.util.log.Logging;
import com.iflytek.util.setting.IflySetting;
import com.mftxtxs.novel.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.Header;

import unnamed.Logger;

/**
 * One instance runs one request at a time, because it owns a single Network, one file stream and
 * one memory buffer, and setNewRequest cancels whatever is running before it starts.
 */
public class ServerInterface 
        implements NetworkDelegate{
	/**
	 * Receives every outcome: the delegate gets COMPLETE, ERROR or CANCELED along with the server
	 * result code, the request id, the body bytes and their length, the saved file path (or null)
	 * and the response headers.
	 */
	public interface ServerInterfaceDelegate{
		public void interfaceNotify(
				ServerInterface sender,
				NetworkState state,
				int resultCode,
				int requestId,
				byte[] data,
				int dataLength,
				String fileName,
				Header[] header);
	};
	
	private ServerInterfaceDelegate delegate;
	
	private Context context;
	private Handler handler;
	/**
	 * Open only while the body is being streamed to fileName plus ".tmp". When it is null,
	 * incoming chunks are collected in data instead.
	 */
	private FileOutputStream fileStream;
	private String fileName;
	private static String FILE_EXTENSION_TEMP = ".tmp";
	/**
	 * Static and public, so it holds the last URL set by any instance. Only the cache path and the
	 * full-URL default branch of setNewRequest assign it.
	 */
	public static String currRequestUrl;
	private boolean showDialog = true;
	/**
	 * In-memory body. Each chunk is appended by copying into a new array, and dataLen holds the
	 * number of valid bytes.
	 */
	private byte[] data = null;
	private int dataLen = 0;
	
	public final static int USE_CMCC_INTERFACE = 1;
	public final static int USE_PLUGIN_INTERFACE = 2;
	
	/**
	 * Static, so each new instance overwrites it with the current connection type, and every
	 * instance then uses that value for the x-up-bear-type header.
	 */
	private static NetworkType networkType = NetworkType.NETWORK_TYPE_CMWAP;
	
	Network network;
	
	GuGuLoadingDialog progressDialog;
	
	/**
	 * When false, the next setNewRequest keeps the buffers once and sets the flag back to true.
	 */
	private boolean resetData = true;
	/**
	 * Used as a stack: the last entry belongs to the most recently registered Context, and only
	 * that entry is read or replaced.
	 */
	private static ArrayList<ContextUrlInfo> contextUrlInfo;
	
	private boolean networkCanCancel = true;
	
	public void setCanCancel(boolean canCancel){
		networkCanCancel = canCancel;
	}
	
	public void setShowDialog(boolean value){
		showDialog = value;
	}
	
	public void setDelegate(ServerInterfaceDelegate interfaceDelegate){
		delegate = interfaceDelegate;
	}
	
	/**
	 * new Handler() with no Looper argument binds to the calling thread's Looper. The constructor
	 * therefore has to run on a thread that has one, usually the UI thread, or creating the
	 * Handler fails.
	 */
	public ServerInterface(Context uiContext, ServerInterfaceDelegate interfaceDelegate){
		delegate = interfaceDelegate;
		context = uiContext;
		network = new Network();
		networkType = Network.getNetworkType(context);
		network.setDelegate(this);
		handler = new Handler(){
			public void handleMessage(Message msg) {
				// what 0 hides the dialog, 1 shows it without cancel and 2 shows it with cancel.
				// arg1 and arg2 carry the needLoadingView and preserve flags into update().
				if (msg.what != 0) {
					if (progressDialog != null) {
						// A dialog built for an older Context is dismissed and replaced, so the
						// dialog always belongs to the Context this instance holds.
						if (progressDialog.currContext != context) {
							progressDialog.dismiss();
							progressDialog = new GuGuLoadingDialog(
									context, R.style.AlertDialogStyle);
						}
					} else {
						progressDialog = new GuGuLoadingDialog(context,
								R.style.AlertDialogStyle);
					}
					// The dialog receives the Network so that it can reach the running task.
					progressDialog.network = network;
					progressDialog.update((String) msg.obj, msg.arg1 == 1,
							msg.what == 2, msg.arg2 == 1);
					try {
						progressDialog.dismiss();//解决多个
						if (progressDialog.isShowing() == false) {
							progressDialog.show();
						}

					} catch (Exception e) {
						Logging.e("", e.toString());

					}
				} else {
					if (progressDialog != null) {
						progressDialog.dismiss();
						progressDialog = null;
					}
				}
			}
		};
	}
	
	/**
	 * Closes any open temp stream without deleting the .tmp file, and drops the buffered body and
	 * the file name. It is called before each request and after every ERROR, CANCELED or COMPLETE.
	 */
	private void resetData // 清空缓存内数据
	(
	)
	{
		if (fileStream != null){
			try{fileStream.close();} catch (Exception ex){}
			fileStream = null;
		}
		fileName = null;
		data = null;
		dataLen = 0;
	}
	
	/**
	 * clear empties the stack. A non-null urlInfo updates the top entry when it belongs to the
	 * same Context, and otherwise pushes a new entry. A null urlInfo pops the top entry only when
	 * it belongs to this Context. Example: the top is {ctxA, "p1"} and the call is (ctxA, "p2"),
	 * so the top becomes urlInfo "p2" with prevUrlInfo "p1". A call of (ctxB, "q") then pushes a
	 * second entry.
	 */
	public static void setContextUrlInfo(Context context, String urlInfo, boolean clear){
		boolean newInfo = true;
		if (clear){
			if (contextUrlInfo != null){
				contextUrlInfo.clear();
			}
		} else if (urlInfo != null){
			if (contextUrlInfo == null){
				contextUrlInfo = new ArrayList<ContextUrlInfo>();
			} else {
				int count = contextUrlInfo.size();
				if (count > 0){
					ContextUrlInfo lastUrlInfo = contextUrlInfo.get(count - 1);
					if (lastUrlInfo.context == context){
						newInfo = false;
						lastUrlInfo.prevUrlInfo = lastUrlInfo.urlInfo;
						lastUrlInfo.urlInfo = urlInfo;
					}
				}
			}
			
			if (newInfo){
				ContextUrlInfo lastUrlInfo = new ContextUrlInfo();
				contextUrlInfo.add(lastUrlInfo);
				lastUrlInfo.context = context;
				lastUrlInfo.urlInfo = urlInfo;
			}
		} else if (contextUrlInfo != null){
			int count = contextUrlInfo.size();
			if (count > 0){
				ContextUrlInfo lastUrlInfo = contextUrlInfo.get(count - 1);
				if (lastUrlInfo.context == context){
					contextUrlInfo.remove(count - 1);
				}
			}
		}
	}
	
	/**
	 * Fills map with the plugin-style headers taken from static SystemInfo and settings state. The
	 * values already in map are overwritten key by key, and keys absent here are kept.
	 */
	public static void setRequestHeader(
	        Map<String, String> map,
	        int requestId, 
	        String currUrl, 
	        boolean usePrevUrl){
	    map.put("Client-Agent", VersionInfo.getClientAgent());
        map.put("packageName", IflyHelper.getPackageName());

        if (SystemInfo.pluginChannelID != null) {
            map.put("X-Channel-Code", SystemInfo.pluginChannelID);
        }
        if (SystemInfo.pluginToken != null) {
            map.put("Token", SystemInfo.pluginToken);
        }
        if (SystemInfo.currentCid != null && SystemInfo.currentCid.length() > 0) {
            map.put("cid", SystemInfo.currentCid);
        }
        if (SystemInfo.schemeId != null && SystemInfo.schemeId.length() > 0) {
            map.put("schemeId", SystemInfo.schemeId);
        }
        if (SystemInfo.readingConfigs.nd == 1) {
            map.put("nd", "1");
        }

        // 添加UserAccount和loginType两个参数
        String account = IflySetting.getInstance().getString("userAccount");
        String loginType = "0";
        if (SystemInfo.loginType == 1) {
            loginType = "1";
        }
        // 默认Userid
        map.put("Userid", "420618");
        // With both a plugin user type and an account, the headers carry Userid and UserType and
        // never a password. Otherwise requests 120, 101 and 124 send an empty password.
        if (SystemInfo.pluginUserType != null
                && SystemInfo.userAccount != null) {
            if (SystemInfo.pluginUserlID != null) {
                map.put("Userid", SystemInfo.pluginUserlID);
            }
            map.put("UserType", SystemInfo.pluginUserType);
        } else {
            // 输入款管登录的验证码，换取用户ID的时候（Request ID=120时）需传入空的密码
            if (requestId == 120) {
                if (SystemInfo.userAccount != null
                        && SystemInfo.userAccount.length() > 0) {
                }
                map.put("password", "");
            } else {
                if (SystemInfo.pluginUserlID != null) {
                    map.put("Userid", SystemInfo.pluginUserlID);
                }
                if (requestId == 101 || requestId == 124) {
                    map.put("password", "");
                }
            }
        }
        map.put("Logintype", loginType);

        map.put("UserAccount", account);
        map.put("SupportFeeType", String.valueOf(SystemInfo.pluginSupportFeeType));

        if (SystemInfo.imei != null) {
            map.put("imei", SystemInfo.imei);
        }
        if (SystemInfo.imsi != null) {
            map.put("imsi", SystemInfo.imsi);
        }

        if (SystemInfo.phoneInfo != null) {
            // 手机制造商/型号/系统版本/SDK版本/屏幕的宽度像素*高度像素
            String deviceAgent = SystemInfo.phoneInfo.buildManufacturer + "/"
                    + SystemInfo.phoneInfo.buildModel + "/"
                    + SystemInfo.phoneInfo.buildVersionRelease + "/"
                    + SystemInfo.phoneInfo.buildVersionSDK + "/"
                    + ConstantConfigs.nScreenWidth + "*"
                    + ConstantConfigs.nScreenHeight;
            map.put("DeviceAgent", deviceAgent);
        }

        String networkTypeName = "";

        // Maps the connection type to a lowercase header value. Any type other than the three
        // listed becomes "none".
        switch (SystemInfo.networkType) {

            case NETWORK_TYPE_CMNET:
                networkTypeName = "cmnet";
                break;

            case NETWORK_TYPE_CMWAP:
                networkTypeName = "cmwap";
                break;

            case NETWORK_TYPE_WIFI:
                networkTypeName = "wifi";
                break;

            default:
                networkTypeName = "none";
                break;
        }

        map.put("NetworkType", networkTypeName);

        if (SystemInfo.pluginPackageID != null) {
            map.put("packageID", SystemInfo.pluginPackageID);
        }

        // PrevUrl comes from the top stack entry: its previous URL when usePrevUrl is true, and
        // its current URL when it is false. Example: top {urlInfo "B", prevUrlInfo "A"} gives "A"
        // with usePrevUrl true and "B" with usePrevUrl false.
        if (contextUrlInfo != null) {
            int count = contextUrlInfo.size();
            if (count > 0) {
                ContextUrlInfo urlInfo = contextUrlInfo.get(count - 1);
                if (usePrevUrl) {
                    if (urlInfo.prevUrlInfo != null) {
                        map.put("PrevUrl", urlInfo.prevUrlInfo);
                    }
                } else {
                    if (urlInfo.urlInfo != null) {
                        map.put("PrevUrl", urlInfo.urlInfo);
                    }
                }
            }
        }
        if (currUrl != null) {
            map.put("CurrUrl", currUrl);
        }
	}
	
	/**
	 * Builds the plugin headers for request id 100, with action as CurrUrl and PrevUrl taken from
	 * the previous URL, adds page and device fields, and returns them as a flat JSON object of
	 * string values.
	 */
	public static String getPluginRequestHeaderJsonData(String action) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("packageName", IflyHelper.getPackageName());
        setRequestHeader(map, 100, action, true);
        map.put("CallByPageAjax", "1");
        // 添加DeviceId参数
        String deviceId = IflySetting.getInstance().getString(
                "com.iflytek.read.IFLY_XPUSH_DEVICE_ID");
        if (deviceId != null && deviceId.length() != 0) {
            map.put("DeviceId", deviceId);
        }
        // 添加版本号参数，当前版本号
        String ver = String.valueOf(IflyHelper.getVersionCode());
        if (ver != null && ver.length() != 0) {
            map.put("vercode", ver);
        }
        
        // Keys follow HashMap iteration order, which is unspecified. Values are wrapped in quotes
        // as they are, and every value, numbers included, becomes a JSON string.
        String jsonData = "{";
        Iterator<String> iterator = map.keySet().iterator();
        while (iterator.hasNext()) {
            String key = iterator.next();
            jsonData += "\"" + key + "\":\""
                    + map.get(key) + "\"";
            if (iterator.hasNext()) {
                jsonData += ",";
            }
        }

        jsonData += "}";

        return jsonData;
	}
	
	/**
	 * USE_PLUGIN_INTERFACE delegates to setRequestHeader with the current URL as PrevUrl.
	 * USE_CMCC_INTERFACE builds its own fixed set. Any other serverType returns an empty map.
	 */
	public static Map<String, String> getRequestHeader
	(
	    ServerInterface si,
		int serverType,
		String action,
		int requestId,
		MethodType methodType,
		Map<String, String> otherMap,
		String currUrl
	)
	{
		Map<String, String> map = new HashMap<String, String>();
		switch (serverType){
		case USE_PLUGIN_INTERFACE:
		    setRequestHeader(map, requestId, currUrl, false);
			break;
		case USE_CMCC_INTERFACE:
			map.put("Client-Agent", VersionInfo.getClientAgent());
			map.put("APIVersion", VersionInfo.API_VERSION);
			map.put("Encoding-Type", "gzip");
			
			if (methodType == MethodType.METHOD_POST){
				map.put("Content-Type", "application/xml");
			}

			if (action != null){
				map.put("Action", action);
			}
			
			if (SystemInfo.cookie != null){
				map.put("Cookie", SystemInfo.cookie);
			}
			if (SystemInfo.channelID != null) {
				map.put("X-Channel-Code", SystemInfo.channelID);
			}
			// Request 7 always sends user-id "0". Every other request sends SystemInfo.userId.
			if(requestId == 7){
				map.put("user-id", "0");
			}else{
				map.put("user-id", SystemInfo.userId);
			}
            String netType = "WLAN";
            if (networkType == NetworkType.NETWORK_TYPE_CMWAP) {
                netType = "CMWAP";
            }
            if (SystemInfo.loginType == 3) {
                map.put("x-cmread-msisdn", SystemInfo.userAccount);
            }
            map.put("x-up-bear-type", netType);
            map.put("x-cmread-login-type", String.valueOf(SystemInfo.loginType));
            // Requests 1, 2 and 7 go out without ClientHash and without otherMap. For the other
            // requests, otherMap is applied last, so its entries override any header built above.
            switch (requestId) {
            case 1:
            case 2:
            case 7:
                break;
            default:
                // Add ClientHash before sending request
                if (SystemInfo.clientHash != null) {
                    map.put("ClientHash", SystemInfo.clientHash);
                }

                // Sometimes we need to add some special header.
                if (otherMap != null) {
                    map.putAll(otherMap);
                }

                break;
            }
            break;
		}
		// 只记录头名称，不记录Cookie、Token等值
		Logger.log(map.keySet().toString());
		return map;
	}
	
	/**
	 * Returns null for requests 3 and 4 and for an unknown serverType. USE_CMCC_INTERFACE appends
	 * request directly to the base URL. The plugin branch appends action, then "?" and request,
	 * and ignores request when action is null. Example: action "a.do" and request "x=1" give
	 * server URL + "a.do?x=1".
	 */
	public static String getRequestUrl(
		int serverType,
		int requestId,
		String action,
		String request
	)
	{
		String result = null;
		switch (requestId){
		case 3:
		case 4:
			break;
		default:
			if (serverType == USE_CMCC_INTERFACE){
				result = VersionInfo.CMCC_SERVER_URL;
				if (request != null){
					result += request;
				}
			}
			else if (serverType == USE_PLUGIN_INTERFACE){
			    if (requestId == 123){
			        result = VersionInfo.PLUGIN_ROUTE_URL;
			    } else {
			        result = VersionInfo.getServerUrl();
			    }
				if (action != null){
					result += action;
					if (request != null){
						result += "?" + request;
					}
				}
			}
		}		
		return result;
	}
	  
    /**
     * Always returns 1, whether the body came from cache or a network task was started.
     */
    public int setNewRequest
    (
            int serverType,
            String action,
            String request,
            int requestId,
            MethodType methodType,
            boolean saveToFile,
            boolean forceRequest,
            String localFileName,
            Map<String, String> otherMap,
            String content,
            boolean supportPeristent
    )
    {
        // Cancels the previous task before the buffers are cleared, so that late chunks from the
        // old request do not mix into the new one.
        network.cancelRequest();
        if (resetData) {
            resetData();
        } else {
            resetData = true;
        }

        if (localFileName != null) {
            // Cache shortcut: for request 900 with saveToFile set, when checkFileNeedUpdate
            // returns false for a 600000 ms window, the file is read and handed to the delegate
            // right away as COMPLETE with result code 0 and no headers. No network task or dialog
            // is started.
            if (requestId == 900
                    && saveToFile
                    && !SystemInfo.checkFileNeedUpdate(localFileName, 10 * 60 * 1000)) {
                currRequestUrl = request;

                FileInputStream stream = null;
                byte[] byteData = null;
                int byteLen = 0;
                try {
                    stream = new FileInputStream(localFileName);
                    byteLen = stream.available();
                    byteData = new byte[byteLen];
                    stream.read(byteData);
                } catch (Exception e) {
                    e.printStackTrace();
                    byteData = null;
                } finally {
                    if (stream != null) {
                        try {
                            stream.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                // A read failure or an empty file returns without any delegate call.
                if (delegate != null && byteData != null && byteLen > 0) {
                    Logger.logBytes(byteData);
                    delegate.interfaceNotify(
                            this,
                            NetworkState.COMPLETE,
                            0,
                            requestId,
                            byteData,
                            byteLen,
                            localFileName,
                            null);
                }
                return 1;
            }
            // The target and temp files are deleted first, so the target path only exists again
            // after a completed download. If the temp stream cannot be opened, fileStream stays
            // null, the body is collected in memory, and fileName is still set.
            fileName = localFileName;
            String filePathName = fileName + FILE_EXTENSION_TEMP;
            new File(fileName).delete();
            new File(filePathName).delete();

            try {
                fileStream = new FileOutputStream(filePathName);
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
        // With an action, the URL is assembled from the server base and the full URL is sent as
        // CurrUrl. Without one, request is used as the complete URL.
        if (action != null) {
            String requestUrl = ServerInterface.getRequestUrl(
                    serverType,
                    requestId,
                    action,
                    request);
            Map<String, String> map = ServerInterface.getRequestHeader(
                    this,
                    serverType,
                    action,
                    requestId,
                    methodType,
                    otherMap,
                    requestUrl);
            network.startNetworkTask(
                    requestUrl,
                    requestId,
                    methodType,
                    map,
                    content,
                    supportPeristent);
        } else if (request != null) {
            Map<String, String> map = null;
            // Requests 901 and 902 go out with no headers, and 905 and 906 use otherMap unchanged.
            // Only the default case builds the standard headers and records currRequestUrl.
            switch (requestId) {
            case 901:
                break;
            case 902:
                break;
            case 905:
                map = otherMap;
                break;
            case 906:
                map = otherMap;
                break;
            default:
                currRequestUrl = request;
                map = ServerInterface.getRequestHeader(
                        this,
                        serverType,
                        action,
                        requestId,
                        methodType,
                        otherMap,
                        currRequestUrl);
                break;
            }
            network.startNetworkTask(
                    request,
                    requestId,
                    methodType,
                    map,
                    content,
                    supportPeristent);
        }
        // The dialog message is posted after the task has started. Its cancel option follows
        // networkCanCancel.
        if (showDialog) {
            showDialog(
                    true,
                    "\u6b63\u5728\u52a0\u8f7d\uff0c\u8bf7\u7a0d\u5019",
                    true,
                    networkCanCancel,
                    false);
        }
        return 1;
    }
    
    /**
     * Turns the flags into a Handler message, so the dialog is always changed on the Handler's
     * thread even when this runs on a network callback thread.
     */
    private void showDialog
    (
            boolean show,
            String text,
            boolean needLoadingView,
            boolean canCancel,
            boolean preserve
    )
    {
        if (show) {
            Message msg = handler.obtainMessage();
            if (canCancel) {
                msg.what = 2;
            } else {
                msg.what = 1;
            }
            msg.arg1 = needLoadingView ? 1 : 0;
            msg.arg2 = preserve ? 1 : 0;
            msg.obj = text;
            handler.sendMessage(msg);
        } else {
            hideDialog();
        }
    }

    public void hideDialog()
    {
        Message msg = handler.obtainMessage();
        msg.what = 0;
        handler.sendMessage(msg);
    }
	
	public void cancelRequest()
	{
		if (network != null){
			network.cancelRequest();
		}
	}
	
	public void destroy()
	{
		if (network != null){
			network.destroy();
		}
	}
	
	public Context getContext(){
		return context;
	}
	
	/**
	 * Progress updates are ignored. Data arrives only through onLoadNetworkData.
	 */
	@Override
	public void onUpdateState(
			NetworkState updateType,
			int currentDataLen,
			Header[] headers,
			byte[] tempData,
			int dataLen,
			int totalLen){
	}
	
	@Override
	public void onLoadNetworkData
	(
		NetworkState stateType,
		int stateValue,
		Header[] headers,
		byte[] tempData,
		int dataLen,
		int totalLen
	)
	{
		int errorCode = 0;
		boolean isGZip = false;
		int len = 0;
		// pData starts as the memory buffer. On COMPLETE it is replaced by the file contents when
		// the body was streamed to disk.
		byte[] pData = data;
		switch(stateType){
		// stateValue is passed on as the request id. ERROR hides the dialog when one is enabled,
		// but CANCELED does not touch the dialog.
		case ERROR:
			if (showDialog){
				showDialog(false, "", false, false, false);
			}
			resetData();
			Logger.log("networkError");
			if (delegate != null) {
                delegate.interfaceNotify(
                        this,
                        NetworkState.ERROR,
                        0,
                        stateValue,
                        null,
                        0,
                        null,
                        null);
            }
			break;
		case CANCELED:
			resetData();
			Logger.log("networkCanceled");

			if (delegate != null) {
                delegate.interfaceNotify(
                        this,
                        NetworkState.CANCELED,
                        0,
                        stateValue,
                        null,
                        0,
                        null,
                        null);
            }
			break;
		// Example: 100 bytes held and a 50-byte chunk arrives, so a 150-byte array is made, the
		// old bytes are copied to 0..99, the chunk to 100..149, and dataLen becomes 150.
		case RECEIVED_DATA:
			if (tempData != null && dataLen > 0){
				if (fileStream != null){
					try{fileStream.write(tempData, 0, dataLen);}
                    catch(Exception ex){ex.printStackTrace();}
				} else {
					byte[] newData = new byte[dataLen + this.dataLen];
					if (data != null){
						System.arraycopy(data, 0, newData, 0, this.dataLen);
						System.arraycopy(tempData, 0, newData, this.dataLen, dataLen);
						this.dataLen += dataLen;
					} else {
						System.arraycopy(tempData, 0, newData, 0, dataLen);
						this.dataLen = dataLen;
					}
					data = newData;
				}
			}
			break;
		case COMPLETE:
			// showDialog is cleared before the delegate call, so later requests show no loading
			// dialog until setShowDialog(true) is called.
			boolean showDialogNow = showDialog;
			showDialog = false;
			if (fileStream != null){
				try{fileStream.close();} catch (Exception ex){ex.printStackTrace();}
				fileStream = null;
				// The temp file is renamed to its final name and the whole file is read back, so
				// the delegate receives the bytes and the path together.
				File srcFile = new File(fileName + FILE_EXTENSION_TEMP);
				File descFile = new File(fileName);
				srcFile.renameTo(descFile);
				srcFile.delete();
				try{
					FileInputStream stream = new FileInputStream(fileName);
					pData = new byte[stream.available()];
					stream.read(pData);
					len = pData.length;
					stream.close();
				} catch(Exception ex){pData = null;len = 0;}
			} else {
				pData = data;
				len = this.dataLen;
			}
			
			// 只有请求ID在1到11之间时才解析响应头
			if (headers != null && stateValue >= 1 && stateValue <= 11){
				for (int i = 0; i < headers.length; i++){
					Header header = headers[i];
					String name = header.getName();

					// Header names are compared without regard to case. result-code and
					// x-cmread-counter go through Integer.parseInt, so a non-numeric value throws
					// NumberFormatException out of this callback.
					if (name.compareToIgnoreCase("result-code") == 0){
						errorCode = Integer.parseInt(header.getValue());
					} else if (name.compareToIgnoreCase("Encoding-Type") == 0){
						if (header.getValue().compareToIgnoreCase("gzip") == 0){
							isGZip = true;
						}
					} else if (name.compareToIgnoreCase("Set-Cookie") == 0){
						SystemInfo.cookie = header.getValue();
					} else if (name.compareToIgnoreCase("x-result-msg") == 0){
					} else if (name.compareToIgnoreCase("x-cmread-counter") == 0){
						SystemInfo.counter = Integer.parseInt(header.getValue());
					} else if (name.compareToIgnoreCase("Request-URL") == 0){
					}
				}
			}
			boolean notifyDone = true;
			// Only the result codes 0, 2016, 2017, 7071 and 9004 reach the delegate, and 9004 also
			// saves the user info. Any other code skips the delegate but can still show a message
			// in the dialog.
			switch (errorCode){
			case 0:
			case 2016:
			case 2017:
				break;
			case 7071:
				break;
			case 9004:
			    SystemInfo.saveUserInfo(context);
			    break;
			default:
				notifyDone = false;
				break;
			}
			
			// Unzipping happens only for results that will be delivered and only when
			// Encoding-Type was gzip. Responses with stateValue outside 1..11 are never unzipped,
			// because their headers are not read.
			if (notifyDone && isGZip && pData != null && len > 0){
				try{
					pData = Compress.unGZip(pData);
					len = pData.length;
					if (len > 0 && fileName != null){
						try{
							// The unzipped data replaces the saved file at the same path. A write
							// failure is caught and delivers null data with length 0.
							FileOutputStream stream = new FileOutputStream(fileName);
							stream.write(pData);
							stream.close();
						} catch (Exception ex){pData = null;len = 0;}
					}
				} catch (Exception ex){pData = null; len = 0;}
			}
			// The path is saved before resetData clears fileName, so the delegate still gets the
			// saved file's location.
			String tempFileName = fileName;
			resetData();
			
			if (notifyDone &&
					delegate != null){
				Logger.logBytes(pData);
				// An exception thrown by the delegate is logged, so the closing dialog step below
				// still runs.
				try{
					delegate.interfaceNotify(
							this,
							NetworkState.COMPLETE,
							errorCode,
							stateValue,
							pData,
							len,
							tempFileName,
							headers);
				}
				catch (Exception ex){
					Logger.logException(ex);
				}
			}

			// Runs only when a dialog was enabled for this request and the delegate has not turned
			// showDialog back on during its callback. A non-zero code with a known message keeps a
			// cancelable text dialog open. Otherwise the dialog is hidden.
			if (showDialogNow && !showDialog){
				String text = null;
				if (errorCode != 0){
					text = SystemInfo.getResultCodeMessage(errorCode);
				}
				if (text != null){
					showDialog(true, text, false, true, true);
				} else {
					showDialog(false, null, false, true, true);
				}
			}
			break;
		default:
			
			break;
		}
	}
}
