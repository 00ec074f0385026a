// Stand-in for the iFlytek MSC SDK (com.iflytek.cloud): the speech understander. There is no
// microphone here: say(words) is the microphone's stand-in and hands the spoken words, as text,
// to the running session, which began (onBeginOfSpeech) when it started, as the real recorder
// opens then. SemanticGrammar turns them into the semantic JSON of the real service
// (text, rc, service, operation, semantic.slots). A session that hears nothing within vad_bos ms
// (or is stopped before any words) ends with error 10118, as the real one does.
package com.iflytek.cloud;

import android.content.Context;

public class SpeechUnderstander extends SpeechEngine {

    private static SpeechUnderstander current;

    private SpeechUnderstanderListener session;

    private final Runnable silenceTimeout = new Runnable() {
        @Override
        public void run() {
            endWithoutSpeech();
        }
    };

    private SpeechUnderstander(InitListener listener) {
        super(listener);
    }

    public static SpeechUnderstander createUnderstander(Context context, InitListener listener) {
        SpeechUnderstander understander = new SpeechUnderstander(listener);
        current = understander;
        return understander;
    }

    public int startUnderstanding(final SpeechUnderstanderListener listener) {
        if (destroyed || SpeechUtility.getUtility() == null) {
            return ErrorCode.ERROR_ENGINE_INIT_FAIL;
        }
        if (session != null) {
            return ErrorCode.ERROR_ENGINE_BUSY;
        }
        session = listener;
        current = this;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (session == listener) {
                    listener.onBeginOfSpeech();
                }
            }
        });
        handler.postDelayed(silenceTimeout, intParameter(SpeechConstant.VAD_BOS, 5000));
        return ErrorCode.SUCCESS;
    }

    public boolean isUnderstanding() {
        return session != null;
    }

    public void stopUnderstanding() {
        if (session != null) {
            endWithoutSpeech();
        }
    }

    public void cancel() {
        handler.removeCallbacks(silenceTimeout);
        session = null;
    }

    @Override
    public boolean destroy() {
        cancel();
        if (current == this) {
            current = null;
        }
        return super.destroy();
    }

    /**
     * The microphone's stand-in: the words spoken into the running session. Returns false when no
     * session is listening.
     */
    public static boolean say(String words) {
        SpeechUnderstander understander = current;
        if (understander == null || understander.session == null) {
            return false;
        }
        understander.hear(words);
        return true;
    }

    private void hear(String words) {
        handler.removeCallbacks(silenceTimeout);
        final SpeechUnderstanderListener listener = session;
        session = null;
        final String json = SemanticGrammar.understand(words);
        final int volume = Math.min(30, words.length() * 3);
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onVolumeChanged(volume, new byte[0]);
                listener.onEndOfSpeech();
                listener.onResult(new UnderstanderResult(json));
            }
        });
    }

    private void endWithoutSpeech() {
        handler.removeCallbacks(silenceTimeout);
        final SpeechUnderstanderListener listener = session;
        session = null;
        if (listener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onEndOfSpeech();
                    listener.onError(new SpeechError(ErrorCode.MSP_ERROR_NO_DATA, "您好像没有说话哦."));
                }
            });
        }
    }
}
