package com.iflytek.business.content.tts;

/**
 * 参数
 * 
 */
public class SpeechParameter 
{
	/**
	 * All settings are kept as strings and passed on unparsed. Nothing validates the 0–100 ranges.
	 */
	private String engineType;
	private String voiceName;
	private String speed;
	private String pitch;
	private String volume;
	private String streamType;
	/**
	 * Text to continue speaking afterward. The constructor does not set it, so it stays null until
	 * setNextText is called.
	 */
	private String	nextText;		// 续播文本
	/**
	 * 构造方法
	 * 
	 * @param engineType
	 * @param voiceName
	 * @param speed 语速(0:慢，50:中，100:快)
	 * @param pitch 音调(0:低，50:中，100:高)
	 * @param volume 音量
	 * @param streamType 音频流类型(0:媒体，3:系统)
	 */
	public SpeechParameter(String engineType, String voiceName, String speed,
			String pitch, String volume, String streamType) 
	{
		// Fields are stored as given, and null is accepted for any of them.
		this.engineType = engineType;
		this.voiceName = voiceName;
		this.speed = speed;
		this.pitch = pitch;
		this.volume = volume;
		this.streamType = streamType;
	}
	/**
	 * 获取引擎类型
	 */
	public String getEngineType()
	{
		return engineType;
	}
	/**
	 * 获取语音播发人
	 * 
	 * @return
	 */
	public String getVoiceName()
	{
		return voiceName;
	}
	/**
	 * 语速(0:慢，50:中，100:快)
	 */
	public String getSpeed() 
	{
		return speed;
	}
	/**
	 * 音调(0:低，50:中，100:高)
	 */
	public String getPitch() 
	{
		return pitch;
	}
	/**
	 * 音量
	 */
	public String getVolume()
	{
		return volume;
	}
	/**
	 * 音频流类型(0:媒体，3:系统)
	 */
	public String getStreamType()
	{
		return streamType;
	}
	/***
	 * 
	 * function: 续播文本
	 */
	public String getNextText() 
	{
		return nextText;
	}
	/**
	 * 
	 * @param engineType
	 */
	public void setEngineType(String engineType) 
	{
		this.engineType = engineType;
	}
	/***
	 * 
	 * function: 续播文本
	 */
	public void setNextText(String text) {
		nextText = text;
	}
	/**
	 * 
	 * @param pitch
	 */
	public void setPitch(String pitch) 
	{
		this.pitch = pitch;
	}
	/**
	 * 
	 * @param speed
	 */
	public void setSpeed(String speed)
	{
		this.speed = speed;
	}
	/**
	 * 
	 * @param streamType
	 */
	public void setStreamType(String streamType) 
	{
		this.streamType = streamType;
	}
	/**
	 * 
	 * @param voiceName
	 */
	public void setVoiceName(String voiceName)
	{
		this.voiceName = voiceName;
	}
	/**
	 * 
	 * @param volume
	 */
	public void setVolume(String volume) 
	{
		this.volume = volume;
	}
	
}
