package com.telsano.speech;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.SparseArray;

import com.iflytek.cloud.SpeechConstant;
import com.iflytek.cloud.SpeechUtility;
import com.telsano.audio.SpeakController;
import com.telsano.recognize.net.IntentDefinition;
import com.telsano.recognize.net.SpeechRecognitionManager;

import java.util.List;

/**
 * Starts and stops the speech parts together: the iFlytek component, the prompt speaker
 * (SpeakController) and the recognizer (SpeechRecognitionManager). The iFlytek local TTS engine
 * comes with the iFlytek app (com.iflytek.vflynote); load switches the speaker to it.
 */
public class XunfeiHelper {

    static final String XUNFEI_PACKAGE = "com.iflytek.vflynote";

    private static Context context;
    private static boolean loaded = false;

    /**
     * speakMode is SpeakController's mode (0 picks the Baidu engine, whose engine state is 3);
     * engineState is then selected with SpeakController.switchMode.
     */
    public static void init(Context context, String appId, int speakMode, int engineState,
                            List<IntentDefinition> commands, String userWords,
                            SparseArray<Integer> prompts) {
        XunfeiHelper.context = context;
        SpeechUtility.createUtility(context, SpeechConstant.APPID + "=" + appId);
        SpeakController.getInstance().init(context, speakMode, prompts);
        SpeakController.getInstance().switchMode(engineState);
        SpeechRecognitionManager.getInstance().init(context, commands, userWords);
    }

    public static void release() {
        SpeechRecognitionManager.getInstance().release();
        SpeakController.getInstance().release();
        if (SpeechUtility.getUtility() != null) {
            SpeechUtility.getUtility().destroy();
        }
        loaded = false;
        context = null;
    }

    public static void setNaviPrefix(String prefix) {
        SpeechRecognitionManager.getInstance().setIgnorePrefix(prefix);
    }

    public static boolean isInstalled() {
        if (context == null) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(XUNFEI_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Sends the user to the store page of the iFlytek app.
     */
    public static void download(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + XUNFEI_PACKAGE));
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    public static boolean isLoaded() {
        return loaded;
    }

    /**
     * Switches the prompt speaker to the iFlytek local engine; without the iFlytek app the user
     * is sent to get it.
     */
    public static void load(Activity activity) {
        if (SpeakController.getInstance().switchMode(1)) {
            loaded = true;
        } else {
            download(activity);
        }
    }
}
