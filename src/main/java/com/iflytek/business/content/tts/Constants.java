/*
 * Shared constants for the TTS code: two engine-type strings, numeric result codes including two
 * negative ones, and a separate set of status codes.
 */
package com.iflytek.business.content.tts;

/**
 * 常量
 * 
 * 
 */
public interface Constants 
{	
	//tts 引擎类型--本地
	public static final String TYPE_LOCAL = "local";
	//tts 引擎类型--云
	public static final String TYPE_CLOUD = "cloud";
	
	public static final int CODE_SUCCESS = 0;
	public static final int CODE_ERROR_INIT_FAIL = 101;	
	public static final int CODE_ERROR_INVALID_PARA_VALUE = 10107;
	public static final int CODE_ERROR_GENERAL = 100;

	public static final int CODE_ERROR_FAIL = -1;//系统正在忙。
	public static final int CODE_ERROR_EXCEPTION = -2;//系统出现异常
	
	
	/**
	 * The status codes start at 1000, so they never coincide with any result code above.
	 */
	public static final int STATUS_SUCCESS = 1000;
	public static final int STATUS_ERROR_NNKNOW = 1001;
	public static final int STATUS_ERROR_NETWORK = 1002;
	public static final int STATUS_ERROR_COMPLETED_FAIL = 1003;
}
