/*
 * Wraps a speech-recognition service and text-to-speech output behind one shared instance. init
 * stores the context, loads command definitions and user words from assets, configures the
 * recognizer and speech prompts, registers for recognition callbacks and watches package install
 * and removal broadcasts. Recognition results and errors are first turned into spoken feedback or
 * actions, then forwarded to the callback given to init. AppChangeListener registrants are held
 * weakly and notified when a package whose name contains a fixed fragment is added or removed.
 */
package com.telsano.diag.net;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;
import android.util.SparseArray;

import com.telsano.audio.SpeakController;
import com.telsano.model.AppInfo;
import com.telsano.model.LaunchAppInfo;
import com.telsano.model.RecognizeResult;
import com.telsano.playtour.PlayTourApp;
import com.telsano.playtour.R;
import com.telsano.playtour.ToastUtil;
import com.telsano.recognize.net.IntentDefinition;
import com.telsano.recognize.net.SpeechRecognitionManager;
import com.telsano.speech.XunfeiHelper;
import com.syrozo.obd_logic_frame.OLEnvWarnInfo;
import com.syrozo.obd_logic_frame.OLMgrCtrl;
import com.syrozo.obd_logic_frame.OLUuid;
import com.syrozo.obd_logic_frame.mgr_user.OLVehicleInfo;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class SpeechManager implements com.telsano.recognize.net.SpeechRecognitionManager.SpeechCallback {
    /**
     * Set by startListening and cleared after each error, so error messages are spoken only while
     * a listening request is outstanding.
     */
    private boolean awaitingResult = false;
    private Context context;
    /**
     * Callback supplied to init; every recognition event is forwarded to it after local handling,
     * and it is nulled by release.
     */
    private SpeechRecognitionManager.SpeechCallback listener;
    private static SpeechManager instance = null;
    PackageChangeReceiver receiver;
    /**
     * Weak references, so registering here does not keep a listener alive; cleared references stay
     * in the list and are skipped when notifying.
     */
    private List<WeakReference<AppChangeListener>> listeners = new ArrayList<>();

    public interface AppChangeListener {
        public void onAppInstalled();

        public void onAppRemoved();
    }

    private SpeechManager() {
    }

    /**
     * Lazily creates the single shared instance on the first call and returns the same one
     * afterwards.
     */
    public static SpeechManager getInstance() {
        if (instance == null) {
            instance = new SpeechManager();
        }
        return instance;
    }

    /**
     * Returns false without doing anything if a context is already set, so only the first call
     * after construction or release takes effect.
     */
    public boolean init(Context context, SpeechRecognitionManager.SpeechCallback callback) {
        if (this.context != null) {
            return false;
        }
        // The context must be stored before loadCommands and getUserWords run, because both read
        // assets through this field.
        this.context = context;
        listener = callback;
        List<IntentDefinition> loadCommands = loadCommands();
        XunfeiHelper.init(context, context.getResources().getString(R.string.speech_appid), 0, 3, loadCommands, getUserWords(), getPromptResources());
        SpeakController.getInstance().setWarnTipOpen(true);
        SpeakController.getInstance().setSafeAssistTipOpen(true);
        SpeakController.getInstance().setTtsConnectTipOpen(true);
        SpeakController.getInstance().setTtsTourFinishTipOpen(true);
        SpeakController.getInstance().setTtsBgRunTipOpen(true);
        SpeakController.getInstance().setTtsSafeAssistTipOpen(true);

        com.telsano.recognize.net.SpeechRecognitionManager.getInstance().addCallback(this);
        receiver = new PackageChangeReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        // Package broadcasts carry a package: data URI, so the filter needs this scheme or no
        // package events match.
        filter.addDataScheme("package");
        context.registerReceiver(receiver, filter);
        return true;
    }

    /**
     * Safe to call repeatedly: when no context is set it does nothing and still returns true.
     */
    public boolean release() {
        if (context != null) {
            if (receiver != null) {
                context.unregisterReceiver(receiver);
            }
            XunfeiHelper.release();
            listener = null;
            context = null;
        }
        return true;
    }

    public void showPrompt(int type, String message) {
        SpeakController.getInstance().speak(type, message);
    }

    public void speak(String message) {
        SpeakController.getInstance().speakText(message);
    }

    public boolean startListening() {
        awaitingResult = true;
        return com.telsano.recognize.net.SpeechRecognitionManager.getInstance().startUnderstanding();
    }

    /**
     * Passing true clears the pending flag, so an error produced by stopping is forwarded but not
     * spoken.
     */
    public boolean cancelRecognition(boolean z) {
        if (z) {
            awaitingResult = false;
        }
        return com.telsano.recognize.net.SpeechRecognitionManager.getInstance().stopUnderstanding();
    }

    @Override
    public void onResult2(RecognizeResult result) {
        // A failed result with empty content speaks one message and failed content speaks another;
        // while the app is paused neither is spoken.
        if (!result.isOk) {
            if (PlayTourApp.instance.paused) {
                // nothing is spoken while paused
            } else if (result.content == null || result.content.length() <= 0) {
                String strRes = ToastUtil.getStringRes(context, R.string.SpeechRecognizeUnknown0);
                SpeakController.getInstance().speakText(strRes);
            } else {
                String strRes = ToastUtil.getStringRes(context, R.string.SpeechRecognizeUnknown1);
                SpeakController.getInstance().speakText(strRes);

            }
        } else {
            // play the success tone, then handle the recognized action
            SpeakController.getInstance().playType(R.raw.recognize_suc);

            // Only actions 4 and 5 trigger local behaviour; any other action just plays the
            // success tone before forwarding.
            switch (result.action) {
                case 4:
                    if (!VehicleManager.getInstance().sendEnvWarning()) {
                        SpeakController.getInstance().speak(13, context.getResources().getString(R.string.WeatherSpeakFailed));
                        break;
                    }
                    break;
                case 5:
                    try {
                        // Takes the first app of the first item; a missing item, wrong type or
                        // absent launch intent throws and is reported by speaking the failure
                        // message.
                        LaunchAppInfo launchAppInfo = (LaunchAppInfo) result.items.get(0);
                        AppInfo appInfo = launchAppInfo.getApps().get(0);
                        Intent intent = context.getPackageManager().getLaunchIntentForPackage(appInfo.getPackageName());
                        context.startActivity(intent);
                        break;
                    } catch (Exception e) {
                        e.printStackTrace();
                        SpeakController.getInstance().speak(13, context.getResources().getString(R.string.Speech_Open_app_failed));
                    }
            }
        }
        // Forwarding happens for both successful and failed results, after the local feedback
        // above.
        if (listener != null) {
            listener.onResult2(result);
        }
    }

    @Override
    public void onVolumeChanged2(int i) {
        if (listener != null) {
            // rescale the recognizer volume level to a percentage
            listener.onVolumeChanged2(i * 100 / 30);
        }
    }

    @Override
    public void onSpeechBegin() {
        if (listener != null) {
            listener.onSpeechBegin();
        }
    }

    @Override
    public void onSpeechEnd() {
        if (listener != null) {
            listener.onSpeechEnd();
        }
    }

    @Override
    public void onError2(String str, int code) {
        // Empty or null messages are never spoken but are still forwarded.
        if (str != null && str.length() > 0) {
            if (awaitingResult) {
                // For code 10118 a fixed string resource is spoken instead of the error text.
                if (code == 10118) {
                    String strRes = ToastUtil.getStringRes(this.context, R.string.BleNoReceiveCmd);
                    SpeakController.getInstance().speak(13, strRes);
                } else {
                    String[] strings = null;
                    try {
                        // Keeps the text before the first parenthesis, so "Timeout (x)" is spoken
                        // as "Timeout ". If the split leaves no parts, the whole message is
                        // spoken.
                        strings = str.split("\\(");
                    } catch (Exception e) {

                    }

                    if (strings != null && strings.length > 0) {
                        SpeakController.getInstance().speak(13, strings[0]);
                    } else {
                        SpeakController.getInstance().speak(13, str);
                    }
                }
            }
        }
        if (listener != null) {
            listener.onError2(str, code);
        }
        // Cleared after every error, so a later error is spoken only if startListening is called
        // again.
        awaitingResult = false;
    }

    /**
     * Expects an object whose "cmd" array holds objects with id, pattern and title. A parse error
     * stops the loop, so entries read before it are still returned.
     */
    public List<IntentDefinition> loadCommands() {
        List<IntentDefinition> result = new ArrayList();
        try {
            JSONArray jsonArray = new JSONObject(new JSONTokener(readAssetText(this.context, "cmd.json", "utf-8"))).getJSONArray("cmd");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject obj = jsonArray.getJSONObject(i);
                result.add(new IntentDefinition(obj.getInt("id"), obj.getString("pattern"), obj.getString("title")));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Returns false when traffic control is off, the tail-number list is null, or any step throws.
     * An empty list produces a no-restriction sentence instead.
     */
    public boolean announceTrafficRestriction() {
        try {
            OLMgrCtrl olMgrCtrl = OLMgrCtrl.GetCtrl();
            OLUuid curSelVehicle = olMgrCtrl.mMgrUser.GetCurSelVehicle();
            OLVehicleInfo vehicleInfo = new OLVehicleInfo();
            olMgrCtrl.mMgrUser.GetVehicleInfoById(curSelVehicle, vehicleInfo);
            OLEnvWarnInfo envWarnInfo = olMgrCtrl.mMgrEnvWarnCtrl.getEnvWarnInfo(vehicleInfo.baseInfo.gasKind);
            boolean isGuideTrafficControl = olMgrCtrl.mMgrEnvWarnCtrl.isGuideTrafficControl();
            String tts = "";
            if (isGuideTrafficControl && envWarnInfo.mLimitVehicleTailNos != null) {
                if (envWarnInfo.mLimitVehicleTailNos.size() > 0) {
                    tts = tts + "今日限行尾号";
                    // Each tail number is appended followed by a fixed suffix; for numbers 1 and 6
                    // the text is prefix, "1", suffix, "6", suffix.
                    for (int i = 0; i < envWarnInfo.mLimitVehicleTailNos.size(); i++) {
                        tts = tts + String.valueOf(envWarnInfo.mLimitVehicleTailNos.get(i));
                        tts += "号，";
                    }
                } else {
                    tts = tts + "今日不限行";
                }
            }
            if (tts == null || tts.length() <= 0) {
                return false;
            }
            // Spoken through showPrompt with type 6.
            showPrompt(6, tts);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Returns an empty string if the asset cannot be opened or decoded; the stream is closed in
     * every case.
     */
    private String readAssetText(Context context, String filename, String encoding) {
        String result = "";
        InputStream is = null;
        try {
            is = context.getResources().getAssets()
                    .open(filename);
            // The buffer is sized from available() and filled by a single read before decoding
            // with the given encoding.
            int size = is.available();
            byte[] buffer = new byte[size];

            is.read(buffer, 0, size);

            result = new String(buffer, encoding);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * Scans for an existing entry whose referent is the same object, so adding a listener twice
     * keeps one entry.
     */
    public void addListener(AppChangeListener listener) {
        int i = 0;
        while (i < listeners.size() && listeners.get(i).get() != listener) {
            i++;
        }
        if (i == listeners.size()) {
            WeakReference wr = new WeakReference(listener);
            listeners.add(wr);
        }
    }

    /**
     * Removes only the first entry whose referent matches and stops there.
     */
    public void removeListener(AppChangeListener listener) {
        for (int i = 0; i < listeners.size(); i++) {
            WeakReference wr = listeners.get(i);
            if (wr.get() == listener) {
                listeners.remove(i);
                break;
            }
        }
    }

    /**
     * Inner class, so it reads the outer instance's listeners list when a broadcast arrives.
     */
    public class PackageChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {
                // The data string includes the package: scheme prefix, which is why a substring
                // check is used rather than equality.
                String packageName = intent.getDataString();
                Log.i("pkgwatch", "安装了 :" + packageName);

                if (packageName.contains("com.iflytek.vflynote")) {
                    for (int i = 0; i < listeners.size(); i++) {
                        AppChangeListener listener = listeners.get(i).get();
                        if (listener != null) {
                            listener.onAppInstalled();
                        }
                    }
                }
            }
            // Checked independently of the added case; one intent matches at most one of the two
            // actions.
            if (intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED)) {
                String packageName = intent.getDataString();
                Log.i("pkgwatch", "卸载了 :" + packageName);

                if (packageName.contains("com.iflytek.vflynote")) {
                    for (int i = 0; i < listeners.size(); i++) {
                        AppChangeListener listener = listeners.get(i).get();
                        if (listener != null) {
                            listener.onAppRemoved();
                        }
                    }
                }
            }
        }
    }

    private String getUserWords() {
        return readAssetText(context, "cmd_userwords.json", "utf-8");
    }

    /**
     * Maps prompt ids 1 to 12 to raw sound resources; the map is passed to XunfeiHelper.init
     * during init.
     */
    private SparseArray<Integer> getPromptResources() {
        SparseArray<Integer> result = new SparseArray<>();
        result.put(1, R.raw.prefix);
        result.put(2, R.raw.unconnect);
        result.put(3, R.raw.connectwait);
        result.put(4, R.raw.connecting);
        result.put(5, R.raw.connected);
        result.put(6, R.raw.tour_finished);
        result.put(7, R.raw.warn_warn1);
        result.put(8, R.raw.warn_warn2);
        result.put(9,R.raw.warn_remind1);
        result.put(10,R.raw.warn_remind2);
        result.put(11,R.raw.backgroundrun);
        result.put(12,R.raw.safe_assist);
        return result;
    }
}
