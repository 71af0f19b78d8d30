/*
 * Registers this client with the server and applies the reply to process-wide static state.
 * request() builds a query from the stored resource version, plugin package ID and first-start
 * flag, then posts it through NetworkHelper, which calls back onNotify. On completion, procJson
 * copies constants, the token, update info and switches into SystemInfo and VersionInfo, unzips
 * embedded resource data into the app files directory, and writes the home page and login reward
 * payloads as cache files. The RegDelegate is then told the outcome: -1 for an error, or 0 with
 * the raw reply.
 */
package com.iflytek.business.common.serverinterface;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.iflytek.business.content.download.Response;
import com.iflytek.business.response.RegData;
import com.iflytek.ggread.config.ConstantConfigs;
import com.iflytek.ggread.net.Network.MethodType;
import com.iflytek.ggread.net.NetworkDelegate.NetworkState;
import com.iflytek.util.common.JsonUtil;
import com.iflytek.util.common.ZipUtils;
import com.iflytek.util.log.Logging;
import com.obvelia.ObveLiaMainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.CRC32;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.Logger;

public class RegHelper implements NetworkHelper.NewNetworkDelegate {
	public interface RegDelegate {
		void onNotify(int nRequestId, String pageName);
	}

	private static final String TAG = "RegHelper";

	private NetworkHelper networkHelper;
	private RegDelegate delegate;
	private Context context;

	/**
	 * 24 * 60 * 60 * 1000 = 86,400,000 ms; ck() uses it as the maximum age of the channel cache
	 * file.
	 */
	public static final int PAGE_CACHE_DELAY = 24 * 60 * 60 * 1000; // 1 day

	public RegHelper(Context c, RegDelegate delegate) {
		this.context = c;
		this.delegate = delegate;
		networkHelper = new NetworkHelper(context, this);
	}

	/**
	 * Unzips either a file or in-memory bytes into the files directory. The resource version
	 * advances only when unzipping succeeded and resourceInfo is set. resourceInfo is cleared on
	 * every call, even when both inputs are null.
	 */
	private void ProcessResourceData(String resourceFile, byte[] resourceData) {
		if (resourceFile != null || resourceData != null) {
			boolean unzipped = ZipUtils.UnZipFolder(resourceFile, resourceData, context
					.getFilesDir().getAbsolutePath());
			if (resourceFile != null) {
				(new File(resourceFile)).delete();
			}
			if (unzipped && SystemInfo.resourceInfo != null) {
				SystemInfo.resourceVersion = SystemInfo.resourceInfo.resourceVersion;
			}
			SystemInfo.saveUserInfo(context);
		}
		SystemInfo.resourceInfo = null;
	}

