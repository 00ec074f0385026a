package com.telsano.playtour;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;

/** The user's finger on a ControlSlidButton: drawn once (as the screen shows it), then slid across. */
final class Slide {
    private Slide() { }

    static void to(ControlSlidButton button, boolean on) {
        int w = button.getWidth(), h = button.getHeight();
        button.draw(new Canvas(Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)));
        float from = on ? 1 : w - 1, to = on ? w - 1 : 1;
        long t = SystemClock.uptimeMillis();
        button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, 1, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, to, 1, 0));
        AppStart.idle();
    }
}
