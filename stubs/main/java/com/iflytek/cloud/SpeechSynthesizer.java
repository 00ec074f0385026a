// Stand-in for the iFlytek MSC SDK (com.iflytek.cloud): the synthesizer. It records each text it
// is asked to say (getSpokenTexts) and reports begin, progress and completion on the main thread;
// no sound is made. stopSpeaking drops the utterance still pending.
package com.iflytek.cloud;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class SpeechSynthesizer extends SpeechEngine {

    private static final List<String> spokenTexts = new ArrayList<String>();

    private boolean speaking = false;

    private SpeechSynthesizer(InitListener listener) {
        super(listener);
    }

    public static SpeechSynthesizer createSynthesizer(Context context, InitListener listener) {
        return new SpeechSynthesizer(listener);
    }

    public int startSpeaking(final String text, final SynthesizerListener listener) {
        if (destroyed || SpeechUtility.getUtility() == null) {
            return ErrorCode.ERROR_ENGINE_INIT_FAIL;
        }
        if (text == null || text.length() == 0) {
            return ErrorCode.MSP_ERROR_NO_DATA;
        }
        handler.removeCallbacksAndMessages(null);
        synchronized (spokenTexts) {
            spokenTexts.add(text);
        }
        speaking = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onSpeakBegin();
                listener.onBufferProgress(100, 0, text.length(), null);
                listener.onSpeakProgress(100, 0, text.length());
                speaking = false;
                listener.onCompleted(null);
            }
        });
        return ErrorCode.SUCCESS;
    }

    public void stopSpeaking() {
        handler.removeCallbacksAndMessages(null);
        speaking = false;
    }

    public boolean isSpeaking() {
        return speaking;
    }

    /** Every text this stand-in was asked to say, oldest first. */
    public static List<String> getSpokenTexts() {
        synchronized (spokenTexts) {
            return new ArrayList<String>(spokenTexts);
        }
    }
}
