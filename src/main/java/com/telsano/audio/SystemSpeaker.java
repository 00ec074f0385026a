/*
 * Speaks queued items with the Android TextToSpeech engine as a SpeakWorker. initEngine sets
 * ttsStatus to 1 and builds the engine. Its onInit chooses Chinese or US English from
 * SpeakController's mode, and on success sets status 2, attaches the progress listener and calls
 * tryPlayNext for any waiting item. playTtsItem always returns true. While the status is 0 it
 * shuts the engine down and starts initialization again instead of speaking.
 */
package com.telsano.audio;

import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.util.Log;

import java.util.HashMap;
import java.util.Locale;

/**
 * 系统TTS引擎
 */
class SystemSpeaker extends SpeakWorker {

    private TextToSpeech engine;

    @Override
    void initialize(SoundPlayerCache playerCache, SpeakSettings settings) {
        super.initialize(playerCache, settings);
        initEngine();
    }

    @Override
    void release() {
        engine.stop();
        engine.shutdown();
        super.release();
        ttsStatus = 0;
    }

    @Override
    protected void clearQueue() {
        engine.stop();
        super.clearQueue();
    }

    @Override
    protected boolean playTtsItem(SpeakItem item) {
        // ttsStatus: 0 未初始化, 1 初始化中, 2 就绪
        if (ttsStatus == 2) {
            Log.i("SpeakCtrl", "playTts");
            // 1: playing
            item.state = 1;
            HashMap<String, String> map = new HashMap<>();
            // Android reports utterance progress only when an utterance id is given. Every item
            // uses the same id, and the listener ignores it.
            map.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "stringId");    //set utterance ID
            // QUEUE_ADD appends to the engine's own queue instead of flushing what is already
            // playing.
            engine.speak(item.text, TextToSpeech.QUEUE_ADD, map);
        } else if (ttsStatus == 0) {
            //Try re-initialize if failed.
            engine.shutdown();
            // The item is not spoken on this call. After a successful re-init, onInit calls
            // tryPlayNext.
            initEngine();
        }
        //true to indicate that just queued
        return true;
    }

    void initEngine() {
        ttsStatus = 1;
        engine = new TextToSpeech(settings.context, new TextToSpeech.OnInitListener() {

            @Override
            public void onInit(int status) {
                if (status == TextToSpeech.SUCCESS) {
                    //Set the pronunciation by the controller's mode.
                    int lang = 0;
                    // The language comes from SpeakController's mode rather than settings. Mode 0
                    // selects Chinese and any other value selects US English.
                    if (SpeakController.getInstance().mode == 0)
                        lang = engine.setLanguage(Locale.CHINESE);
                    else
                        lang = engine.setLanguage(Locale.US);
                    // Only these two results mark the engine ready. Any other result sets the
                    // status to 0, which triggers a re-init on the next play call.
                    if ((lang == TextToSpeech.LANG_AVAILABLE) || (lang == TextToSpeech.LANG_COUNTRY_AVAILABLE)) {
                        ttsStatus = 2;
                        engine.setOnUtteranceProgressListener(new UtteranceProgressListener() {

                            @Override
                            public void onStart(String s) {
                                System.out.println("");
                            }

                            @Override
                            public void onError(String s) {
                                onTtsFinished();
                            }

                            @Override
                            public void onDone(String s) {
                                onTtsFinished();
                            }
                        });
                        //Init succeed, play pending item;
                        tryPlayNext();
                    } else {
                        // Both ready and ttsStatus are cleared when the chosen language cannot be
                        // used.
                        ready = false;
                        ttsStatus = 0;
                    }
                } else {
                    // On an init failure the status is 0, so the next playTtsItem retries
                    // initEngine.
                    ttsStatus = 0;
                }
            }
        });
    }
}
