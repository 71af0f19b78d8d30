// Stand-in for the vendor speech SDK's SpeechSynthesizer: plays no sound, but walks through the
// text it is given and reports begin, progress and completion on the main thread as time passes.
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

public class SpeechSynthesizer {
    /** Time one step of the text takes to "speak". */
    private static final long STEP_MILLIS = 250;
    private static final int DEFAULT_SPEED = 50;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final HashMap<String, String> params = new HashMap<String, String>();
    /** The text being spoken; null when idle. */
    private Session session;

    private SpeechSynthesizer() {
    }

    /**
     * Returns null until SpeechUtility.createUtility has run. The listener hears onInit(0) on the
     * main thread.
     */
    public static SpeechSynthesizer createSynthesizer(Context context, final InitListener listener) {
        if (SpeechUtility.getUtility() == null) {
            return null;
        }
        SpeechSynthesizer synthesizer = new SpeechSynthesizer();
        if (listener != null) {
            synthesizer.handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onInit(0);
                }
            });
        }
        return synthesizer;
    }

    /**
     * Keeps the value under the key; a null value removes it, and ("params", null) clears all.
     */
    public boolean setParameter(String key, String value) {
        if (value == null) {
            if ("params".equals(key)) {
                params.clear();
            } else {
                params.remove(key);
            }
        } else {
            params.put(key, value);
        }
        return true;
    }

    /**
     * Ends any current text and starts this one; returns 0.
     */
    public int startSpeaking(String text, SynthesizerListener listener) {
        stopSpeaking();
        session = new Session(text, listener, charsPerStep());
        handler.post(session);
        // Always 0 in this stub, whereas the SDK returns an error code when speaking cannot start.
        return 0;
    }

    /**
     * True from startSpeaking until the text is done or stopped, paused or not.
     */
    public boolean isSpeaking() {
        return session != null;
    }

    public void pauseSpeaking() {
        final Session s = session;
        if (s != null && !s.paused) {
            s.paused = true;
            handler.removeCallbacks(s);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    s.listener.onSpeakPaused();
                }
            });
        }
    }

    public void resumeSpeaking() {
        final Session s = session;
        if (s != null && s.paused) {
            s.paused = false;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    s.listener.onSpeakResumed();
                }
            });
            handler.post(s);
        }
    }

    /**
     * Drops the current text without a further callback.
     */
    public void stopSpeaking() {
        if (session != null) {
            handler.removeCallbacks(session);
            session = null;
        }
    }

    public boolean destroy() {
        stopSpeaking();
        params.clear();
        return true;
    }

    /**
     * The "speed" parameter (0..100) sets how many characters one step covers.
     */
    private int charsPerStep() {
        String speed = params.get("speed");
        int value = speed == null ? DEFAULT_SPEED : Integer.parseInt(speed);
        return 1 + value / 25;
    }

    /**
     * One text being spoken; each run() speaks the next step of it.
     */
    private class Session implements Runnable {
        final String text;
        final SynthesizerListener listener;
        final int step;
        boolean begun;
        boolean paused;
        /** Characters already spoken. */
        int pos;

        Session(String text, SynthesizerListener listener, int step) {
            this.text = text;
            this.listener = listener;
            this.step = step;
        }

        @Override
        public void run() {
            int length = text.length();
            if (!begun) {
                begun = true;
                // Buffering is reported once here, as 100 percent of the whole text, whereas the
                // SDK reports it piece by piece.
                listener.onBufferProgress(100, 0, length, null);
                listener.onSpeakBegin();
            }
            if (session != this) {
                return;
            }
            if (pos >= length) {
                session = null;
                listener.onCompleted(null);
                return;
            }
            int end = Math.min(length, pos + step);
            listener.onSpeakProgress(pos * 100 / length, pos, end);
            pos = end;
            if (session == this && !paused) {
                handler.postDelayed(this, STEP_MILLIS);
            }
        }
    }
}
