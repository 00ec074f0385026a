/*
 * Splits its height into 26 equal slots, one per letter, drawing each letter centred in its slot.
 * A touch's y position is mapped to the slot beneath it. Every touch event, moves and the final up
 * included, is reported, so the listener can receive the same letter many times in a row.
 */
package com.telsano.playtour;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Vertical A-Z index bar. Touching or sliding over it reports the letter under the finger, with
 * the motion event, to its OnTouchLetterChangeListener.
 */
public class SlideBar extends View {

    public interface OnTouchLetterChangeListener {
        void onTouchLetterChanged(MotionEvent event, String letter);
    }

    private static final String[] LETTERS = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L",
            "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z" };

    private OnTouchLetterChangeListener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SlideBar(Context context) {
        super(context);
        init();
    }

    public SlideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SlideBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        paint.setColor(Color.GRAY);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setOnTouchLetterChangeListenner(OnTouchLetterChangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // For example, a 520 px tall bar gives 20 px per letter.
        float itemHeight = getHeight() / (float) LETTERS.length;
        for (int i = 0; i < LETTERS.length; i++) {
            // The baseline sits at the slot's bottom, raised by half the space left over after the
            // text size, which roughly centres each letter vertically.
            canvas.drawText(LETTERS[i], getWidth() / 2f, itemHeight * (i + 1) - (itemHeight - paint.getTextSize()) / 2, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // For example, y 130 on a 520 px bar gives 130 / 520 * 26 = 6.5, which truncates to 6,
        // "G"; the clamps below keep a finger that slides above or below the bar on A or Z.
        int index = (int) (event.getY() / getHeight() * LETTERS.length);
        if (index < 0)
            index = 0;
        if (index >= LETTERS.length)
            index = LETTERS.length - 1;
        if (listener != null)
            listener.onTouchLetterChanged(event, LETTERS[index]);
        // Returning true claims the down event, so the moves that follow keep arriving here.
        return true;
    }
}