	@Override
	public void onNotify(NetworkHelper home, NetworkState state, int type,
			int requestId, byte[] data, int len, String url, Header[] headers) {
		switch (state) {
		case ERROR:
			if (delegate != null) {
				delegate.onNotify(-1, null);
			}
			break;
		case COMPLETE:
			// Decodes the whole data array with the platform default charset.
			String resData = new String(data);
			Logging.d(TAG, resData);
			// Parse failures are only printed, so the delegate still receives 0 and the raw reply
			// even when state was partly applied.
			try {
				proc(resData);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			if (delegate != null) {
				delegate.onNotify(0, resData);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Returns true when NetworkHelper.checkFileNeedUpdate says channelDatas.cache needs no update
	 * within PAGE_CACHE_DELAY.
	 */
	public static boolean ck() {
		return !NetworkHelper.checkFileNeedUpdate(ConstantConfigs.pageCachePath
				+ "/channelDatas.cache",
				PAGE_CACHE_DELAY);
	}

	public static RegData parseJsonRegData(String rawJsonData) {
		try {
			Response rsp = (Response) JsonUtil
					.jsonToBean(rawJsonData, Response.class);
			if (rsp != null && rsp.getStatus() == InterfaceRequest.STATUS_OK) {
				Object o = rsp.getData();
				// getData yields an untyped object, so it is re-serialised to JSON and bound again
				// as RegData; a non-OK status or any exception gives null.
				String json = JsonUtil.objectToJson(o);
				return (RegData) JsonUtil.jsonToBean(json, new TypeToken<RegData>() {
				}.getType());
			}
		} catch (Exception ex) {
			Logging.e(TAG, ex.getMessage());
		}
		return null;
	}

	private void proc(String rawData) throws IOException, JSONException {
		procJson(rawData);
		// A plugin user type and its account are dropped unless the registration reply marked the
		// client authenticated.
		if (SystemInfo.pluginUserType != null) {
			if (!SystemInfo.isAuthenticated) {
				SystemInfo.pluginUserType = null;
				SystemInfo.userAccount = null;
			}
		}
	}

	private void procJson(String rawData) throws IOException, JSONException {
		try {
			long status;
			JSONObject reply, data = null, item;
			JSONArray constList;
			String s;
			// org.json getX calls throw on a missing key, so every key read below is required; one
			// missing key aborts all later steps, including authentication.
			reply = new JSONObject(rawData);
			status = reply.getLong("status");
			data = reply.getJSONObject("data");
			if (data != null) {
				constList = data.getJSONArray("const");
				if (constList != null && constList.length() > 0) {
					// Only the first entry of the const list is used.
					item = (JSONObject) constList.opt(0);
					VersionInfo.API_VERSION = item
							.getString("apiversion");
					SystemInfo.channelID = item
							.getString("channelCode");
					VersionInfo.CLIENT_PASSWORD = item
							.getString("clientPassword");
					if (VersionInfo.CLIENT_PASSWORD != null) {
						// The client password arrives encoded and is decoded with the key
						// "mobileVersion".
						VersionInfo.CLIENT_PASSWORD = SystemInfo
								.makePluginDecode(VersionInfo.CLIENT_PASSWORD,
										"mobileVersion");
					}
					VersionInfo.CMCC_SERVER_URL = item
							.getString("clientUrl");
				}
				SystemInfo.pluginToken = data
						.getString("token");
				item = data.getJSONObject("update");
				if (item != null) {
					// The new UpdateInfo replaces the previous one before its fields are read; any
					// isForce other than "0", such as "1", forces the update.
					SystemInfo.UpdateInfo ui = new SystemInfo.UpdateInfo();
					SystemInfo.updateInfo = ui;
					s = item.getString("isForce");
					if (s != null && !s.equalsIgnoreCase("0")) {
						ui.forceUpdate = true;
					}
					ui.updateUrl = item.getString("url");
					ui.updateVersion = item
							.getString("versionNo");
					ui.updateMessage = item
							.getString("message");
				}
				SystemInfo.pushSwitch = data
						.getInt("pushSwitch");
				// The push switch is persisted in the "PushState" preferences (mode 0, private) so
				// it survives a restart.
				context.getSharedPreferences("PushState", 0).edit().putInt("pushSwitch", SystemInfo.pushSwitch).apply();
				SystemInfo.storeSwitch = data
						.getInt("storeSwitch");
				SystemInfo.startImageUrl = data
						.getString("loginImage");
				SystemInfo.schemeId = data
						.getString("schemeId");
			}
			String rd = reply.getString("resourceData");
			// ISO-8859-1 maps each char 0–255 to one byte, turning the binary payload carried as a
			// string back into bytes.
			ProcessResourceData(null, rd.getBytes("ISO-8859-1"));
			s = reply.getString("homepageData");
			if (ObveLiaMainActivity.storeChannels != null
					&& ObveLiaMainActivity.storeChannels.size() > 0) {
				String channelId = ObveLiaMainActivity.storeChannels.get(0)
						.getValue();
				if (channelId != null && channelId.length() > 0) {
					// home page is cached under the CRC of the first channel's key
					CRC32 crc = new CRC32();
					// getValue gives the unsigned CRC-32 as a long from 0 to 4294967295, which
					// becomes the decimal file name.
					crc.update(channelId.getBytes());
					channelId = ConstantConfigs.pageCachePath + "/"
							+ String.valueOf(crc.getValue())
							+ ".cache";
					FileOutputStream f = new FileOutputStream(channelId);
					f.write(s.getBytes("ISO-8859-1"));
					f.close();
				}
			}
			s = reply.getString("loginReward");
			String lrCacheName = ConstantConfigs.pageCachePath
					+ "/loginReward.cache";
			FileOutputStream fos = new FileOutputStream(lrCacheName);
			fos.write(s.getBytes("ISO-8859-1"));
			fos.close();
			// Authentication is set and saved only after every cache is written; a non-OK status
			// leaves isAuthenticated unchanged.
			if (status == InterfaceRequest.STATUS_OK) {
				SystemInfo.isAuthenticated = true;
				SystemInfo.saveUserInfo(context);
			}
		} catch (Exception ex) {
			Logger.logException(ex);
			// Rethrows after logging, so onNotify's catch sees the failure.
			throw ex;
		}
	}

	/**
	 * Returns the request ID from NetworkHelper; the reply comes back through onNotify. For
	 * version "3", package "abc" and a first start, the query is
	 * "resourceVersion=3&packageID=abc&firstStart=1"; a null or empty version is sent as 0.
	 */
	public int request() {
		String resourceVersion = "0";
		if (SystemInfo.resourceVersion != null) {
			resourceVersion = SystemInfo.resourceVersion;
		}
		String query = null;
		if (resourceVersion != null) {
			if (resourceVersion.length() > 0) {
				query = "resourceVersion=" + resourceVersion;
			} else {
				query = "resourceVersion=0";
			}
		}
		if (!TextUtils.isEmpty(SystemInfo.pluginPackageID)) {
			if (query == null) {
				query = "packageID=" + SystemInfo.pluginPackageID;
			} else {
				query = query + "&packageID="
						+ SystemInfo.pluginPackageID;
			}
		}
		if (SystemInfo.firstStart) {
			if (query == null) {
				query = "firstStart=1";
			} else {
				query = query + "&firstStart=1";
			}
		}
		String url = ServerInterface.getRequestUrl(
				2, 101,
				"ajax/user/reg.ajax", query);
		Map<String, String> requestHeader = new HashMap<String, String>();
		// The same type 101 is passed to the URL, the headers and the request.
		ServerInterface.setRequestHeader(requestHeader, 101,
				url, false);
		return networkHelper.request(url, 101, MethodType.METHOD_POST, false,
				true, null, requestHeader,
				null, false);
	}

}
