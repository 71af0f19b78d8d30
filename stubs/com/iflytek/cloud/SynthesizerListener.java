// Stand-in for the vendor speech SDK's SynthesizerListener: callbacks of one speaking session,
// delivered on the main thread.
package com.iflytek.cloud;

import android.os.Bundle;

public interface SynthesizerListener {
    void onSpeakBegin();

    void onSpeakPaused();

    void onSpeakResumed();

    /** percent of the text synthesized; beginPos/endPos: the part of the text just buffered. */
    void onBufferProgress(int percent, int beginPos, int endPos, String info);

    /** percent of the text spoken; beginPos/endPos: the part of the text being spoken now. */
    void onSpeakProgress(int percent, int beginPos, int endPos);

    /** error is null when the whole text was spoken. */
    void onCompleted(SpeechError error);

    void onEvent(int eventType, int arg1, int arg2, Bundle obj);
}
