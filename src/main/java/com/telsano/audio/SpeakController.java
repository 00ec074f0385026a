/*
 * Front door of the speech subsystem, kept as a lazily created singleton. init builds one shared
 * SoundPlayerCache and SpeakSettings, picks a SpeakWorker by mode and hands both to it; switchMode
 * later swaps the worker but keeps that cache and settings. Each speak or play entry point drops
 * the request when no worker exists or the static enabled flag is off. Otherwise it enqueues the
 * request only if the app is in the foreground or background voice is allowed. The setting
 * accessors forward to SpeakSettings, which persists changes.
 */
package com.telsano.audio;

import android.app.ActivityManager;
import android.content.Context;
import android.util.Log;
import android.util.SparseArray;

import com.telsano.speech.SpeechSupport;

import java.util.List;

public class SpeakController {
    /**
     * Global switch checked by every speak and play method. When false, requests are dropped
     * silently and the async calls return 0.
     */
    public static boolean enabled = true;
    private static SpeakController instance = null;
    Context context;
    /**
     * Engine code compared by switchMode. init sets it to 3 for mode 0 and to 0 otherwise, and
     * switchMode stores a new value only when the switch succeeds.
     */
    private int engineState = 0;
    int mode = 0;
    private SpeakSettings settings = null;
    private SpeakWorker worker = null;
    private SoundPlayerCache playerCache = null;

    public interface SpeakCallback {
        void onFinished(int taskId, boolean success);
    }

    private SpeakController() {
    }

    /**
     * Creates the instance on first call, with no locking. After release, the next call returns a
     * fresh controller that drops every request until init is called.
     */
    public static SpeakController getInstance() {
        if (instance == null) {
            instance = new SpeakController();
        }
        return instance;
    }

    /**
     * Order matters: loadSettings stores the context that worker.initialize then uses to register
     * its call-state listener. Mode 0 gives engine state 3 and any other mode gives 0.
     * setTtsIsNavi(false) at the end persists the flag only if it was saved as true.
     */
    public void init(Context context, int mode, SparseArray<Integer> mp3List) {
        this.playerCache = new SoundPlayerCache();
        this.playerCache.initialize(context, mp3List);
        this.settings = new SpeakSettings();
        this.settings.loadSettings(context);
        this.context = context;
        this.mode = mode;
        this.settings.mode = this.mode;
        if (this.mode == 0) {
            this.worker = new BaiduSpeaker();
            this.engineState = 3;
        } else {
            this.engineState = 0;
            this.worker = new SystemSpeaker();
        }
        this.worker.initialize(this.playerCache, this.settings);
        setTtsIsNavi(false);
    }

    /**
     * Requires init to have run, since worker, cache and settings are used without null checks.
     * Clearing the cache empties the very SparseArray that was passed to init.
     */
    public void release() {
        this.worker.release();
        this.playerCache.clear();
        this.settings.reset();
        instance = null;
    }

    /**
     * Asking for the current state is a no-op that returns true. State 1 needs SpeechSupport to
     * report TTS available; otherwise the method returns false and keeps the old worker and state.
     * State 3 and every other value replace the worker unconditionally. Each new worker starts
     * with a fresh queue, so items still pending in the old one are dropped.
     */
    public boolean switchMode(int state) {
        boolean result = true;
        if (state != this.engineState) {
            if (state == 1) {
                if (SpeechSupport.isTtsAvailable()) {
                    this.worker.release();
                    this.worker = new IflytekSpeaker();
                    this.worker.initialize(this.playerCache, this.settings);
                } else {
                    result = false;
                }
            } else {
                this.worker.release();
                this.worker = state == 3 ? new BaiduSpeaker() : new SystemSpeaker();
                this.worker.initialize(this.playerCache, this.settings);
            }
            if (result) {
                this.engineState = state;
            }
        }
        return result;
    }

