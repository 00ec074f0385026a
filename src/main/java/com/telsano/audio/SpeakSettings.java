/*
 * Holds the speech switches in memory and mirrors them in a private SharedPreferences file.
 * loadSettings must run first: it stores the context that each setter's saveBoolean later uses,
 * and it overwrites each field with its saved value, with the field initializer as the default.
 * Setters write through immediately, but only when the value changes. The plain flags decide
 * whether SpeakTask drops a still-pending task, while the tts-prefixed flags decide whether a tip
 * may be spoken as text.
 */
package com.telsano.audio;

import android.content.Context;
import android.content.SharedPreferences;

class SpeakSettings {
    /**
     * Preference key names. Changing any string orphans the value already saved under it.
     */
    private static String KEY_OPEN_BG_RUN_TIP = "SETTING_KEY_OpenBGRunTishi";
    private static String KEY_OPEN_CONNECT_TIP = "SETTING_KEY_OpenConnectTishi";
    private static String KEY_OPEN_PREFIX = "SETTING_KEY_OpenPrefix";
    private static String KEY_OPEN_SAFE_ASSIST_TIP = "SETTING_KEY_OpenSafeAssitTishi";
    private static String KEY_OPEN_TOUR_FINISH_TIP = "SETTING_KEY_OpenTourFinishTishi";
    private static String KEY_OPEN_WARN_TIP = "SETTING_KEY_OpenWarnTishi";
    private static String KEY_TTS_IS_NAVI = "SETTING_KEY_TTSIsNavi";
    private static String KEY_TTS_OPEN_BACKGROUND_VOICE = "SETTING_KEY_TTSOpenBackgroundVoice";
    private static String KEY_TTS_OPEN_BG_RUN_TIP = "SETTING_KEY_TTSOpenBGRunTishi";
    private static String KEY_TTS_OPEN_CONNECT_TIP = "SETTING_KEY_TTSOpenConnectTishi";
    private static String KEY_TTS_OPEN_SAFE_ASSIST_TIP = "SETTING_KEY_TTSOpenSafeAssitTishi";
    private static String KEY_TTS_OPEN_TOUR_FINISH_TIP = "SETTING_KEY_TTSOpenTourFinishTishi";
    private static String KEY_TTS_OPEN_WARN_TIP = "SETTING_KEY_TTSOpenWarnTishi";
    private static String KEY_TTS_OPEN_WARN_TIP_NEED_PREFIX = "SETTING_KEY_TTSOpenWarnTishiNeedPrefix";
    private static String KEY_VOICE_OPEN = "SETTING_KEY_VoiceOpen";
    /**
     * Name of the preferences file shared by loadSettings and saveBoolean.
     */
    private static String PREFS_FILE = "SpeakGroupSetting";
    /**
     * The initializers act as defaults for any setting never saved. For example, both safe-assist
     * flags and prefixOpen start false, and the other switches start true.
     */
    boolean bgRunTipOpen = true;
    boolean connectTipOpen = true;
    Context context;
    /**
     * Copied from the controller's mode during init.
     */
    public int mode = 0;
    boolean prefixOpen = false;
    boolean safeAssistTipOpen = false;
    boolean tourFinishTipOpen = true;
    boolean ttsBackgroundVoice = true;
    boolean ttsBgRunTipOpen = true;
    boolean ttsConnectTipOpen = true;
    boolean ttsIsNavi = false;
    boolean ttsSafeAssistTipOpen = false;
    boolean ttsTourFinishTipOpen = true;
    boolean ttsWarnTipOpen = true;
    boolean voiceOpen = true;
    boolean warnNeedPrefix = true;
    boolean warnTipOpen = true;

    /**
     * Reads each key with the current field as fallback, so a missing key leaves that field as it
     * was. Calling it again rereads the file.
     */
    void loadSettings(Context context) {
        this.context = context;
        SharedPreferences prefs = this.context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
        this.voiceOpen = prefs.getBoolean(KEY_VOICE_OPEN, this.voiceOpen);
        this.prefixOpen = prefs.getBoolean(KEY_OPEN_PREFIX, this.prefixOpen);
        this.connectTipOpen = prefs.getBoolean(KEY_OPEN_CONNECT_TIP, this.connectTipOpen);
        this.tourFinishTipOpen = prefs.getBoolean(KEY_OPEN_TOUR_FINISH_TIP, this.tourFinishTipOpen);
        this.warnTipOpen = prefs.getBoolean(KEY_OPEN_WARN_TIP, this.warnTipOpen);
        this.bgRunTipOpen = prefs.getBoolean(KEY_OPEN_BG_RUN_TIP, this.bgRunTipOpen);
        this.safeAssistTipOpen = prefs.getBoolean(KEY_OPEN_SAFE_ASSIST_TIP, this.safeAssistTipOpen);
        this.ttsBackgroundVoice = prefs.getBoolean(KEY_TTS_OPEN_BACKGROUND_VOICE, this.ttsBackgroundVoice);
        this.ttsConnectTipOpen = prefs.getBoolean(KEY_TTS_OPEN_CONNECT_TIP, this.ttsConnectTipOpen);
        this.ttsTourFinishTipOpen = prefs.getBoolean(KEY_TTS_OPEN_TOUR_FINISH_TIP, this.ttsTourFinishTipOpen);
        this.ttsWarnTipOpen = prefs.getBoolean(KEY_TTS_OPEN_WARN_TIP, this.ttsWarnTipOpen);
        this.warnNeedPrefix = prefs.getBoolean(KEY_TTS_OPEN_WARN_TIP_NEED_PREFIX, this.warnNeedPrefix);
        this.ttsBgRunTipOpen = prefs.getBoolean(KEY_TTS_OPEN_BG_RUN_TIP, this.ttsBgRunTipOpen);
        this.ttsSafeAssistTipOpen = prefs.getBoolean(KEY_TTS_OPEN_SAFE_ASSIST_TIP, this.ttsSafeAssistTipOpen);
        this.ttsIsNavi = prefs.getBoolean(KEY_TTS_IS_NAVI, this.ttsIsNavi);
    }

