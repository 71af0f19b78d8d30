/*
 * Wraps one shared speech synthesizer as a book player. getInstance lazily builds the singleton:
 * it creates the synthesizer, loads synthesis settings from private SharedPreferences into a
 * SpeechParameter and writes them back. play re-applies that parameter object through setSp before
 * each startSpeaking call. Synthesizer callbacks keep mIsPlaying in step and forward to the
 * optional ITTSListener. setHost and setSpeed edit the shared parameter object and re-apply it; a
 * voice change replays the current text at once if playing, or flags it for resume. Playback
 * begin/end events go to FlowerCollector.
 */
package com.iflytek.business.content.tts;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SynthesizerListener;
import com.iflytek.cloud.util.ResourceUtil;
import com.iflytek.cloud.util.ResourceUtil.RESOURCE_TYPE;
import com.iflytek.ggread.config.DataCollection;
import com.iflytek.ggread.config.PreferenceUtils;
import com.iflytek.ggread.mvp.bean.Host;
import com.iflytek.ggread.widget.GuGuBookPlayerController.BookPlayer;
import com.iflytek.util.common.DateTimeUtil;
import com.iflytek.sunflower.FlowerCollector;
import com.iflytek.util.log.Logging;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class TTSHelper implements BookPlayer{
	/**
	 * Speed presets as ints; setSpeed stores them as decimal strings such as "60".
	 */
	public static final int SPEED_40 = 40;
	public static final int SPEED_60 = 60;
	public static final int SPEED_80 = 80;
	public static final int SPEED_100 = 100;

	/**
	 * Asset path pattern: "common" gives "tts/common.jet", voice "xiaohong20" gives
	 * "tts/xiaohong20.jet".
	 */
	private static final String TTS_JET_VOICE = "tts/%s.jet";
	private static final String NET_TIMEOUT = "8000";

	// 引擎类型
	private String mEngineType = "cloud";
	// 默认发音人
	private String voiceName = VoiceName.XIAO_HONG_20;
	/**
	 * Defaults used only when the preferences file lacks the matching key.
	 */
	private String speed = "60";
	private String pitch = "50";
	private String volume = "50";
	private String streamType = "3";
	static final String TAG = TTSHelper.class.getSimpleName();
	/**
	 * XML 存放合成参数的文件名
	 */
	private static final String SP_NAME = "COM_IFLYTEK_MSC_TTS_SP";

	/**
	 * INSTANCE is created by class initialization on the first getInstance call, so it is built
	 * once and lazily.
	 */
	private static class SingletonHolder {
		static final TTSHelper INSTANCE = new TTSHelper();

		private SingletonHolder() {}
	}

	TTSHelper() {}

	/**
	 * Re-runs init whenever the synthesizer is gone, e.g. after onDestroy nulls mTts; once
	 * initialized, the context passed by later callers is ignored.
	 */
	public static TTSHelper getInstance(Context context) {
		TTSHelper helper = SingletonHolder.INSTANCE;
		if (helper.context == null || helper.mTts == null) {
			helper.init(context);
		}
		return helper;
	}

	Context context;
	private SpeechSynthesizer mTts;
	// 合成TTS监听器
	ITTSListener mTTSListener;
	/**
	 * 初始化监听器
	 */
	private InitListener mTtsInitListener = new InitListener() {
		@Override
		public void onInit(int code) {
			if (code != 0) {
				Logging.e(TAG,"初始化失败,错误码："+code);
			}
		}
	};

	/**
	 * 合成监听器
	 */
	private SynthesizerListener mSynthesizerListener = new SynthesizerListener() {
		@Override
		public void onSpeakBegin() {
			mIsPlaying = true;
			// Opens the playback event that onCompleted, pause, stop and onDestroy close.
			FlowerCollector.onEventBegin(context, "EVENT_SPEAK_PLAY");
			if (mTTSListener != null) {
				mTTSListener.onSpeakBegin();
			}
		}

		@Override
		public void onSpeakPaused() {
			mIsPlaying = false;
			if (mTTSListener != null) {
				mTTSListener.onSpeakPaused();
			}
		}

		@Override
		public void onSpeakResumed() {
			mIsPlaying = true;
			if (mTTSListener != null) {
				mTTSListener.onSpeakResumed();
			}
		}

		@Override
		public void onBufferProgress(int percent, int beginPos, int endPos,
									 String info) {
			// 合成进度
			if (mTTSListener != null) {
				mTTSListener.onBufferProgress(percent, beginPos, endPos, info);
			}
		}

		@Override
		public void onSpeakProgress(int percent, int beginPos, int endPos) {
			// 播放进度
			if (mTTSListener != null) {
				mTTSListener.onSpeakProgress(percent, beginPos, endPos);
			}
		}

		@Override
		public void onCompleted(SpeechError error) {
			mIsPlaying = false;
			FlowerCollector.onEventEnd(context, "EVENT_SPEAK_PLAY");
			if (error != null) {
				Logging.e(TAG,"合成失败：" + error.getPlainDescription(true));
				if (mTTSListener != null) {
					// Only a default branch exists, so every error code reaches onError.
					switch (error.getErrorCode()) {
					default:
						mTTSListener.onError(error);
					}
				}
			} else {
				if (mTTSListener != null) {
					mTTSListener.onCompleted();
				}
				
			}
		}

		@Override
		public void onEvent(int eventType, int arg1, int arg2,
				Bundle obj) {
			// 保留没用
		}
	};

	private SharedPreferences mSharedPreferences;

	/**
	 * Last text handed to startSpeaking; start, resume and setHost replay it from the beginning.
	 */
	private String mSpeakingText;
	/**
	 * Only overwritten by a non-empty value, so an earlier next text stays in effect.
	 */
	private String nextText;
	/**
	 * Set when the voice changed while not playing; resume consumes it by replaying instead of
	 * resuming.
	 */
	private boolean mIsNeedRepeat;
	private Host mHost;

	/**
	 * mSharedPreferences must be assigned before initSP, which reads it and calls saveSp, which
	 * writes through it.
	 */
	private void init(Context context) {
		this.context = context;
		// 初始化合成对象
		mTts = SpeechSynthesizer.createSynthesizer(this.context,
				mTtsInitListener);
		mSharedPreferences = context.getSharedPreferences(SP_NAME,
				Context.MODE_PRIVATE);
		initSP();
	}

	/**
	 * 合成参数的初始化
	 */
	private void initSP() {
		// Stored values override the field defaults, then the result is saved back, so defaults
		// are persisted on first run.
		if (mSharedPreferences != null) {
			mEngineType = mSharedPreferences.getString("engineType",
					mEngineType);
			voiceName = mSharedPreferences.getString("voiceName",
					voiceName);
			speed = mSharedPreferences.getString("speed", speed);
			pitch = mSharedPreferences.getString("pitch", pitch);
			volume = mSharedPreferences.getString("volume", volume);
			streamType = mSharedPreferences.getString("streamType",
					streamType);

			sp = new SpeechParameter(mEngineType, voiceName, speed,
					pitch, volume, streamType);
			mHost = new Host(null , null , mEngineType, voiceName);
			saveSp();
		}
		Logging.d(TAG,"engineType:" + mEngineType + "|voiceName:" + voiceName
				+ "|speed:" + speed + "|pitch:" + pitch + "|volume:" + volume
				+ "|streamType:" + streamType);
	}

	/**
	 * Shared by reference: getSp returns this object, and setHost and setSpeed mutate it before
	 * passing it back to setSp.
	 */
	private SpeechParameter sp;

	/**
	 * 销毁
	 */
	public void onDestroy() {
		// The event is ended only if audio was actually playing; nulling mTts makes the next
		// getInstance rebuild everything.
		if (mTts != null) {
			if(mTts.isSpeaking()&&mIsPlaying){
				FlowerCollector.onEventEnd(context, "EVENT_SPEAK_PLAY");
			}
			mTts.stopSpeaking();
			mTts.destroy();
			mTts = null;
		}
	}

	public SpeechParameter getSp() {
		return sp;
	}

	/**
	 * Does nothing, not even storing sp, while mTts is null. Empty fields in the argument keep the
	 * current values, so callers can change one setting at a time.
	 */
	public void setSp(SpeechParameter sp) {
		if (mTts != null) {

			if (sp != null) {
				if (!TextUtils.isEmpty(sp.getEngineType())) {
					mEngineType = sp.getEngineType();
				}
				if (!TextUtils.isEmpty(sp.getVoiceName())) {
					voiceName = sp.getVoiceName();
				}
				if (!TextUtils.isEmpty(sp.getSpeed())) {
					speed = sp.getSpeed();
				}
				if (!TextUtils.isEmpty(sp.getPitch())) {
					pitch = sp.getPitch();
				}
				if (!TextUtils.isEmpty(sp.getVolume())) {
					volume = sp.getVolume();
				}
				if (!TextUtils.isEmpty(sp.getStreamType())) {
					streamType = sp.getStreamType();
				}
				if (!TextUtils.isEmpty(sp.getNextText())) {
					nextText = sp.getNextText();
				}
			}
			// 清空参数
			mTts.setParameter("params", null);

			// Any engine type other than "cloud" is treated as local and needs the on-device
			// resource paths.
			if (mEngineType.equals("cloud")) {
				// 设置引擎
				mTts.setParameter("engine_type",
						"cloud");
			} else {
				mTts.setParameter("engine_type",
						"local");
				// 设置本地资源路径
				mTts.setParameter("tts_res_path",
						getResourcePath());
			}

			mTts.setParameter("voice_name", voiceName);

			mTts.setParameter("speed", speed);

			mTts.setParameter("pitch", pitch);

			mTts.setParameter("volume", volume);

			mTts.setParameter("stream_type", streamType);

			mTts.setParameter("timeout", NET_TIMEOUT);

			mTts.setParameter("next_text", nextText);

			this.sp = sp;
			saveSp();
		}
	}

	/**
	 * Only non-empty fields are written, under the same keys initSP reads; nextText is not
	 * persisted. commit writes synchronously.
	 */
	private void saveSp() {
		if (sp != null) {
			Map<String, String> map = new HashMap<String, String>();
			if (!TextUtils.isEmpty(sp.getEngineType())) {
				map.put("engineType", sp.getEngineType());
			}
			if (!TextUtils.isEmpty(sp.getVoiceName())) {
				map.put("voiceName", sp.getVoiceName());
			}
			if (!TextUtils.isEmpty(sp.getSpeed())) {
				map.put("speed", sp.getSpeed());
			}
			if (!TextUtils.isEmpty(sp.getPitch())) {
				map.put("pitch", sp.getPitch());
			}
			if (!TextUtils.isEmpty(sp.getVolume())) {
				map.put("volume", sp.getVolume());
			}
			if (!TextUtils.isEmpty(sp.getStreamType())) {
				map.put("streamType", sp.getStreamType());
			}

			SharedPreferences.Editor editor = mSharedPreferences.edit();
			Set<String> set = map.keySet();
			for (String key : set) {
				editor.putString(key, map.get(key));
			}
			editor.commit();
		}
	}

	/**
	 * Joins the common resource and the voice resource with ";". For voice "xiaohong20" this is
	 * the asset path for "tts/common.jet", then ";", then the path for "tts/xiaohong20.jet". The
	 * first assignment is overwritten on the next line.
	 */
	private String getResourcePath() {
		String tempPath = String.format(TTS_JET_VOICE, "common");
		tempPath = ResourceUtil.generateResourcePath(context,
				RESOURCE_TYPE.assets, String.format(TTS_JET_VOICE, "common"));
		tempPath += ";"
				+ ResourceUtil.generateResourcePath(context,
						RESOURCE_TYPE.assets,
						String.format(TTS_JET_VOICE, voiceName));

		return tempPath;
	}

	public void setTTSListener(ITTSListener ttsListener){
		mTTSListener = ttsListener;
	}
	// 是否处在播放状态
	boolean mIsPlaying;

	@Override
	public boolean isPlaying() {
		return mIsPlaying;
	}


	/**
	 * Returns 10107 for empty text, 101 without a synthesizer, -2 if startSpeaking fails,
	 * otherwise 0. Parameters are re-applied on every call so setHost and setSpeed changes take
	 * effect. mSpeakingText is recorded even on failure.
	 */
	public int play(String text) {
		int ret;
		if (TextUtils.isEmpty(text)) {
			return 10107;
		}

		/** 以下代码为了测时间 */
		try {
			// Timing block: records the first start time and opens the host log with "[" plus the
			// voice name only while the log is empty; exceptions are swallowed so timing never
			// blocks playback.
			if (DataCollection.hostStartTime == 0) {
				DataCollection.hostStartTime = System.currentTimeMillis();
			}
			if (DataCollection.hostMsg.equals("")) {
				DataCollection.hostMsg = DataCollection.hostMsg + "["
						+ sp.getVoiceName();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		/** 代码结束 */
		// 设置参数
		setSp(sp);
		if (null == mTts) {
			ret = 101;
		} else {
		        ret = mTts.startSpeaking(text, mSynthesizerListener);
		        Logging.d(TAG,"text:" + text + ",next text:" + sp.getNextText());
			mSpeakingText = text;
			if (ret != 0) {
				ret = -2;
			} else {
				mIsPlaying = true;
			}
		}
		return ret;
	}

	@Override
	public int pause() {
		int ret = 0;

		if (null == mTts) {
			ret = 101;
		} else {
			// 如果正在播放，则统计暂停事件
			if (mTts.isSpeaking() && mIsPlaying) {
				FlowerCollector.onEventEnd(context, "EVENT_SPEAK_PLAY");
			}
			mIsPlaying = false;
			mTts.pauseSpeaking();
		}
		return ret;
	}

	@Override
	public int stop() {
		int ret = 0;
		if (null == mTts) {
			ret = 101;
		} else {
			// 如果正在播放，则统计暂停事件
			if (mTts.isSpeaking() && mIsPlaying) {
				FlowerCollector.onEventEnd(context, "EVENT_SPEAK_PLAY");
			}
			mTts.stopSpeaking();

			// 更新状态
			mIsPlaying = false;
		}

		return ret;
	}

	/**
	 * Always opens a playback event. After a voice change, restarting the text with the new
	 * parameters replaces resuming the audio paused under the old voice; play's result is
	 * discarded and 0 is returned.
	 */
	public int resume() {
		int ret = 0;
		// 继续播放统计时间，开始计时
		FlowerCollector.onEventBegin(context, "EVENT_SPEAK_PLAY");
		if (mIsNeedRepeat) {
			play(mSpeakingText);
			mIsNeedRepeat = false;
		} else if (null == mTts) {
			ret = 101;
		} else {
			// 继续播放
			// 更新状态
			mIsPlaying = true;
			mTts.resumeSpeaking();
		}
		return ret;
	}

	@Override
	public void start() {
		play(mSpeakingText);
	}

    @Override
    public Host getHost() {
        return mHost;
    }

    @Override
    public void setHost(Host host) {
		if (host != null)
		PreferenceUtils.getInstance().putString("voiceName" , host.getName());
		else
			PreferenceUtils.getInstance().putString("voiceName" , "\u9ed8\u8ba4\u4e3b\u64ad");
        if (host != null && !host.equals(mHost)) {
            /** 以下代码为了测时间 */
			try {
				// Closes the previous timing segment with its length, e.g. start 1000 and now 6000
				// append the formatted 5000, then opens "[" plus the new voice and restarts the
				// clock.
				long timeNow = System.currentTimeMillis();
				long timeLength = timeNow - DataCollection.hostStartTime;
				DataCollection.hostMsg = DataCollection.hostMsg + " , "
						+ DateTimeUtil.stringForTime((int) timeLength) + "]["
						+ host.getVoiceName();
				DataCollection.hostStartTime = System.currentTimeMillis();
			} catch (Exception e) {
				e.printStackTrace();
			}
            /** 代码结束 */
            mHost = host;
            mIsNeedRepeat = true;
            SpeechParameter sp = getSp();
            sp.setEngineType(host.getEngineType());
            sp.setVoiceName(host.getVoiceName());
            setSp(sp);
			// Replays right away only if text exists and playback is running; otherwise
			// mIsNeedRepeat stays set for resume.
			if(!TextUtils.isEmpty(mSpeakingText) && mIsPlaying){
				play(mSpeakingText);
				mIsNeedRepeat = false;
			}
        }
    }

	@Override
	public int getSpeed() {
		// Parses the stored string, e.g. "60" gives 60; a non-numeric value throws
		// NumberFormatException.
		return Integer.valueOf(getSp().getSpeed());
	}

	@Override
	public void setSpeed(int speed) {
		SpeechParameter sp = getSp();
		sp.setSpeed(String.valueOf(speed));
		setSp(sp);
	}
}
