/*
 * Runs one HTTP GET or POST at a time on a background thread through Apache HttpClient and streams
 * the body back in chunks. startNetworkTask builds RequestParams, cancels the previous request and
 * starts the thread; the thread reports ERROR, RECEIVED_DATA and COMPLETE through sendMessage,
 * which calls the delegate's onLoadNetworkData on that thread and posts the same state to a
 * Handler that calls onUpdateState. The chunk buffer, its length and the params live in fields
 * that each new request resets, and the static cookie is carried from one response to every later
 * request of any instance.
 */
package com.iflytek.ggread.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.iflytek.ggread.net.NetworkDelegate.NetworkState;
import com.iflytek.util.log.Logging;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NoHttpResponseException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpProtocolParams;

public class Network {
	/**
	 * Result of getNetworkType; NETWORK_TYPE is returned when neither a mobile nor a Wi-Fi link is
	 * connected or connecting.
	 */
	public static enum NetworkType {
		NETWORK_TYPE, // 未知
		NETWORK_TYPE_CMWAP, // 使用“cmwap”接入点
		NETWORK_TYPE_CMNET, // 除CMWAP外的其它接入点
		NETWORK_TYPE_WIFI;

	}

	/**
	 * Cached from the first context passed to getNetworkType and shared by every later call.
	 */
	private static ConnectivityManager connectivityManager;
	private static final int NETWORK_BUFFER_LEN = 2048;
	private static final int CONNECTION_TIME_OUT = 60 * 1000;// 网络连接超时60秒
	private static final int SOCKET_TIME_OUT = 60 * 1000;// SOCKET超时60秒
	private static final int CONNECTION_MANAGER_TIME_OUT = 5 * 1000;// 从ConnectionManager管理的连接池中取出连接的超时时间5秒

	public static enum MethodType {
        METHOD_GET, METHOD_POST
    }

	/**
	 * The request being executed; set by the worker thread and aborted by cancelRequest or once
	 * the body has been read.
	 */
	HttpRequestBase httpRequest;
	// The thread of the request in progress; cancelRequest clears it.
	private volatile Thread requestThread;
	HttpClient httpClient;
	/**
	 * Builds a new DefaultHttpClient with UTF-8 content charset and the timeouts above and stores
	 * it in httpClient; startNetworkTask calls it for every request, so no client is reused.
	 */
	private HttpClient getHttpClient(){
		BasicHttpParams hp = new BasicHttpParams();
		HttpProtocolParams.setContentCharset(hp, "UTF-8");
		ConnManagerParams.setTimeout(hp, CONNECTION_MANAGER_TIME_OUT);
		// 设置连接超时
		HttpConnectionParams.setConnectionTimeout(hp, CONNECTION_TIME_OUT);
		// 设置读取数据超时
		HttpConnectionParams.setSoTimeout(hp, SOCKET_TIME_OUT);
		// 设置数据传输缓冲区的大小
		HttpConnectionParams.setSocketBufferSize(hp, NETWORK_BUFFER_LEN);
		httpClient = new DefaultHttpClient(hp);
		return httpClient;
	}
	/**
	 * Holds only the latest chunk at offset 0; httpDataLen is that chunk's length while
	 * RECEIVED_DATA is being sent and 0 otherwise, so ERROR and COMPLETE carry length 0.
	 */
	byte[] httpDataBuffer;
	int httpDataLen = 0;
	RequestParams httpRequestParams;

	NetworkDelegate delegate;

	/**
	 * Static, so shared by every Network: each 200 or 206 response replaces it with its last
	 * Set-Cookie value, or null if there is none, and later requests send it as the Cookie header.
	 */
	static String cookie;

	/**
	 * What the worker thread needs to build the request: URL, the caller's type passed back to the
	 * delegate, body (null when empty), method and final headers.
	 */
	class RequestParams {
		final Network network;

		RequestParams(Network nw) {
			network = nw;
		}

		String requestUrl;
		int requestType;
		String requestBody;
		MethodType requestMethod;
		Map<String, String> requestHeaders;
	}