    void reset() {
    }

    /**
     * Maps a task type to the tts flag that allows speaking it as text: 1–4 connect, 5 tour
     * finish, 6–9 warnings, 10 background run and 11 safe assist. Types such as 13 are always
     * allowed. Example: type 7 with ttsWarnTipOpen false returns false, so SpeakTask falls back to
     * a clip.
     */
    boolean isTipEnabled(int category) {
        boolean isEnabled = true;
        switch (category) {
            case 1:
            case 2:
            case 3:
            case 4:
                return this.ttsConnectTipOpen;
            case 5:
                return this.ttsTourFinishTipOpen;
            case 6:
            case 7:
            case 8:
            case 9:
                return this.ttsWarnTipOpen;
            case 10:
                return this.ttsBgRunTipOpen;
            case 11:
                return this.ttsSafeAssistTipOpen;
            default:
                return isEnabled;
        }
    }

    /**
     * Like every setter here, it compares first, so repeating a value costs no disk write. The
     * write goes through saveBoolean and needs loadSettings to have set the context.
     */
    void setTtsIsNavi(boolean open) {
        if (this.ttsIsNavi != open) {
            this.ttsIsNavi = open;
            saveBoolean(KEY_TTS_IS_NAVI, this.ttsIsNavi);
        }
    }

    void setVoiceOpen(boolean open) {
        if (this.voiceOpen != open) {
            this.voiceOpen = open;
            saveBoolean(KEY_VOICE_OPEN, this.voiceOpen);
        }
    }

    void setConnectTipOpen(boolean open) {
        if (this.connectTipOpen != open) {
            this.connectTipOpen = open;
            saveBoolean(KEY_OPEN_CONNECT_TIP, this.connectTipOpen);
        }
    }

    void setTourFinishTipOpen(boolean open) {
        if (this.tourFinishTipOpen != open) {
            this.tourFinishTipOpen = open;
            saveBoolean(KEY_OPEN_TOUR_FINISH_TIP, this.tourFinishTipOpen);
        }
    }

    void setWarnTipOpen(boolean open) {
        if (this.warnTipOpen != open) {
            this.warnTipOpen = open;
            saveBoolean(KEY_OPEN_WARN_TIP, this.warnTipOpen);
        }
    }

    void setBgRunTipOpen(boolean open) {
        if (this.bgRunTipOpen != open) {
            this.bgRunTipOpen = open;
            saveBoolean(KEY_OPEN_BG_RUN_TIP, this.bgRunTipOpen);
        }
    }

    void setSafeAssistTipOpen(boolean open) {
        if (this.safeAssistTipOpen != open) {
            this.safeAssistTipOpen = open;
            saveBoolean(KEY_OPEN_SAFE_ASSIST_TIP, this.safeAssistTipOpen);
        }
    }

    void setTtsConnectTipOpen(boolean open) {
        if (this.ttsConnectTipOpen != open) {
            this.ttsConnectTipOpen = open;
            saveBoolean(KEY_TTS_OPEN_CONNECT_TIP, this.ttsConnectTipOpen);
        }
    }

    void setTtsTourFinishTipOpen(boolean open) {
        if (this.ttsTourFinishTipOpen != open) {
            this.ttsTourFinishTipOpen = open;
            saveBoolean(KEY_TTS_OPEN_TOUR_FINISH_TIP, this.ttsTourFinishTipOpen);
        }
    }

    /**
     * SpeakController reads this to decide whether requests are queued while the app is in the
     * background.
     */
    public boolean isTtsBackgroundVoice() {
        return this.ttsBackgroundVoice;
    }

    public void setTtsBackgroundVoice(boolean open) {
        if (this.ttsBackgroundVoice != open) {
            this.ttsBackgroundVoice = open;
            saveBoolean(KEY_TTS_OPEN_BACKGROUND_VOICE, this.ttsBackgroundVoice);
        }
    }

    /**
     * When false, warning types 6–9 on the clip path are created already finished, so they make no
     * sound. When true, warnings spoken as text get a clip before the text.
     */
    boolean isWarnNeedPrefix() {
        return this.warnNeedPrefix;
    }

    void setTtsBgRunTipOpen(boolean open) {
        if (this.ttsBgRunTipOpen != open) {
            this.ttsBgRunTipOpen = open;
            saveBoolean(KEY_TTS_OPEN_BG_RUN_TIP, this.ttsBgRunTipOpen);
        }
    }

    void setTtsSafeAssistTipOpen(boolean open) {
        if (this.ttsSafeAssistTipOpen != open) {
            this.ttsSafeAssistTipOpen = open;
            saveBoolean(KEY_TTS_OPEN_SAFE_ASSIST_TIP, this.ttsSafeAssistTipOpen);
        }
    }

    /**
     * commit writes synchronously, so the calling thread waits for the disk write.
     */
    private void saveBoolean(String key, boolean value) {
        SharedPreferences.Editor editor = this.context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE).edit();
        editor.putBoolean(key, value);
        editor.commit();
    }
}
