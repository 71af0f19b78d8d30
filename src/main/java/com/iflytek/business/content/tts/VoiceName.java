/*
 * Voice-name strings for the synthesizer's voice_name parameter and the per-voice asset path
 * "tts/<name>.jet". DEFAULT and XIAO_HONG_20 share the same value, which TTSHelper uses as its
 * default voice.
 */
package com.iflytek.business.content.tts;

public interface VoiceName {
    String CATHERINE = "catherine";
    String DEFAULT = "xiaohong20";
    String HENRY = "henry";
    String LI_ZHENG_CHUN = "aisxchun";
    String NAN_NAN = "nannan";
    String VIMARY = "vimary";
    String VI_LS = "vils";
    String VI_XF = "vixf";
    String VI_XY = "vixy";
    String VI_XYING = "vixying";
    String XIAO_FENG = "xiaofeng";
    String XIAO_HONG_20 = "xiaohong20";
    String XIAO_KUN = "xiaokun";
    String XIAO_LIN = "xiaolin";
    String XIAO_MEI = "xiaomei";
    String XIAO_QI = "xiaoqi";
    String XIAO_QIAN = "xiaoqian";
    String XIAO_QIANG = "xiaoqiang";
    String XIAO_RONG = "xiaorong";
    String XIAO_TONG = "aisxtong";
    String XIAO_XIN = "xiaoxin";
    String XIAO_YAN = "xiaoyan";
    String XIAO_YU = "xiaoyu";
}
