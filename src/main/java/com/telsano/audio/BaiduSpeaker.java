/*
 * Plays queued speech items through the Baidu speech synthesizer as one kind of SpeakWorker.
 * initialize reads the app id and keys from the manifest meta-data and copies the offline model
 * files from assets into an external-storage directory. It then configures the synthesizer
 * obtained from getInstance, loads the Chinese and English models and sets ttsStatus to 2.
 * playTtsItem speaks only while ttsStatus is 2, and this object is registered as the synthesizer
 * listener, so onSpeechFinish and onError both call onTtsFinished. initialize must run before
 * playTtsItem, clearQueue or release, because synthesizer is assigned only there.
 */
package com.telsano.audio;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.util.Log;

import com.baidu.tts.client.SpeechError;
import com.baidu.tts.client.SpeechSynthesizer;
import com.baidu.tts.client.SpeechSynthesizerListener;
import com.baidu.tts.client.TtsMode;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 百度语音合成
 */
public class BaiduSpeaker extends SpeakWorker implements SpeechSynthesizerListener {

    private Context context;

    private SpeechSynthesizer synthesizer;

    private SpeakItem currentRequest;

    private String cacheDir;

    @Override
    protected boolean playTtsItem(SpeakItem item) {
        boolean result = false;
        // currentRequest is replaced even when the engine is not ready and nothing is spoken.
        currentRequest = item;
        Log.d("BaiduSpeak:", "mTTSStatus" + ttsStatus);
        // ttsStatus: 0 未初始化, 1 初始化中, 2 就绪
        if (ttsStatus == 2) {
            // 1: 正在播放
            currentRequest.state = 1;
            // The return value of speak is not checked, so the method returns true as soon as the
            // call is made while the status is 2.
            synthesizer.speak(item.text);
            Log.d("BaiduSpeak:", currentRequest.text);
            result = true;
        }
        return result;
    }

    @Override
    public void initialize(SoundPlayerCache playerCache, SpeakSettings settings) {
        super.initialize(playerCache, settings);
        context = settings.context;

        // Status 1 marks initialization in progress. If the package lookup below fails, the status
        // falls back to 0 and the method returns before synthesizer is created.
        ttsStatus = 1;

        String appId = null;
        String appKey = null;
        String secretKey = null;

        boolean isDebug = false;

        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            appId = info.metaData.getString("BAIDU_YUYIN_APP_ID");
            appKey = info.metaData.getString("BAIDU_YUYIN_APP_KEY");
            secretKey = info.metaData.getString("BAIDU_YUYIN_APP_Secret");
            // isDebug is true only when the FLAG_DEBUGGABLE bit is set, and it only gates the auth
            // check further down.
            isDebug = (info.flags & info.FLAG_DEBUGGABLE) != 0;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            ttsStatus = 0;
            return;
        }

        // cacheDir is private and is assigned only here, so on the first initialize it becomes the
        // baiduTTS folder under external storage and keeps that value afterwards.
        if (cacheDir == null) {
            cacheDir = Environment.getExternalStorageDirectory().toString() + "/baiduTTS";
        }

        //初始化Cache文件夹
        createDirectory(cacheDir);
        // With isCover false, a model file is copied only when it is missing from cacheDir, so
        // existing files are kept across runs.
        copyAssetFile(false, "bd_etts_speech_female.dat", cacheDir + "/bd_etts_speech_female.dat");
        copyAssetFile(false, "bd_etts_speech_male.dat", cacheDir + "/bd_etts_speech_male.dat");
        copyAssetFile(false, "bd_etts_text.dat", cacheDir + "/bd_etts_text.dat");
        copyAssetFile(false, "bd_etts_text_en.dat", cacheDir + "/bd_etts_text_en.dat");
        copyAssetFile(false, "bd_etts_speech_female_en.dat", cacheDir + "/bd_etts_speech_female_en.dat");

        synthesizer = SpeechSynthesizer.getInstance();

        synthesizer.setContext(settings.context);

        // Without this registration, onSpeechFinish and onError would never reach onTtsFinished.
        synthesizer.setSpeechSynthesizerListener(BaiduSpeaker.this);

