/*
 * Downloads a page into a cache file through its own NetworkHelper and reduces the outcome to a
 * code for PageDownloadDelegate: 0 on COMPLETE, -1 on ERROR, and no call for other states.
 * Response bytes are not passed on; the delegate gets only the file name that NetworkHelper
 * reports.
 */
package com.iflytek.business.common.serverinterface;

import android.content.Context;

import com.iflytek.ggread.net.Network.MethodType;
import com.iflytek.ggread.net.NetworkDelegate.NetworkState;

import java.util.zip.CRC32;

import org.apache.http.Header;

public class PageDownloadHelper implements NetworkHelper.NewNetworkDelegate {
	public interface PageDownloadDelegate {
		void onNotify(int requestId, int result, String pageName);
	}

	private NetworkHelper networkHelper;
	private PageDownloadDelegate delegate;
	private Context context;

	public PageDownloadHelper(Context c,
			PageDownloadHelper.PageDownloadDelegate delegate) {
		this.context = c;
		this.delegate = delegate;
		networkHelper = new NetworkHelper(context, this);
	}

	@Override
	public void onNotify(NetworkHelper home, NetworkState state, int type,
			int requestId, byte[] data, int len, String url, Header[] headers) {
		switch (state) {
		case ERROR:
			delegate.onNotify(requestId, -1, url);
			break;
		case COMPLETE:
			delegate.onNotify(requestId, 0, url);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Without an explicit name, the cache name is pageCachePath plus "/", the decimal CRC32 of the
	 * URL bytes and the optional extension. With both names null, nothing is cached. A timeout of
	 * zero or less becomes 900. The request is always a GET with no headers, body or cookies.
	 */
	public int request(String url, int timeout, String pageCacheName, String pageCachePath, String pageCacheExt, boolean isNeedDelay) {
		String cacheName = pageCacheName;
		if (pageCacheName == null && pageCachePath != null) {
			CRC32 chk = new CRC32();
			chk.update(url.getBytes());
			cacheName = pageCachePath + "/" + String.valueOf(chk.getValue());
			if (pageCacheExt != null) {
				cacheName = cacheName + pageCacheExt;
			}
		}
		int timeout2 = timeout;
		if (timeout2 <= 0) {
			timeout2 = 15 * 60;
		}
		return networkHelper.request(url, timeout2, MethodType.METHOD_GET, isNeedDelay, true, cacheName, null, null, false);
	}
	
	public static boolean ckPage(String pageName) {
		return false;
	}
}