	/**
	 * Created without a Looper argument, so onUpdateState runs on the thread that constructed this
	 * Network, which must have a Looper. Buffer and length are read when the message is handled,
	 * not when posted, so onLoadNetworkData is the call that sees each chunk as sent.
	 */
	private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (delegate != null) {
                // arg1 carries the state's ordinal, arg2 the error code and obj the headers, as
                // packed by sendMessage.
                NetworkState state = NetworkState.values()[msg.arg1];
                int val = msg.arg2;
                Header[] data = (Header[]) msg.obj;
                int type = (httpRequestParams != null ? httpRequestParams.requestType
                        : 0);
                delegate.onUpdateState(state, type, data, httpDataBuffer,
                        httpDataLen, val);
            }
        }
    };

	/**
	 * 取得网络的类型
	 */
	public static NetworkType getNetworkType(Context context) {
		if (connectivityManager == null) {
			connectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
		}
		if (connectivityManager != null) {
			NetworkInfo mobileInfo = connectivityManager
					.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			NetworkInfo.State mobileState = mobileInfo != null ? mobileInfo
					.getState() : null; // 网络类型
			NetworkInfo.State wifiState = connectivityManager.getNetworkInfo(
					ConnectivityManager.TYPE_WIFI).getState(); // 网络类型

			// Mobile is checked before Wi-Fi, so with both up the result is CMWAP or CMNET.
			// Example: mobile CONNECTED and the active network's extra info equal to cmwap gives
			// NETWORK_TYPE_CMWAP; a null active network info gives CMWAP as well.
			if (mobileState == NetworkInfo.State.CONNECTED
					|| mobileState == NetworkInfo.State.CONNECTING) {
				NetworkInfo info = connectivityManager.getActiveNetworkInfo(); //获取当前的网络

				if (info == null
						|| (info.getExtraInfo() != null && info.getExtraInfo()
								.equals("cmwap")))
					return NetworkType.NETWORK_TYPE_CMWAP;
				else
					return NetworkType.NETWORK_TYPE_CMNET;
			} else if (wifiState == NetworkInfo.State.CONNECTED
					|| wifiState == NetworkInfo.State.CONNECTING) {
				return NetworkType.NETWORK_TYPE_WIFI;
			}
		}
		return NetworkType.NETWORK_TYPE;
	}

	/**
	 * update network state
	 * 
	 * @param state
	 *            : the state of network
	 * @param headers
	 *            : the http response headers
	 * @param errorCode
	 *            : error value
	 */
	final void sendMessage(NetworkState state, Header[] headers, int errorCode) {
		// A cancelled or replaced request delivers nothing more.
		if (Thread.currentThread() != requestThread) {
			// Only the thread started by the latest startNetworkTask passes; calls from any other
			// thread, including the UI thread, are dropped too.
			return;
		}
		if (state == NetworkState.RECEIVED_DATA) {
		}
		// Runs synchronously on the worker thread before the Handler copy is posted, so the
		// delegate must consume the chunk here before the next read overwrites the buffer.
		if (delegate != null) {
		    int type = (httpRequestParams != null ? httpRequestParams.requestType
                    : 0);
			delegate.onLoadNetworkData(state, type, headers, httpDataBuffer,
					httpDataLen, errorCode);
		}

		Message msg = handler.obtainMessage();
		msg.obj = headers;
		msg.arg1 = state.ordinal();
		msg.arg2 = errorCode;
		handler.sendMessage(msg);

	}

	/**
	 * Clearing requestThread first makes the worker's later sendMessage calls, COMPLETE included,
	 * return silently; abort then interrupts execution or reading, and the resulting error reaches
	 * no delegate.
	 */
	public void cancelRequest() {
		requestThread = null;
		if (httpRequest != null && !httpRequest.isAborted()) {
			httpRequest.abort();
		}
	}

	/**
	 * httpClient is set only by startNetworkTask, so before the first request there is nothing to
	 * cancel.
	 */
	public void destroy() {
		if (httpClient != null) {
			cancelRequest();
		}
	}

	/**
	 * Returns 0 in every case; results arrive only through the delegate, with type echoed back
	 * unchanged.
	 */
	public int startNetworkTask(final String url, final int type,
			MethodType methodType, Map<String, String> headers,
			String requestBody, boolean isBcsfile) {
		if (TextUtils.isEmpty(url)) {
			throw new IllegalArgumentException("url can not be empty");
		}
		// A fresh client per request; cancelRequest then stops the previous request, whose thread
		// can no longer report.
		httpClient = getHttpClient();
		cancelRequest();

		httpDataBuffer = null;
		httpDataLen = 0;
		httpRequestParams = new RequestParams(this);
		httpRequestParams.requestUrl = url;
		httpRequestParams.requestType = type;
		httpRequestParams.requestMethod = methodType;

		// Example: stored cookie a=1 and caller headers {Accept: application/json} give Accept:
		// application/json and Cookie: a=1.
		Map<String, String> tempHeaders = new HashMap<String, String>();
		// default accept attribute
		tempHeaders.put("Accept", "*/*");
		if (!TextUtils.isEmpty(cookie)) {
			tempHeaders.put("Cookie", cookie);
		}
		// Caller headers override the default Accept and the stored cookie. Some callers send none
		// (null): ServerInterface for requests 901 and 902, and PageDownloadHelper.
		if (headers != null) {
			Set<String> keys = headers.keySet();
			for (String key : keys) {
				tempHeaders.put(key, headers.get(key));
			}
		}

		httpRequestParams.requestHeaders = tempHeaders;
		// An empty body stays null, so a POST without a body gets no entity.
		if (!TextUtils.isEmpty(requestBody)) {
			httpRequestParams.requestBody = requestBody;
		}

		// Assigned before start, so the new thread's own sendMessage calls pass the requestThread
		// check from the first one.
		requestThread = new Thread(new Runnable() {
			@Override
			public void run() {
				// Stays 0 only when the request was built and executed without an exception; any
				// other value sends one ERROR and skips the body.
				int firstError = 0;
				try {
					HttpResponse httpResponse = null;
					// construct the http request from the request params
					HttpRequestBase httpRequestMethod = null;
					if (httpRequestParams.requestMethod == MethodType.METHOD_POST) {
						HttpPost httpPost = new HttpPost(httpRequestParams.requestUrl);
						Set<String> headerKeys = httpRequestParams.requestHeaders.keySet();
						httpRequestMethod = httpPost;
						for (String headerKey : headerKeys) {
							httpPost.addHeader(headerKey, httpRequestParams.requestHeaders.get(headerKey));
						}
						String postParams = httpRequestParams.requestBody;
						if (!TextUtils.isEmpty(postParams)) {
							HttpEntity reqEntity;
							try {
								reqEntity = new ByteArrayEntity(
										postParams.getBytes("UTF-8"));
								httpPost.setEntity(reqEntity);
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
						}
					} else if (httpRequestParams.requestMethod == MethodType.METHOD_GET) {
						HttpGet httpGet = new HttpGet(httpRequestParams.requestUrl);
						Set<String> headerKeys = httpRequestParams.requestHeaders.keySet();
						httpRequestMethod = httpGet;
						for (String headerKey : headerKeys) {
							httpGet.addHeader(headerKey, httpRequestParams.requestHeaders.get(headerKey));
						}
					}
					httpRequest = httpRequestMethod;
					try {
						
						// A method that is neither POST nor GET, including null, builds no request
						// and reports error -1.
						if (httpRequest == null) {
							firstError = -1;
						} else {
							httpResponse = httpClient.execute(httpRequest);
							// Only 200 and 206 refresh the cookie; any other status sets no error,
							// so its body is still streamed as RECEIVED_DATA.
							if (HttpStatus.SC_OK == httpResponse
									.getStatusLine().getStatusCode()
									|| HttpStatus.SC_PARTIAL_CONTENT == httpResponse
											.getStatusLine().getStatusCode()) {
								Header[] responseHeaders = httpResponse
										.getAllHeaders();
								// Cleared first, so a 200 or 206 response without Set-Cookie drops
								// the stored cookie; with several Set-Cookie headers the last one
								// wins.
								cookie = null;// 获得新一轮的cookie
								if (responseHeaders != null) {
									int count = 0;
									while (count < responseHeaders.length) {
										Header tempheader = responseHeaders[count];
										// The lower-cased name must match set-cookie as a whole,
										// so any letter case of the header name is accepted.
										if (tempheader != null
												&& tempheader.getName()
														.toLowerCase()
														.matches("set-cookie")) {
											cookie = tempheader.getValue();
										}
										count++;
									}
								}
							}							
						}
					} catch (SocketException ex) {
						// Fixed codes per exception: SocketException -100, UnknownHostException
						// -400, NullPointerException -501, IllegalArgumentException -303,
						// NoHttpResponseException -704, SocketTimeoutException -702, anything else
						// -601.
						firstError = -100;
					} catch (UnknownHostException ex) {
						firstError = -400;
					} catch (NullPointerException ex) {
						firstError = -501;
					} catch (IllegalArgumentException ex) {
						firstError = -303;
					} catch (NoHttpResponseException ex) {
						firstError = -704;
					} catch (SocketTimeoutException ex) {
						firstError = -702;
					} catch (Exception ex) {
						firstError = -601;
					}

					// ERROR is not the last state: COMPLETE still follows at the end of run.
					if (firstError != 0) {
						Network.this.sendMessage(NetworkState.ERROR, null,
								firstError);
					}
					if (firstError == 0) {
						InputStream in = null;
						// Chunk size is 2048, or 4096 when the declared length is at least 4096;
						// an unknown length (-1) keeps 2048. Example: Content-Length 10000 reads
						// up to 4096 bytes per call.
						byte[] tempBuffer = new byte[NETWORK_BUFFER_LEN];
						int readResult = 0;
						HttpEntity entity = null;

						if (null != httpResponse && null != httpResponse.getEntity()) {
							entity = httpResponse.getEntity();
							long contentLength = entity.getContentLength();
							if ((NETWORK_BUFFER_LEN * 2) <= contentLength) {
								tempBuffer = new byte[NETWORK_BUFFER_LEN * 2];
							}

							httpDataBuffer = new byte[NETWORK_BUFFER_LEN * 2];
							in = entity.getContent();
							int byteSum = 0;
							if (null != in) {

								while ((readResult = in.read(tempBuffer)) != -1) {
									// A zero-byte read sends nothing and loops again.
									if (readResult != 0) {
										if ((byteSum + tempBuffer.length) > httpDataBuffer.length) {
											byte[] tmpArray = new byte[byteSum
													+ NETWORK_BUFFER_LEN * 2];
											System.arraycopy(httpDataBuffer, 0,
													tmpArray, 0, byteSum);
											httpDataBuffer = tmpArray;
										}

										// Each RECEIVED_DATA carries only the new chunk, at the
										// start of the buffer: the delegates append what they get.
										System.arraycopy(tempBuffer, 0,
												httpDataBuffer, 0,
												readResult);
										byteSum += readResult;
										// Set only for this sendMessage and reset right after.
										// Example: a 3000-byte body whose reads fill the 2048-byte
										// buffer sends RECEIVED_DATA twice, with lengths 2048 and
										// 952.
										httpDataLen = readResult;
										Network.this.sendMessage(
												NetworkState.RECEIVED_DATA,
												null, 0);
										httpDataLen = 0;
									}

								}
							}
						}
					}

					// Ends the request once reading is done or after an error, unless
					// cancelRequest already aborted it.
					if (httpRequest != null && !httpRequest.isAborted()) {
						httpRequest.abort();
					}
				} catch (IOException ex) {
					// Errors from opening or reading the body land here, using -702 for timeouts,
					// -100 for socket errors and -601 otherwise.
					ex.printStackTrace();
					Network.this.sendMessage(NetworkState.ERROR, null,
							ex instanceof SocketTimeoutException ? -702
									: (ex instanceof SocketException ? -100 : -601));
				}
				// Sent at the end of every run that gets here, after ERROR too; a cancelled run
				// has it dropped in sendMessage.
				Network.this.sendMessage(NetworkState.COMPLETE, null, 0);
				Logging.d("NETWORK_THREAD", "After Run");
			}
		});

		requestThread.setName("Network_Thread");
		requestThread.start();

		return 0;
	}

	/**
	 * Read on both the worker and the Handler thread; with no delegate, states are still posted
	 * but ignored.
	 */
	public void setDelegate(NetworkDelegate delegate) {
		this.delegate = delegate;
	}

}