        // App ID (离线授权)
        synthesizer.setAppId(appId);
        // apikey和secretkey (在线授权)
        synthesizer.setApiKey(appKey, secretKey);
		/* 离线资源文件， 从assets目录中拷贝到SDCard目录中*/
        synthesizer.setParam(SpeechSynthesizer.PARAM_TTS_TEXT_MODEL_FILE, cacheDir + "/bd_etts_text.dat");   // 文本模型文件路径 (离线引擎使用)
        // These model paths must name the files copied above. The same two text and speech files
        // are passed again to loadModel.
        synthesizer.setParam(SpeechSynthesizer.PARAM_TTS_SPEECH_MODEL_FILE, cacheDir + "/bd_etts_speech_female.dat");  // 声学模型文件路径 (离线引擎使用)

        // 发声人
        synthesizer.setParam(SpeechSynthesizer.PARAM_SPEAKER, "0");
        // 设置Mix模式的合成策略
        synthesizer.setParam(SpeechSynthesizer.PARAM_MIX_MODE, SpeechSynthesizer.MIX_MODE_DEFAULT);
        // 设置语速
        synthesizer.setParam(SpeechSynthesizer.PARAM_SPEED, "6");

        String language = "ZH";

        // A settings.mode of 1 selects English. Every other value keeps Chinese.
        if(this.settings.mode == 1)
            language = "EN";
        synthesizer.setParam(SpeechSynthesizer.PARAM_LANGUAGE, language);

        //在线、离线授权
        if (isDebug) {
            // The auth result is only logged, and only in debuggable builds. It does not stop
            // initialization.
            if (synthesizer.auth(TtsMode.MIX).isOfflineSuccess()) {
                Log.d(getClass().getSimpleName(), "isOfflineSuccess");
            }
        }

        //初始化TTS
        synthesizer.initTts(TtsMode.MIX);

        // loadModel and loadEnglishModel return codes that are only logged. Initialization
        // continues whatever they return.
        int result = synthesizer.loadModel(cacheDir + "/bd_etts_text.dat", cacheDir + "/bd_etts_speech_female.dat");
        Log.d(getClass().getSimpleName(), "loadModel:" + result);
        result = synthesizer.loadEnglishModel(cacheDir + "/bd_etts_text_en.dat", cacheDir + "/bd_etts_speech_female_en.dat");
        Log.d(getClass().getSimpleName(), "loadEnglishModel:" + result);

        // The status is set to ready here, regardless of the model load results.
        ttsStatus = 2;
    }

    @Override
    public void release() {
        // The synthesizer is stopped and released before the base release. The status then becomes
        // 0, so playTtsItem refuses to speak until initialize runs again.
        synthesizer.stop();
        synthesizer.release();
        super.release();
        ttsStatus = 0;
    }

    @Override
    protected void clearQueue() {
        super.clearQueue();
        synthesizer.stop();
    }

    private void createDirectory(String path) {
        File file = new File(path);

        if (!file.exists()) {
            file.mkdirs();
        }
    }

    /**
     * The file is copied when isCover is true or when desDir does not exist yet. IO errors are
     * printed and swallowed, so the caller gets no signal of failure, and each stream is closed
     * separately in the finally block.
     */
    private void copyAssetFile(boolean isCover, String name, String desDir) {
        FileOutputStream fos = null;
        InputStream is = null;

        File file = new File(desDir);

        if (isCover || (!isCover && !file.exists())) {

            try {
                is = context.getResources().getAssets().open(name);
                fos = new FileOutputStream(desDir);
                byte[] buffer = new byte[1024];
                int size = 0;

                // read returns -1 only at the end of the stream. A 2500-byte asset is written in
                // chunks of 1024, 1024 and 452 bytes before the loop exits.
                while ((size = is.read(buffer, 0, 1024)) >= 0) {
                    fos.write(buffer, 0, size);
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

    }

    /**
     * The synthesis and progress callbacks do nothing. Only speech finish and error are used.
     */
    @Override
    public void onSynthesizeStart(String utteranceId) {

    }

    @Override
    public void onSynthesizeDataArrived(String utteranceId, byte[] data, int progress) {

    }

    @Override
    public void onSynthesizeFinish(String utteranceId) {

    }

    @Override
    public void onSpeechStart(String utteranceId) {

    }

    @Override
    public void onSpeechProgressChanged(String utteranceId, int progress) {

    }

    @Override
    public void onSpeechFinish(String utteranceId) {
        Log.d("BaiduSpeak:", "onSpeechFinish");
        onTtsFinished();
    }

    @Override
    public void onError(String utteranceId, SpeechError error) {
        // An error is handled like a normal finish: it is logged, then onTtsFinished is called.
        Log.d("onError", utteranceId + ":" + error.toString());
        onTtsFinished();
    }
}
