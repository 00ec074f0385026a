/*
 * Plays a SpeakQueue one item at a time and pauses for phone calls. enqueueText and
 * enqueueResource build a task, append it and call tryPlayNext. tryPlayNext also runs after each
 * playback finish and when the call listener goes idle. It first fires callbacks and drops expired
 * tasks, then starts the next pending item unless a call is active or an item is playing. Clips
 * play here through MediaPlayer. TTS items go to the subclass's playTtsItem and are marked done by
 * onTtsFinished, or by expireIfStale once their duration passes.
 */
package com.telsano.audio;

import android.content.Context;
import android.media.MediaPlayer;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

abstract class SpeakWorker {
    SoundPlayerCache playerCache;
    SpeakSettings settings;
    /**
     * Tasks are offered TTS only while this equals 2; any other value makes buildItems fall back
     * to clips.
     */
    protected int ttsStatus = 0;
    SpeakQueue queue;
    boolean inCall = false;
    /**
     * The item most recently started by playItem, cleared by the finish callbacks.
     */
    SpeakItem currentItem;
    boolean ready = true;
    CallStateListener callStateListener;

    public class CallStateListener extends PhoneStateListener {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            // Idle resumes playback, while ringing and off-hook block new items. An item already
            // playing is not stopped.
            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE:
                    SpeakWorker.this.inCall = false;
                    SpeakWorker.this.tryPlayNext();
                    return;
                case TelephonyManager.CALL_STATE_RINGING:
                    SpeakWorker.this.inCall = true;
                    return;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    SpeakWorker.this.inCall = true;
                    return;
                default:
                    return;
            }
        }
    }

    protected abstract boolean playTtsItem(SpeakItem speakItem);

    /**
     * Reads settings.context, so loadSettings must already have run. Each call makes a new queue
     * and registers a new call-state listener.
     */
    void initialize(SoundPlayerCache playerCache, SpeakSettings settings) {
        this.playerCache = playerCache;
        this.settings = settings;
        this.queue = new SpeakQueue();
        this.callStateListener = new CallStateListener();
        ((TelephonyManager) settings.context.getSystemService(Context.TELEPHONY_SERVICE)).listen(callStateListener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    /**
     * Unregisters the listener and then drops the references. SpeakController replaces a released
     * worker rather than reusing it.
     */
    void release() {
        if (this.callStateListener != null && this.settings != null) {
            ((TelephonyManager) this.settings.context.getSystemService(Context.TELEPHONY_SERVICE)).listen(this.callStateListener, PhoneStateListener.LISTEN_NONE);
            this.callStateListener = null;
        }
        this.queue = null;
        this.playerCache = null;
        this.settings = null;
        this.currentItem = null;
    }

    /**
     * Returns the new task id, or 0 if anything threw, e.g. after release, when settings is null.
     */
    int enqueueText(int tipId, String text, SpeakController.SpeakCallback callback) {
        int id = 0;
        try {
            Log.d("SpeakCtrl", "speak:" + text + " mTTSStatus:" + this.ttsStatus);
            SpeakTask task = new SpeakTask(tipId, text, this.settings, callback);
            // TTS readiness is fixed when the task is built: a task built while ttsStatus is not 2
            // keeps its clip items even if TTS becomes ready later.
            task.buildItems(this.ttsStatus == 2);
            this.queue.add(task);
            tryPlayNext();
            id = task.id;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return id;
    }

    int enqueueResource(int resId, SpeakController.SpeakCallback callback) {
        int id = 0;
        try {
            SpeakTask task = new SpeakTask(resId, this.settings, callback);
            task.buildItems(this.ttsStatus == 2);
            this.queue.add(task);
            tryPlayNext();
            id = task.id;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return id;
    }

    protected void tryPlayNext() {
        // Recreates the queue when release has nulled it, so a finish callback arriving after
        // release works on an empty queue.
        if (this.queue == null) {
            this.queue = new SpeakQueue();
        }
        Log.d("SpeakCtrl", "tryPlay Begin isPlaying:" + this.queue.hasPlaying());
        this.queue.notifyFinished();
        this.queue.removeFinished();
        // During a call nothing new starts; the listener's idle case calls back here to resume.
        if (!this.inCall && !this.queue.hasPlaying()) {
            SpeakItem item = this.queue.nextItem();
            Log.d("SpeakCtrl", "tryPlay Step Item:" + (item == null));
            // When a clip cannot start, playAudio has already marked it finished, so the recursive
            // call moves on to the following item.
            if (item != null && !playItem(item)) {
                tryPlayNext();
            }
        }
    }

    protected boolean playItem(SpeakItem item) {
        boolean success;
        Log.d("SpeakCtrl", "playSpeakItem  mIsTTs:" + item.isTts);
        // expireIfStale measures from startTime, so it is set before either path starts.
        item.startTime = System.currentTimeMillis();
        if (item.isTts) {
            success = playTtsItem(item);
        } else {
            success = playAudio(item);
        }
        if (success) {
            this.currentItem = item;
        }
        return success;
    }

    protected boolean playAudio(final SpeakItem item) {
        try {
            MediaPlayer player;
            boolean playOk = true;
            // Resource items play their raw id, while other clips are looked up by key in the id
            // map.
            if (item.useResource) {
                player = this.playerCache.createPlayer(item.type);
            } else {
                player = this.playerCache.createPlayerByKey(item.type);
            }
            if (player != null) {
                Log.i("SpeakCtrl", "playMp3");
                player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        mp.start();
                        Log.i("SpeakCtrl", "playMp3_start");
                    }
                });
                player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        Log.i("SpeakCtrl", "playMp3_completion");
                        // Releases the player before moving on, so each clip's player lives only
                        // until completion or error.
                        mp.release();
                        SpeakWorker.this.onMediaFinished();
                    }
                });
                player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mp, int what, int extra) {
                        Log.i("SpeakCtrl", "playMp3_error");
                        mp.stop();
                        SpeakWorker.this.onMediaFinished();
                        mp.release();
                        return false;
                    }
                });
                player.start();
                // Marked playing only after start returns; a null player marks the item finished
                // so that tryPlayNext skips it.
                item.state = 1;
            } else {
                playOk = false;
                item.state = 2;
            }
            return playOk;
        } catch (IllegalStateException e) {
            Log.i("SpeakCtrl", "playMp3_exception");
            e.printStackTrace();
            item.state = 2;
            return false;
        }
    }

    /**
     * Finishes whichever item is current, whether clip or TTS.
     */
    protected void onTtsFinished() {
        if (this.currentItem != null) {
            this.currentItem.state = 2;
        }
        this.currentItem = null;
        Log.i("SpeakCtrl", "Worker  onPlayFinished");
        tryPlayNext();
    }

    /**
     * Ignores TTS items, so a clip ending cannot finish text that is still being spoken.
     */
    protected void onMediaFinished() {
        if (!(this.currentItem == null || this.currentItem.isTts)) {
            this.currentItem.state = 2;
            this.currentItem = null;
        }
        Log.i("SpeakCtrl", "Worker  onPlayFinished");
        tryPlayNext();
    }

    protected void clearQueue() {
        if (this.queue != null) {
            this.queue.clearAll();
        }
    }
}
