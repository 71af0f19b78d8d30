package com.iflytek.business.content.readtext;

class ReadSpeaker$SingletonHolder {
    /**
     * Created when the holder class is first loaded, which happens on the first getInstance call.
     */
    static final ReadSpeaker INSTANCE = new ReadSpeaker();

    private ReadSpeaker$SingletonHolder() {
    }
}
