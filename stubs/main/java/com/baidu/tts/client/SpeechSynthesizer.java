// Stand-in for the Baidu TTS SDK (com.baidu.tts.client), which no registry serves. Plain
// stand-in: no sound is made; each text handed to speak() is recorded (getSpokenTexts) and its
// synthesis and playback events are reported on the main thread, one utterance after the other.
// Authorisation succeeds when an app id (offline) or key pair (online) was set.
package com.baidu.tts.client;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.baidu.tts.auth.AuthInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SpeechSynthesizer {
    public static final String PARAM_SPEAKER = "spd_speaker";
    public static final String PARAM_SPEED = "spd";
    public static final String PARAM_LANGUAGE = "language";
    public static final String PARAM_MIX_MODE = "mix_mode";
    public static final String MIX_MODE_DEFAULT = "DEFAULT";
    public static final String PARAM_TTS_TEXT_MODEL_FILE = "tts_text_model_file";
    public static final String PARAM_TTS_SPEECH_MODEL_FILE = "tts_speech_model_file";

    private static SpeechSynthesizer instance;
    private static final List<String> spokenTexts = new ArrayList<String>();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, String> params = new HashMap<String, String>();
    private Context context;
    private SpeechSynthesizerListener listener;
    private String appId;
    private String apiKey;
    private String secretKey;
    private boolean initialized = false;
    private int utterance = 0;

    private SpeechSynthesizer() {
    }

    public static synchronized SpeechSynthesizer getInstance() {
        if (instance == null) {
            instance = new SpeechSynthesizer();
        }
        return instance;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setSpeechSynthesizerListener(SpeechSynthesizerListener listener) {
        this.listener = listener;
    }

    public int setAppId(String appId) {
        this.appId = appId;
        return 0;
    }

    public int setApiKey(String apiKey, String secretKey) {
        this.apiKey = apiKey;
        this.secretKey = secretKey;
        return 0;
    }

    public int setParam(String key, String value) {
        params.put(key, value);
        return 0;
    }

    /**
     * Only checks that the ids and keys are non-empty and fit the mode, while the SDK verifies
     * them with its licence service.
     */
    public AuthInfo auth(TtsMode mode) {
        boolean offline = appId != null && appId.length() > 0 && mode != TtsMode.ONLINE;
        boolean online = apiKey != null && apiKey.length() > 0 && secretKey != null
                && secretKey.length() > 0 && mode != TtsMode.OFFLINE;
        return new AuthInfo(offline, online);
    }

    public int initTts(TtsMode mode) {
        initialized = context != null;
        return initialized ? 0 : -1;
    }

    /**
     * Only checks that both files exist and does not load them, unlike the SDK, which reads the
     * models into its engine.
     */
    public int loadModel(String textModel, String speechModel) {
        return new java.io.File(textModel).exists() && new java.io.File(speechModel).exists() ? 0 : -1;
    }

    public int loadEnglishModel(String textModel, String speechModel) {
        return loadModel(textModel, speechModel);
    }

    /**
     * No audio is made in this stub: every event of the utterance is posted in one burst, with an
     * empty data array, where the SDK spreads them over real synthesis and playback.
     */
    public int speak(final String text) {
        if (!initialized) {
            return -1;
        }
        final String id = String.valueOf(utterance++);
        synchronized (spokenTexts) {
            spokenTexts.add(text);
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                SpeechSynthesizerListener l = listener;
                if (l == null) {
                    return;
                }
                if (text == null || text.length() == 0) {
                    l.onError(id, new SpeechError(-1, "empty text"));
                    return;
                }
                l.onSynthesizeStart(id);
                l.onSynthesizeDataArrived(id, new byte[0], 100);
                l.onSynthesizeFinish(id);
                l.onSpeechStart(id);
                l.onSpeechProgressChanged(id, text.length());
                l.onSpeechFinish(id);
            }
        });
        return 0;
    }

    public int stop() {
        handler.removeCallbacksAndMessages(null);
        return 0;
    }

    public void release() {
        stop();
        initialized = false;
        listener = null;
        synchronized (SpeechSynthesizer.class) {
            instance = null;
        }
    }

    /** Every text this stand-in was asked to say, oldest first. */
    public static List<String> getSpokenTexts() {
        synchronized (spokenTexts) {
            return new ArrayList<String>(spokenTexts);
        }
    }
}
