/*
 * Single shared manager that drives cloud speech understanding and forwards events to registered
 * listeners. init creates the understander and recognizer. Their init listeners mark them ready,
 * set recognition parameters, and upload contacts weekly and user words once per app version,
 * recording each success in preferences. Session callbacks become Handler messages, and the
 * handler reaches the singleton and fans each event out to live weakly held callbacks. Results are
 * parsed into RecognizeResult and, when stripping ignorePrefix changes the text, turned into a
 * navigation target. init must precede startUnderstanding, and release tears everything down so
 * init can run again.
 */
package com.telsano.recognize.net;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.util.Log;

import com.iflytek.cloud.ErrorCode;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.LexiconListener;
import com.iflytek.cloud.SpeechConstant;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.SpeechUnderstander;
import com.iflytek.cloud.SpeechUnderstanderListener;
import com.iflytek.cloud.UnderstanderResult;
import com.iflytek.cloud.util.ContactManager;
import com.telsano.model.NaviInfo2;
import com.telsano.model.RecognizeResult;
import com.telsano.speech.semantic.SemanticParser;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class SpeechRecognitionManager {

    /**
     * Non-null only between init and release. init, release and the start/stop methods use it as
     * the initialized flag.
     */
    private Context context;
    private SpeechUnderstander understander;
    private UnderstanderInitListener understanderInitListener;
    private RecognizerCallback understanderCallback;
    /**
     * Passed to String.replaceFirst, so it is treated as a regular expression, not literal text.
     * Removing its first match from the recognized text yields a navigation destination.
     */
    private String ignorePrefix;
    /**
     * Command definitions appended at init. The parser receives them, and getCommandText searches
     * them by id.
     */
    private List<IntentDefinition> commands = new ArrayList<>();

    private SpeechRecognizer recognizer;
    private RecognizerInitListener recognizerInitListener;
    private String userWordsText;
    private ContactQueryListener contactQueryListener;
    private AppRegistry appRegistry;
    private AppCatalog appCatalog;
    private UserWordListener userWordListener;
    private ContactLexiconListener contactLexiconListener;

    /**
     * Weak references let listeners be garbage collected without unregistering. Cleared entries
     * are pruned in addCallback and skipped when notifying.
     */
    private List<WeakReference<SpeechCallback>> callbacks = new ArrayList<>();

    private ResultHandler resultHandler;
    private UploadStateStore uploadState;

    /**
     * Shared instance. ResultHandler reaches the manager through getInstance instead of holding a
     * reference.
     */
    static SpeechRecognitionManager instance;

    public static SpeechRecognitionManager getInstance() {
        if (instance == null) {
            instance = new SpeechRecognitionManager();
        }
        return instance;
    }

    private SpeechRecognitionManager() {
    }

    /**
     * Scans by identity while removing cleared references in place. After a removal i is
     * decremented, so the element that shifted into slot i is still checked. Reaching the end
     * means the callback was not found, and it is appended, so adding the same object twice keeps
     * one entry.
     */
    public void addCallback(SpeechCallback callback) {
        int i = 0;
        for (; i < callbacks.size(); i++) {
            WeakReference<SpeechCallback> wr = callbacks.get(i);
            if (wr.get() == callback) {
                break;
            } else if (wr.get() == null) {
                callbacks.remove(i);
                i--;
            }
        }
        if (i == callbacks.size()) {
            WeakReference<SpeechCallback> wr = new WeakReference<SpeechCallback>(callback);
            callbacks.add(wr);
        }
    }

    /**
     * Runs only once until release clears context. Later calls are ignored, even with different
     * commands or words.
     */
    public void init(Context context, List<IntentDefinition> commands, String userWordsText) {
        if (this.context == null) {
            this.context = context;
            // Created before the SDK objects, because the recognizer's init listener reads
            // uploadState and session callbacks post to resultHandler.
            uploadState = new UploadStateStore();
            // A Handler built with no arguments binds to the calling thread's Looper. init must
            // therefore run on a Looper thread, and every listener notification runs on that
            // thread.
            resultHandler = new ResultHandler();
            this.userWordsText = userWordsText;

            understanderInitListener = new UnderstanderInitListener();
            understanderCallback = new RecognizerCallback();
            understander = SpeechUnderstander.createUnderstander(
                    context, understanderInitListener);
            recognizerInitListener = new RecognizerInitListener();
            recognizer = SpeechRecognizer.createRecognizer(context, recognizerInitListener);

            appCatalog = AppCatalog.getInstance();
            appCatalog.init(this.context);

            appRegistry = AppRegistry.getInstance();
            // The load listener is empty, so nothing here waits for the registry to finish
            // loading.
            appRegistry.init(this.context, new AppRegistry.ContactLoadListener() {
                @Override
                public void onLoaded() {
                }
            });

            // Commands are appended, not replaced. release clears them so a later init starts
            // fresh.
            if (commands != null)
                this.commands.addAll(commands);
        }
    }

    /**
     * The understander is cancelled before it is destroyed, which stops any running session. The
     * callbacks list is kept, so listeners registered earlier still get events after a new init.
     */
    public void release() {
        if (context != null) {
            understander.cancel();
            understander.destroy();
            understander = null;

            recognizer.destroy();
            recognizerInitListener = null;

            context = null;
            understanderInitListener = null;
            understanderCallback = null;
            // Once resultHandler is null, SDK callbacks that arrive later throw inside their own
            // try blocks and are only printed, so those events are dropped.
            resultHandler = null;
            uploadState = null;

            appCatalog.release();
            appCatalog = null;

            appRegistry.release();
            appRegistry = null;

            commands.clear();
        }
    }

    /**
     * Checks short-circuit in order: initialized, understander ready, no session running. Only
     * then does it start a session and report whether the SDK returned SUCCESS. Before init it
     * returns false without touching null fields, because context is checked first.
     */
    public boolean startUnderstanding() {
        return context != null && understanderInitListener.ready && !understander.isUnderstanding()
                && understander.startUnderstanding(understanderCallback) == ErrorCode.SUCCESS;
    }

    /**
     * Returns true whenever the stop request was issued, not whether a session was running.
     */
    public boolean stopUnderstanding() {
        boolean rtn = false;
        if (context != null && understanderInitListener.ready) {
            understander.stopUnderstanding();
            rtn = true;
        }
        return rtn;
    }

    /**
     * Linear search that returns the first matching title. An unknown id or an empty list gives an
     * empty string.
     */
    public String getCommandText(int cmdId) {
        String text = "";
        for (IntentDefinition cmd : commands) {
            if (cmd.getId() == cmdId) {
                text = cmd.getTitle();
                break;
            }
        }
        return text;
    }

    public void setIgnorePrefix(String ignorePrefix) {
        this.ignorePrefix = ignorePrefix;
    }

    /**
     * Runs from the understander's init callback after success, so these values apply to every
     * later session. The timeouts are given in milliseconds (10000, 7000 and 1300), and the
     * recorded audio is written to a file on external storage.
     */
    private void configureParameters() {
        // 初始化参数
        understander.setParameter(SpeechConstant.LANGUAGE, "zh_cn");
        understander.setParameter(SpeechConstant.SPEECH_TIMEOUT, "10000");
        understander.setParameter(SpeechConstant.ACCENT, "mandarin");
        understander.setParameter(SpeechConstant.VAD_BOS, "7000");
        understander.setParameter(SpeechConstant.VAD_EOS, "1300");
        understander.setParameter(SpeechConstant.ASR_PTT, "0");
        String path = Environment.getExternalStorageDirectory() + "/iflytek/wavavehicle.pcm";
        understander.setParameter(SpeechConstant.ASR_AUDIO_PATH, path);
    }

    /**
     * Creates both listeners on first use, then starts an async query of all contact names.
     * ContactQueryListener uploads the names as the contact lexicon, and ContactLexiconListener
     * records the upload time on success.
     */
    private void syncContacts() {
        if (contactQueryListener == null)
            contactQueryListener = new ContactQueryListener();

        if (contactLexiconListener == null)
            contactLexiconListener = new ContactLexiconListener();

        // 获取联系人
        ContactManager mgr = ContactManager.createManager(context,
                contactQueryListener);
        mgr.asyncQueryAllContactsName();
    }

    /**
     * Skipped when init got no user words. A non-zero return leaves the stored version unchanged,
     * so the upload is tried again at the next recognizer init.
     */
    private void uploadUserWords() {
        if (userWordsText != null && userWordsText.length() != 0) {
            if (userWordListener == null) { userWordListener = new UserWordListener(); }
            // The recognizer is set to the cloud engine with utf-8 text before each lexicon
            // upload. The contact upload sets the same pair.
            recognizer.setParameter(SpeechConstant.ENGINE_TYPE, "cloud");
            recognizer.setParameter(
                    SpeechConstant.TEXT_ENCODING,
                    "utf-8");

            int ret = recognizer.updateLexicon("userword", userWordsText, userWordListener);
            if (ret != 0) {
                Log.i("MgrRecongnizeSpeech", "uploadUserWords error");
            }
        }
    }

    /**
     * Each notify method walks the weak list, skips cleared references, and runs on
     * ResultHandler's thread. A listener that calls addCallback during a notification changes the
     * list being iterated. The for-each then throws ConcurrentModificationException, which
     * handleMessage catches, and the remaining listeners miss that event.
     */
    private void notifyResult(RecognizeResult result) {
        for (WeakReference<SpeechCallback> c : callbacks) {
            if (c.get() != null) {
                c.get().onResult2(result);
            }
        }
    }

    private void notifyVolume(int volume) {
        for (WeakReference<SpeechCallback> c : callbacks) {
            if (c.get() != null) {
                c.get().onVolumeChanged2(volume);
            }
        }
    }

    private void notifyBeginSpeech() {
        for (WeakReference<SpeechCallback> c : callbacks) {
            if (c.get() != null) {
                c.get().onSpeechBegin();
            }
        }
    }

    private void notifyEndSpeech() {
        for (WeakReference<SpeechCallback> c : callbacks) {
            if (c.get() != null) {
                c.get().onSpeechEnd();
            }
        }
    }

    private void notifyError(String errorMessage, int errorCode) {
        for (WeakReference<SpeechCallback> c : callbacks) {
            if (c.get() != null) {
                c.get().onError2(errorMessage, errorCode);
            }
        }
    }

    /**
     * ready stays false when init fails, which keeps startUnderstanding and stopUnderstanding
     * inert.
     */
    private class UnderstanderInitListener implements InitListener {
        boolean ready = false;
        @Override
        public void onInit(int code) {
            if (code == ErrorCode.SUCCESS) {
                ready = true;
                configureParameters();
            }
        }
    }

    /**
     * SDK callbacks for an understanding session. Each turns its event into a message whose what
     * code must match ResultHandler's switch.
     */
    private class RecognizerCallback implements SpeechUnderstanderListener {
        @Override
        public void onVolumeChanged(int i, byte[] bytes) {
            try {
                Message msg = resultHandler.obtainMessage();
                msg.what = 1;
                // The volume goes in obj as a boxed Integer, and the handler unboxes it with a
                // cast.
                msg.obj = i;
                msg.sendToTarget();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onBeginOfSpeech() {
            try {
                Message msg = resultHandler.obtainMessage();
                msg.what = 3;
                msg.sendToTarget();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onEndOfSpeech() {
            try {
                Message msg = resultHandler.obtainMessage();
                msg.what = 2;
                msg.sendToTarget();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onResult(UnderstanderResult result) {
            try {
                RecognizeResult r = new RecognizeResult();
                // The parser fills r from the SDK result using the command list. Its isOk, action,
                // content and items drive the processing below.
                SemanticParser.parse(result, r, commands);
                try {
                    // For a recognized navigation, the prefix is removed from the text. If that
                    // changed the text and left something, the result overrides the parsed end
                    // position. Example: prefix "go to " with content "go to station" sets endPos
                    // to "station". Any exception here, such as from a null ignorePrefix, is
                    // swallowed by the inner catch.
                    if (r.isOk) {
                        // action 3 is navigation
                        if (r.action == 3) {
                            NaviInfo2 info = r.getNaviInfo();
                            String destination = r.content.replaceFirst(
                                    ignorePrefix, "");
                            if (destination != null && destination.length() > 0
                                    && destination.compareTo(r.content) != 0) {
                                info.endPos = destination;
                            }
                        }
                    } else if (r.content != null && r.content.length() > 0) {
                        if (ignorePrefix != null && ignorePrefix.length() > 0) {
                            // text that starts with the prefix is treated as a navigation target
                            String destination = r.content.replaceFirst(
                                    ignorePrefix, "");
                            if (destination != null && destination.length() > 0
                                    && destination.compareTo(r.content) != 0) {
                                NaviInfo2 info = new NaviInfo2();
                                info.endPos = destination;
                                r.items.add(info);
                                r.action = 3;
                            }
                        }
                    }

                } catch (Exception e) {

                }
                // Sent whether or not the processing above succeeded, because the inner catch
                // isolates it.
                Message msg = resultHandler.obtainMessage();
                msg.what = 0;
                msg.obj = r;
                msg.sendToTarget();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onError(SpeechError speechError) {
            try {
                Message msg = resultHandler.obtainMessage();
                msg.what = 4;
                msg.obj = speechError;
                msg.sendToTarget();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onEvent(int i, int i1, int i2, Bundle bundle) {

        }
    }

    /**
     * On success it stores the current app version code, so hasNewWords stays false until the
     * version changes.
     */
    private class UserWordListener implements LexiconListener {
        @Override
        public void onLexiconUpdated(String user, SpeechError error) {
            if (error != null) {
                Log.d("MgrRecongnizeSpeech", error.toString());
            } else {
                Log.d("MgrRecongnizeSpeech", "上传用户词成功！");

                if (uploadState != null) {
                    uploadState.saveUploadedWordsVersion();
                }
            }
        }
    }

    /**
     * Uploads the names from the async contact query as the contact lexicon. changeFlag is not
     * consulted, so the upload happens whenever a query finishes.
     */
    private class ContactQueryListener implements ContactManager.ContactListener {

        @Override
        public void onContactQueryFinish(String contactInfos, boolean changeFlag) {
            // 上传联系人
            recognizer.setParameter(SpeechConstant.ENGINE_TYPE,
                    "cloud");
            recognizer.setParameter(
                    SpeechConstant.TEXT_ENCODING,
                    "utf-8");
            int ret = recognizer.updateLexicon("contact", contactInfos,
                    contactLexiconListener);
            if (ret != 0) {
                Log.d("MgrRecongnizeSpeech", "上传联系人失败：" + ret);
            }
        }

    }

    private class ContactLexiconListener implements LexiconListener {

        @Override
        public void onLexiconUpdated(String tag, SpeechError error) {
            if (error != null) {
                Log.d("MgrRecongnizeSpeech", error.toString());
            } else {
                if (uploadState != null) {
                    uploadState.saveUploadContactTime();
                }
                Log.d("MgrRecongnizeSpeech", "上传成功！");
            }
        }
    }

    /**
     * Both uploads go through the recognizer, so the checks wait for it to initialize. Contacts
     * are re-uploaded when the last success is over a week old. User words are re-uploaded when
     * the stored version differs from the app's.
     */
    private class RecognizerInitListener implements InitListener {
        boolean ready = false;
        @Override
        public void onInit(int code) {
            if (code == ErrorCode.SUCCESS) {
                ready = true;
                if (uploadState.isContactUploadDue()) { syncContacts(); }
                if (uploadState.hasNewWords()) { uploadUserWords(); }
            }
        }
    }

    /**
     * Keeps upload bookkeeping in one private preferences file. Every method reads the manager's
     * context, which is null after release.
     */
    private class UploadStateStore {

        long getUploadContactTime() {
            SharedPreferences preferences = context.getSharedPreferences("SpeachRecognizeMgr", Context.MODE_PRIVATE);
            // Defaults to 0 when never saved, so the first check finds the contact upload due.
            return preferences.getLong("uploadContactTime", 0);
        }

        void saveUploadContactTime() {
            SharedPreferences preferences = context.getSharedPreferences("SpeachRecognizeMgr", Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = preferences.edit();
            edit.putLong("uploadContactTime", System.currentTimeMillis());
            // commit writes to disk synchronously on the calling thread.
            edit.commit();
        }

        boolean isContactUploadDue() {
            long time = getUploadContactTime();
            // Example: a save made a day ago is under WEEK_IN_MILLIS (604800000 ms), so there is
            // no upload. A save made eight days ago triggers one.
            return System.currentTimeMillis() - time > DateUtils.WEEK_IN_MILLIS;
        }

        int getUploadedWordsVersion() {
            SharedPreferences preferences = context.getSharedPreferences("SpeachRecognizeMgr", Context.MODE_PRIVATE);
            return preferences.getInt("uploadUserWords", 0);
        }

        void saveUploadedWordsVersion() {
            SharedPreferences preferences = context.getSharedPreferences("SpeachRecognizeMgr", Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = preferences.edit();
            edit.putInt("uploadUserWords", getAppVersionCode());
            edit.commit();
        }

        boolean hasNewWords() {
            // On first run the stored 0 differs from the real version code, so the words upload.
            // After success the two are equal. If the version lookup fails it yields 0, which
            // matches the default and suppresses the upload.
            return getUploadedWordsVersion() != getAppVersionCode();
        }

        private int getAppVersionCode() {
            int versionCode = 0;
            try {
                versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return versionCode;
        }
    }

    // Dispatches listener events on the main thread: 0 result, 1 volume, 2 end, 3 begin, 4 error
    static class ResultHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            try {
                super.handleMessage(msg);
                // Messages already queued when release runs are still handled here through the
                // same singleton.
                SpeechRecognitionManager manager = SpeechRecognitionManager.getInstance();
                switch (msg.what) {
                    case 0:
                        // Each result is logged in full through RecognizeResult.toString before
                        // listeners see it.
                        Log.i("MgrRecongnizeSpeech", ((RecognizeResult) msg.obj).toString());
                        manager.notifyResult((RecognizeResult) msg.obj);
                        break;
                    case 1:
                        manager.notifyVolume((Integer) msg.obj);
                        break;
                    case 2:
                        manager.notifyEndSpeech();
                        break;
                    case 3:
                        manager.notifyBeginSpeech();
                        break;
                    case 4:
                        SpeechError error = (SpeechError) msg.obj;
                        // Listeners get the error's text form along with its SDK error code.
                        manager.notifyError(error.toString(), error.getErrorCode());
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Registered through addCallback and held weakly, so the caller must keep its own reference.
     * Every method runs on the thread that called init.
     */
    public interface SpeechCallback {
        void onVolumeChanged2(int volume);
        void onResult2(RecognizeResult result);
        void onError2(String errorMessage, int errorCode);
        void onSpeechBegin();
        void onSpeechEnd();
    }
}
