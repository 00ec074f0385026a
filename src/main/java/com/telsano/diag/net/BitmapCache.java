/*
 * Decodes bitmaps from raw resources and caches them by resource id as weak references, so a
 * bitmap is decoded again only after the garbage collector has cleared it. The single shared
 * instance must get a Context through init before any getter runs, because decodeRaw opens the
 * stream from that context's resources. init also initializes BleAssistManager, and release shuts
 * it down. The two getters differ only in the preferred pixel config they pass to the shared
 * decodeRaw.
 */
package com.telsano.diag.net;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.SparseArray;

import com.telsano.ble.BleAssistManager;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;

public class BitmapCache extends ManagerBase {

    private static BitmapCache instance;
    private Context context;
    /**
     * Keyed only by resource id, not by pixel config, so while a bitmap decoded by one getter is
     * alive, the other getter returns that same bitmap.
     */
    private SparseArray<WeakReference<Bitmap>> bitmapRefs = new SparseArray<WeakReference<Bitmap>>();

    private BitmapCache() { }

    public static BitmapCache getInstance() {
        if (instance == null) {
            instance = new BitmapCache();
        }
        return instance;
    }

    /**
     * Runs only from state 0 with no context, and moves straight to state 2 because nothing here
     * finishes later; repeat calls return false.
     */
    public boolean init(Context context) {
        boolean startedInit = false;
        if (this.context == null && state == 0) {
            state = 2;
            this.context = context;
            BleAssistManager.getInstance().init(context);
            startedInit = true;
        }

        return startedInit;
    }

    /**
     * Runs only from state 2 and clears the context, so a getter that has to decode cannot do so
     * until init runs again.
     */
    public boolean release() {
        boolean startedRelease = false;
        if (state == 2) {
            context = null;
            state = 0;
            BleAssistManager.getInstance().release();
            startedRelease = true;
        }

        return startedRelease;
    }

    public Bitmap getBitmapArgb4444(int resId) {
        Bitmap bitmap = null;
        WeakReference<Bitmap> bitmapRef = bitmapRefs.get(resId);
        if (bitmapRef != null) {
            bitmap = bitmapRef.get();
        }

        if (bitmap == null) {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inPreferredConfig = Bitmap.Config.ARGB_4444;
            opts.inPurgeable = true;
            opts.inInputShareable = true;
            // If decoding yields null, a weak reference to null is stored, so the next call sees
            // null and decodes again.
            bitmap = decodeRaw(resId, opts);
            bitmapRefs.put(resId, new WeakReference<Bitmap>(bitmap));
        }

        return bitmap;
    }

    public Bitmap getBitmapArgb8888(int resId) {
        Bitmap bitmap = null;
        WeakReference<Bitmap> bitmapRef = bitmapRefs.get(resId);
        if (bitmapRef != null) {
            bitmap = bitmapRef.get();
        }

        if (bitmap == null) {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
            opts.inPurgeable = true;
            opts.inInputShareable = true;
            bitmap = decodeRaw(resId, opts);
            bitmapRefs.put(resId, new WeakReference<Bitmap>(bitmap));
        }

        return bitmap;
    }

    private Bitmap decodeRaw(int resId, BitmapFactory.Options opts) {
        InputStream is = context.getResources().openRawResource(resId);
        try {
            return BitmapFactory.decodeStream(is, null, opts);
        } finally {
            try {
                is.close();
            } catch (IOException e) {
            }
        }
    }
}
