package com.telsano.playtour;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

/** The user's finger on a ControlSlidButton: drawn once (as the screen shows it), then slid across. */
final class Slide {
    private Slide() { }

    static void to(ControlSlidButton button, boolean on) {
        int w = button.getWidth(), h = button.getHeight();
        if (w == 0) {
            button.measure(View.MeasureSpec.makeMeasureSpec(120, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(48, View.MeasureSpec.EXACTLY));
            button.layout(0, 0, 120, 48);
            w = 120;
            h = 48;
        }
        button.draw(new Canvas(Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)));
        float from = on ? 1 : w - 1, to = on ? w - 1 : 1;
        long t = SystemClock.uptimeMillis();
        button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, 1, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, to, 1, 0));
        AppStart.idle();
    }
}
