/*
 * Builds MediaPlayer instances for playback, either straight from a raw resource id or by first
 * looking a key up in the id map handed to initialize. Both factories use the context stored by
 * initialize or setContext, and they return null instead of throwing, so every caller must check
 * the result.
 */
package com.telsano.audio;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.Log;
import android.util.SparseArray;

class SoundPlayerCache {
    private SparseArray<Integer> idMap;
    private Context context;

    void setContext(Context context) {
        this.context = context;
    }

    void initialize(Context context, SparseArray<Integer> idMap) {
        setContext(context);
        this.idMap = idMap;
    }

    void clear() {
        if (this.idMap != null) {
            this.idMap.clear();
        }
    }

    /**
     * Passes the id straight to MediaPlayer.create. Any exception is logged and gives null.
     */
    public MediaPlayer createPlayer(int mp3) {
        MediaPlayer mediaPlayer = null;
        try {
            mediaPlayer = MediaPlayer.create(this.context, mp3);
        } catch (Exception e) {
            Log.i("SpeakCtrl", "getMPByName exception");
            e.printStackTrace();
            if (mediaPlayer != null) {
                mediaPlayer.release();
                mediaPlayer = null;
            }
        }
        return mediaPlayer;
    }

    /**
     * Returns null when no map was given or the key has no entry, e.g. asking for key 7 when the
     * map holds no 7.
     */
    public MediaPlayer createPlayerByKey(int mp3key) {
        MediaPlayer mediaPlayer = null;
        try {
            if (this.idMap != null) {
                Integer mp3 = this.idMap.get(mp3key);
                if (mp3 != null) {
                    mediaPlayer = MediaPlayer.create(this.context, mp3.intValue());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (mediaPlayer != null) {
                mediaPlayer.release();
                mediaPlayer = null;
            }
        }
        return mediaPlayer;
    }
}
