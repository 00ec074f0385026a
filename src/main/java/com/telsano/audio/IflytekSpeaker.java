/*
 * Speaks queued items through the iFlytek synthesizer as a SpeakWorker. initialize sets ttsStatus
 * to 1 and creates the synthesizer. IflytekInitListener later sets the status to 2 on success or 0
 * on failure, so until then playTtsItem returns false. Each play call reapplies the engine
 * parameters and reports success only if startSpeaking returns SUCCESS. IflytekSynthListener calls
 * onTtsFinished when an utterance completes, whether or not there was an error.
 */
package com.telsano.audio;

import android.os.Bundle;
import android.os.Environment;
import android.util.Log;

import com.iflytek.cloud.ErrorCode;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.SpeechConstant;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SynthesizerListener;

class IflytekSpeaker extends SpeakWorker {

    private SpeechSynthesizer synthesizer;

    private IflytekSynthListener synthesizerListener = new IflytekSynthListener();

    private IflytekInitListener initListener = new IflytekInitListener();

    @Override
    void initialize(SoundPlayerCache playerCache, SpeakSettings settings) {
        super.initialize(playerCache, settings);
        // ttsStatus: 0 未初始化, 1 初始化中, 2 就绪
        ttsStatus = 1;
        // The status stays 1 until onInit runs on the init listener.
        synthesizer = SpeechSynthesizer.createSynthesizer(this.settings.context, initListener);
    }

    @Override
    void release() {
        synthesizer.stopSpeaking();
        synthesizer.destroy();
        super.release();
        ttsStatus = 0;
    }

    @Override
    protected void clearQueue() {
        // Speaking stops before the base queue is cleared.
        synthesizer.stopSpeaking();
        super.clearQueue();
    }


    @Override
    protected boolean playTtsItem(SpeakItem item) {
        boolean result = false;
        if (ttsStatus == 2) {
            // Parameters are applied again before every utterance, not once at init.
            configureParams();
            Log.i("SpeakCtrl", "playTts");
            // 1: 正在播放
            item.state = 1;
            result = synthesizer.startSpeaking(item.text, synthesizerListener) == ErrorCode.SUCCESS;
        }
        return result;
    }

    void configureParams() {

        // This runs first so that every value set below is applied after it.
        synthesizer.setParameter(SpeechConstant.PARAMS, null);
        // 根据合成引擎设置相应参数
        synthesizer.setParameter(SpeechConstant.ENGINE_TYPE, "local");

        synthesizer.setParameter(SpeechConstant.VOICE_NAME, "");//设置发音人

        synthesizer.setParameter(SpeechConstant.STREAM_TYPE, "3");

        synthesizer.setParameter(SpeechConstant.KEY_REQUEST_FOCUS, "true");
        // 设置合成音频保存路径
        synthesizer.setParameter(SpeechConstant.AUDIO_FORMAT, "wav");
        // Each synthesis writes a wav file to msc/tts.wav on external storage.
        synthesizer.setParameter(SpeechConstant.TTS_AUDIO_PATH, Environment.getExternalStorageDirectory() + "/msc/tts.wav");
        synthesizer.setParameter(SpeechConstant.ENGINE_TYPE, SpeechConstant.TYPE_LOCAL);
    }


    class IflytekSynthListener implements SynthesizerListener {

        @Override
        public void onSpeakBegin() {

        }

        @Override
        public void onSpeakResumed() {

        }

        @Override
        public void onSpeakPaused() {

        }

        @Override
        public void onCompleted(SpeechError error) {
            // This runs whether error is null or not, so a failed utterance finishes its item just
            // like a successful one.
            onTtsFinished();
        }

        @Override
        public void onSpeakProgress(int percent, int beginPos, int endPos) {

        }

        @Override
        public void onBufferProgress(int percent, int beginPos, int endPos, String info) {

        }

        @Override
        public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {

        }

    }

    class IflytekInitListener implements InitListener {

        @Override
        public void onInit(int error) {
            // Any code other than SUCCESS leaves the engine at status 0, and playTtsItem then
            // refuses every item.
            if (error == ErrorCode.SUCCESS) {
                ttsStatus = 2;
            } else
                ttsStatus = 0;
        }
    }

}
