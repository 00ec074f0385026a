/*
 * Positions this layout by a fraction of its own size: setting fractionX or fractionY sets x or y
 * to that fraction times the cached width or height, e.g. 0.5 on a 400-pixel width gives x 200. At
 * exactly 1 or -1 the layout is made transparent, at other values opaque, and a registered
 * listener gets both fractions after each change.
 */
package com.telsano.playtour;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class FractionTranslateLayout extends RelativeLayout {

    private int width;
    private int height;

    private float fractionX;
    private float fractionY;

    public interface OnLayoutTranslateListener {
        void onTranslate(FractionTranslateLayout view, float fractionX, float fractionY);
    }

    private OnLayoutTranslateListener translateListener;

    public FractionTranslateLayout(Context context) {
        super(context);
    }

    public FractionTranslateLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FractionTranslateLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // This is the cached size; until the first size change both are 0 and the setters place
        // the view at 0.
        width = w;
        height = h;
        super.onSizeChanged(w, h, oldw, oldh);
    }

    public float getFractionX() {
        return fractionX;
    }

    public float getFractionY() {
        return fractionY;
    }

    public void setFractionX(float fractionX) {
        this.fractionX = fractionX;
        setX(width > 0 ? fractionX * width : 0);
        // Only an exact 1 or -1 hides the layout, so a value such as 1.2 takes the else branch and
        // stays opaque.
        if (fractionX == 1 || fractionX == -1)
            setAlpha(0);
        else if ((fractionX < 1 || fractionX > -1) && getAlpha() != 1)
            setAlpha(1);

        if (translateListener != null)
            translateListener.onTranslate(this, fractionX, fractionY);
    }

    public void setFractionY(float fractionY) {
        this.fractionY = fractionY;
        setY((height > 0) ? fractionY * height : 0);
        if (fractionY == 1 || fractionY == -1)
            setAlpha(0);
        else if ((fractionY < 1 || fractionY > -1) && getAlpha() != 1)
            setAlpha(1);

        if (translateListener != null)
            translateListener.onTranslate(this, fractionX, fractionY);
    }

    public void setOnLayoutTranslateListener(OnLayoutTranslateListener listener) {
        translateListener = listener;
    }
}
