/*
 * Fetches a URL either from a cache file or over the network and reports the outcome to one
 * NewNetworkDelegate. request cancels any running task and then either reads a still-fresh cache
 * file and notifies COMPLETE at once, or opens a temp file beside the cache path and starts a
 * Network task. Chunks then arrive through onLoadNetworkData: they are written to the temp file
 * when one is open, and appended to an in-memory buffer otherwise. On COMPLETE, the temp file is
 * renamed onto the cache name and read back, or the buffer is handed over. The per-request fields
 * are cleared by resetData before the delegate is called.
 */
package com.iflytek.business.common.serverinterface;

import android.content.Context;

import com.iflytek.ggread.net.Network;
import com.iflytek.ggread.net.Network.MethodType;
import com.iflytek.ggread.net.NetworkDelegate;
import com.iflytek.ggread.net.NetworkDelegate.NetworkState;
import com.iflytek.util.log.Logging;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Map;

import org.apache.http.Header;

public class NetworkHelper implements NetworkDelegate {
	public static final int PAGE_CACHE_DELAY = 60 * 60 * 1000; // 1 hour
	private static final String fileTempExt = ".tmp";
	private static final String TAG = "NetworkHelper";

	/**
	 * Returns false only when the file exists and was modified less than dalayTime ms ago. For
	 * example, a file modified 30 minutes ago, checked against PAGE_CACHE_DELAY, gives 1,800,000 <
	 * 3,600,000, so no update is needed.
	 */
	public static boolean checkFileNeedUpdate(String path, long dalayTime) {
		File f = new File(path);
		if (f != null && f.exists()) {
			long lastUpdate = f.lastModified();
			long now = System.currentTimeMillis();
			if (now - lastUpdate < dalayTime) {
				return false;
			}
		}
		return true;
	}

	public interface NewNetworkDelegate {
		void onNotify(NetworkHelper home, NetworkState state, int type,
				int requestId, byte[] data, int len, String url, Header[] headers);
	}

	private Network network;
	private NewNetworkDelegate delegate;
	/**
	 * When true, request clears leftover per-request state before starting. When false, that
	 * clearing is skipped once and the flag is set back to true.
	 */
	private boolean resetData = true;
	private Context context;
	private FileOutputStream fileStream;
	private String fileName;
	private String currRequestUrl;
	private byte[] data;
	private int dataLen = 0;

	/**
	 * Closes any open temp-file stream and drops the cache name and the buffer, so the next
	 * request starts empty.
	 */
	private void resetData() {
		if (fileStream != null) {
			try {
				fileStream.close();
			} catch (Exception ex) {
				Logging.e(TAG, ex.getMessage());
			}
			fileStream = null;
		}
		fileName = null;
		data = null;
		dataLen = 0;
	}

	public NetworkHelper(Context c, NewNetworkDelegate delegate) {
		this.delegate = delegate;
		this.context = c;
		network = new Network();
		network.setDelegate(this);
	}

	public void cancelRequest() {
		if (network != null) {
			network.cancelRequest();
		}
	}

	public void destroy() {
		if (network != null) {
			network.destroy();
		}
	}

	public int request(String requestUrl, int timeout, MethodType type,
			boolean isNeedDelayFirst, boolean isNeedForceRefresh,
			String cacheFileName, Map<String, String> headers,
			String requestBody, boolean isSendCookie) {
		int result = 0;
		if (network != null) {
			// Cancelling first keeps chunks of an earlier request out of the state prepared below.
			network.cancelRequest();
			if (resetData) {
				resetData();
			} else {
				resetData = true;
			}
			if (cacheFileName != null) {
				boolean needUpdate = true;
				if (isNeedDelayFirst) {
					needUpdate = checkFileNeedUpdate(cacheFileName,
							PAGE_CACHE_DELAY);
				}
				if (!needUpdate) {
					// cached file is still fresh, serve it without a network request
					currRequestUrl = requestUrl;
					FileInputStream fis = null;
					int fileLen = 0;
					byte[] fileData = null;
					try {
						fis = new FileInputStream(cacheFileName);
						// available() is taken as the whole file length. On any exception fileLen
						// becomes 0, so no notification is sent, yet 1 is still returned.
						fileLen = fis.available();
						fileData = new byte[fileLen];
						fis.read(fileData);
					} catch (Exception ex) {
						Logging.e(TAG, ex.getMessage());
						fileLen = 0;
					} finally {
						if (fis != null) {
							try {
								fis.close();
							} catch (Exception ex2) {
								Logging.e(TAG, ex2.getMessage());
							}
						}
					}
					// A cache hit reports the cache file path as url and passes no headers.
					if (delegate != null && fileData != null && fileLen > 0) {
						delegate.onNotify(this, NetworkState.COMPLETE, 0,
								timeout, fileData, fileLen, cacheFileName, null);
					}
					// 1 means the cache was used and no network task was started. Otherwise the
					// caller gets startNetworkTask's result, or 0 when network is null.
					result = 1;
					return result;
				} else {
					fileName = new String(cacheFileName);
					final String saveFileName = fileName + fileTempExt;
					// Both the cache file and any old temp file are deleted, and the download
					// streams to name + ".tmp". If the stream cannot be opened, fileStream stays
					// null and the response is buffered in memory instead.
					new File(fileName).delete();
					new File(saveFileName).delete();
					try {
						fileStream = new FileOutputStream(saveFileName);
					} catch (Exception ex) {
						Logging.e(TAG, ex.getMessage());
					}
				}
			}
			result = network.startNetworkTask(requestUrl, timeout, type,
					headers, requestBody, isSendCookie);
		}
		return result;
	}

