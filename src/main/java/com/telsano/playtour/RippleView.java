/*
 * Records the touch point on ACTION_DOWN, and performClick starts an animator that grows a
 * translucent white circle from radius 0 to the farthest corner over 300 ms. The circle is drawn
 * in dispatchDraw over the children. When it ends, the state resets and the listener is called.
 * centerX, centerY, radius and animator are shared by touch handling, the click, the animation
 * callbacks and drawing.
 */
package com.telsano.playtour;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/**
 * Layout that answers a click with a ripple spreading from the touch point over its content, and
 * tells its OnRippleCompleteListener once the ripple has finished.
 */
public class RippleView extends RelativeLayout {

    public interface OnRippleCompleteListener {
        void onRippleComplete(RippleView rippleView);
    }

    private static final int DURATION = 300;

    private OnRippleCompleteListener onRippleCompleteListener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * A value of -1 means no touch point is recorded, and startRipple then uses the view's centre.
     */
    private float centerX = -1;
    private float centerY = -1;
    private float radius = 0;
    private ValueAnimator animator;

    public RippleView(Context context) {
        super(context);
        init();
    }

    public RippleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RippleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        paint.setColor(0x40FFFFFF);
        setWillNotDraw(false);
        // Clickable, so the layout's own touch handling turns a tap into performClick even with no
        // click listener set.
        setClickable(true);
    }

    public void setOnRippleCompleteListener(OnRippleCompleteListener listener) {
        this.onRippleCompleteListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            centerX = event.getX();
            centerY = event.getY();
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean performClick() {
        // The click listener runs before the ripple starts, so onRippleComplete arrives about 300
        // ms after it.
        boolean handled = super.performClick();
        startRipple();
        return handled;
    }

    private void startRipple() {
        // A click while a ripple is still running does not restart it.
        if (animator != null && animator.isRunning()) {
            return;
        }
        if (centerX < 0 || centerY < 0) {
            centerX = getWidth() / 2f;
            centerY = getHeight() / 2f;
        }
        // For example, a 100 by 50 view touched at (20, 10) gives max(20, 80) = 80 and max(10, 40)
        // = 40, so the radius is hypot(80, 40), about 89.4, which reaches the farthest corner.
        float maxRadius = (float) Math.hypot(Math.max(centerX, getWidth() - centerX),
                Math.max(centerY, getHeight() - centerY));
        animator = ValueAnimator.ofFloat(0, maxRadius);
        animator.setDuration(DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                radius = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Clears the point, so a later click with no fresh touch, such as performClick
                // called from code, starts from the centre.
                radius = 0;
                centerX = -1;
                centerY = -1;
                invalidate();
                if (onRippleCompleteListener != null) {
                    onRippleCompleteListener.onRippleComplete(RippleView.this);
                }
            }
        });
        animator.start();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Drawn after the children so the circle covers them.
        if (radius > 0) {
            canvas.drawCircle(centerX, centerY, radius, paint);
        }
    }
}