    /**
     * Background means this package's process importance is not IMPORTANCE_FOREGROUND. A
     * null process list or a missing entry counts as foreground.
     */
    public static boolean isAppInBackground(Context context) {
        List<ActivityManager.RunningAppProcessInfo> appProcesses = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getRunningAppProcesses();
        if (appProcesses == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.processName.equals(context.getPackageName())) {
                if (appProcess.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    Log.i("后台", appProcess.processName);
                    return true;
                }
                Log.i("前台", appProcess.processName);
                return false;
            }
        }
        return false;
    }

    /**
     * tipId becomes the SpeakTask type, which selects the tip category. Example: with the app in
     * the background and background voice off, neither branch runs and nothing is queued.
     */
    public void speak(int tipId, String text) {
        if (this.worker == null || !enabled) {
            return;
        }
        if (isAppInBackground(this.context) && this.settings.isTtsBackgroundVoice()) {
            this.worker.enqueueText(tipId, text, null);
        } else if (!isAppInBackground(this.context)) {
            this.worker.enqueueText(tipId, text, null);
        }
    }

    /**
     * Same gating as speak, with the fixed type 13, which SpeakSettings.isTipEnabled always
     * allows.
     */
    public void speakText(String text) {
        if (this.worker == null || !enabled) {
            return;
        }
        if (isAppInBackground(this.context) && this.settings.isTtsBackgroundVoice()) {
            this.worker.enqueueText(13, text, null);
        } else if (!isAppInBackground(this.context)) {
            this.worker.enqueueText(13, text, null);
        }
    }

    /**
     * Null text sends SpeakTask.buildItems down the clip path, where type 13 maps to the clip
     * stored under key 7 of the id map.
     */
    public void playAlert() {
        if (this.worker == null || !enabled) {
            return;
        }
        if (isAppInBackground(this.context) && this.settings.isTtsBackgroundVoice()) {
            this.worker.enqueueText(13, null, null);
        } else if (!isAppInBackground(this.context)) {
            this.worker.enqueueText(13, null, null);
        }
    }

    /**
     * type is a raw resource id played through SoundPlayerCache.createPlayer, not a key of the id
     * map.
     */
    public void playType(int type) {
        if (this.worker == null || !enabled) {
            return;
        }
        if (isAppInBackground(this.context) && this.settings.isTtsBackgroundVoice()) {
            this.worker.enqueueResource(type, null);
        } else if (!isAppInBackground(this.context)) {
            this.worker.enqueueResource(type, null);
        }
    }

    /**
     * Clears every queued task first, dropping their callbacks, and then queues the text. It
     * returns 0 whatever the task id.
     */
    public int speakWithCallback(String text, SpeakCallback callback) {
        clearQueue();
        speakTextAsync(text, callback);
        return 0;
    }

    /**
     * Returns the worker's task id, or 0 when the request was dropped or enqueueing threw.
     */
    public int speakTextAsync(String text, SpeakCallback callback) {
        int result = 0;
        if (this.worker == null || !enabled) {
            return 0;
        }
        if (isAppInBackground(this.context) && this.settings.isTtsBackgroundVoice()) {
            result = this.worker.enqueueText(13, text, callback);
        } else if (!isAppInBackground(this.context)) {
            result = this.worker.enqueueText(13, text, callback);
        }
        return result;
    }

    /**
     * Resource counterpart of speakTextAsync. The callback fires only after all of the task's
     * items are finished.
     */
    public int speakTypeAsync(int type, SpeakCallback callback) {
        int result = 0;
        if (this.worker == null || !enabled) {
            return 0;
        }
        if (isAppInBackground(this.context) && this.settings.isTtsBackgroundVoice()) {
            result = this.worker.enqueueResource(type, callback);
        } else if (!isAppInBackground(this.context)) {
            result = this.worker.enqueueResource(type, callback);
        }
        return result;
    }

    public void clearQueue() {
        if (this.worker != null) {
            this.worker.clearQueue();
        }
    }

    /**
     * These readers report true before init, while settings is still null.
     */
    public boolean isVoiceOpen() {
        return this.settings != null ? this.settings.voiceOpen : true;
    }

    public boolean isConnectTipOpen() {
        return this.settings != null ? this.settings.connectTipOpen : true;
    }

    /**
     * Unlike their neighbours, this getter and the setter below have no null guard and require
     * init.
     */
    public boolean isTtsBackgroundVoice() {
        return this.settings.isTtsBackgroundVoice();
    }

    public void setTtsBackgroundVoice(boolean open) {
        this.settings.setTtsBackgroundVoice(open);
    }

    public boolean isTtsTourFinishTipOpen() {
        return this.settings != null ? this.settings.ttsTourFinishTipOpen : true;
    }

    /**
     * Each setter ignores calls made before init and, through SpeakSettings, writes to preferences
     * only when the value changes.
     */
    public void setTtsIsNavi(boolean open) {
        if (this.settings != null) {
            this.settings.setTtsIsNavi(open);
        }
    }

    public void setVoiceOpen(boolean open) {
        if (this.settings != null) {
            this.settings.setVoiceOpen(open);
        }
    }

    public void setConnectTipOpen(boolean open) {
        if (this.settings != null) {
            this.settings.setConnectTipOpen(open);
        }
    }

    public void setTourFinishTipOpen(boolean open) {
        if (this.settings != null) {
            this.settings.setTourFinishTipOpen(open);
        }
    }

    public void setWarnTipOpen(boolean open) {
        if (this.settings != null) {
            this.settings.setWarnTipOpen(open);
        }
    }

    public void setBgRunTipOpen(boolean open) {
        if (this.settings != null) {
            this.settings.setBgRunTipOpen(open);
        }
    }

    public void setSafeAssistTipOpen(boolean open) {
        if (this.settings != null) {
            this.settings.setSafeAssistTipOpen(open);
        }
    }

    public void setTtsConnectTipOpen(boolean open) {
        if (this.settings != null) {
            this.settings.setTtsConnectTipOpen(open);
        }
    }

    public void setTtsTourFinishTipOpen(boolean open) {
        if (this.settings != null) {
            this.settings.setTtsTourFinishTipOpen(open);
        }
    }

    public void setTtsBgRunTipOpen(boolean open) {
        if (this.settings != null) {
            this.settings.setTtsBgRunTipOpen(open);
        }
    }

    public void setTtsSafeAssistTipOpen(boolean open) {
        if (this.settings != null) {
            this.settings.setTtsSafeAssistTipOpen(open);
        }
    }
}
