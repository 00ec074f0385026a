// Stand-in for the iFlytek MSC SDK (com.iflytek.cloud): the recognizer, used by the app only to
// upload lexicons (contact names, user words). An upload is kept in Lexicons and confirmed to
// the listener on the main thread.
package com.iflytek.cloud;

import android.content.Context;

public class SpeechRecognizer extends SpeechEngine {

    private SpeechRecognizer(InitListener listener) {
        super(listener);
    }

    public static SpeechRecognizer createRecognizer(Context context, InitListener listener) {
        return new SpeechRecognizer(listener);
    }

    public int updateLexicon(final String name, String content, final LexiconListener listener) {
        if (destroyed || SpeechUtility.getUtility() == null) {
            return ErrorCode.ERROR_ENGINE_INIT_FAIL;
        }
        if (name == null || content == null) {
            return ErrorCode.MSP_ERROR_NO_DATA;
        }
        Lexicons.put(name, content);
        if (listener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onLexiconUpdated(name, null);
                }
            });
        }
        return ErrorCode.SUCCESS;
    }
}
