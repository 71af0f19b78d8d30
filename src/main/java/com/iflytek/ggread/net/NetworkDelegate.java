package com.iflytek.ggread.net;

import org.apache.http.Header;

public interface NetworkDelegate {
	/**
	 * The order is significant, since ordinals cross the Handler in msg.arg1.
	 */
	public static enum NetworkState {
		ERROR,// 错误
		RECEIVED_DATA,// 收到数据
		COMPLETE,// 接收完成

		CANCELED,
	}

	/**
	 * @param state 网络状态：ERROR，RECEIVED_DATA，COMPLETE，CANCELED
	 * @param type  本次网络连接的类型
	 * @param header  HTTP的头信息
	 * @param data  httpBody信息
	 * @param len  http信息大小
	 * @param error 协议的错误值
	 */
	void onLoadNetworkData(NetworkState state, int type, Header[] header,byte[] data, int len, int error);

	/**
	 * Same arguments as onLoadNetworkData, but delivered later on the handler's thread.
	 */
	void onUpdateState(NetworkState state, int type, Header[] header,
			byte[] data, int len, int error);

}