	@Override
	public void onLoadNetworkData(NetworkState state, int requestId, Header[] headers,
			byte[] data, int len, int type) {
		switch (state) {
		case RECEIVED_DATA:
			if (data != null && len > 0) {
				if (fileStream != null) {
					try {
						fileStream.write(data, 0, len);
					} catch (Exception ex) {
						Logging.e(TAG, ex.getMessage());
					}
				} else {
					// Each chunk grows the buffer by copying into a new array of dataLen + len.
					// For example, 100 buffered bytes plus a 50-byte chunk give a 150-byte array
					// with the chunk at offset 100.
					byte[] newData = new byte[this.dataLen + len];
					if (newData != null) {
						if (this.data != null) {
							System.arraycopy(this.data, 0, newData, 0,
									this.dataLen);
							System.arraycopy(data, 0, newData, this.dataLen,
									len);
							this.dataLen += len;
						} else {
							System.arraycopy(data, 0, newData, 0, len);
							this.dataLen = len;
						}
						this.data = newData;
					}
				}
			}
			break;
		case COMPLETE:
			String url = null;
			byte[] resData = null;
			int resLen = 0;
			if (fileStream != null) {
				try {
					fileStream.close();
				} catch (Exception ex) {
					Logging.e(TAG, ex.getMessage());
				}
				fileStream = null;
				// The temp file is renamed onto the cache name and then read back whole, so the
				// delegate receives bytes in both storage modes.
				File temp = new File(fileName + fileTempExt);
				temp.renameTo(new File(fileName));
				temp.delete();
				FileInputStream fis = null;
				try {
					fis = new FileInputStream(fileName);
					if (fis != null) {
						resData = new byte[fis.available()];
						fis.read(resData);
						resLen = resData.length;
					}
				} catch (Exception ex) {
					Logging.e(TAG, ex.getMessage());
				} finally {
					if (fis != null) {
						try {
							fis.close();
						} catch (Exception ex2) {
							Logging.e(TAG, ex2.getMessage());
						}
					}
				}
			} else {
				resData = this.data;
				resLen = this.dataLen;
			}
			// fileName is captured before resetData clears it; it is null when no cache file name
			// was given.
			url = fileName;
			resetData();
			if (delegate != null) {
				try {
					// Exceptions thrown by the delegate are logged so they do not propagate back
					// into Network.
					delegate.onNotify(this, NetworkState.COMPLETE, 0, requestId, resData,
							resLen, url, headers);
				} catch (Exception ex) {
					Logging.e(TAG, ex.getMessage());
				}
			}
			break;
		case ERROR:
			resetData();
			if (delegate != null) {
				delegate.onNotify(this, NetworkState.ERROR, 0, requestId, null, 0,
						null, null);
			}
			break;
		case CANCELED:
			resetData();
			if (delegate != null) {
				delegate.onNotify(this, NetworkState.CANCELED, 0, requestId, null,
						0, null, null);
			}
		default:
			;
		}
	}

	/**
	 * State updates are ignored; only onLoadNetworkData reaches the delegate.
	 */
	@Override
	public void onUpdateState(NetworkState state, int requestId, Header[] headers,
			byte[] data, int len, int type) {
	}
}
