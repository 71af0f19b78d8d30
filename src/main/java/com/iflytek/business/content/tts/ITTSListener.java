package com.iflytek.business.content.tts;

import com.iflytek.cloud.SpeechError;

/**
 * 监听接口
 * 
 * 
 */
public interface ITTSListener 
{
	
	/**
     * 合成准备完成，准备缓冲
     */
    public void onSpeakBegin();
	
	/**
     * 缓冲进度回调
     * @param percent 缓冲进度
     * @param beginPos 缓冲音频在文本中开始位置
     * @param endPos 缓冲音频在文本中结束位置
     * @param info 附加信息
     */
	public void onBufferProgress(int percent, int beginPos, int endPos, String info);
	/**
     * 播放进度回调
     * @param percent 播放进度
     * @param beginPos 当前音频在文本中开始位置
     * @param endPos 当前音频在文本中结束位置
     */
    public void onSpeakProgress(int percent, int beginPos, int endPos);
    /***
     * 
     * function: 播放中止
     */
    public void onSpeakPaused();
    /***
     * 
     * function: 播放恢复
     */
    public void onSpeakResumed();
    /***
     * 
     * function: 播放完成
     */
	public void onCompleted();
	/***
	 * 
	 * function: 出错处理回调
	 */
	public void onError(SpeechError error);
	
}
