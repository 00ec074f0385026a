/*
 * Intercepts a gesture only when it turns horizontal past the touch slop on a row whose swipe
 * width is positive. It then scrolls that row's content in onTouchEvent, kept between 0 and that
 * width. openedView holds the single row left open across gestures. The Callback supplies the row
 * under a point, that row's holder and the width.
 */
package com.telsano.playtour;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Lets a RecyclerView row slide left to show the view it keeps at its right edge (a delete
 * button). How far a row may slide comes from the Callback; 0 means the row cannot slide. A row
 * left more than half open snaps open, else it snaps back; touching another row closes it.
 */
public class SwipeItemListener implements RecyclerView.OnItemTouchListener {

    public interface Callback {
        int getSwipeWidth(RecyclerView.ViewHolder viewHolder);

        RecyclerView.ViewHolder getViewHolder(View view);

        View findChildViewUnder(float x, float y);
    }

    private final Callback callback;
    private final int touchSlop;

    /**
     * touchedView is the row under the current gesture's down; openedView is a row left open by an
     * earlier gesture.
     */
    private View touchedView;
    private View openedView;
    private int swipeWidth;
    private float downX;
    private float downY;
    private float lastX;
    private boolean swiping;

    public SwipeItemListener(Context context, Callback callback) {
        this.callback = callback;
        this.touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                downX = lastX = e.getX();
                downY = e.getY();
                swiping = false;
                touchedView = callback.findChildViewUnder(e.getX(), e.getY());
                swipeWidth = 0;
                if (touchedView != null) {
                    RecyclerView.ViewHolder holder = callback.getViewHolder(touchedView);
                    if (holder != null)
                        swipeWidth = callback.getSwipeWidth(holder);
                }
                if (openedView != null && openedView != touchedView) {
                    openedView.scrollTo(0, 0);
                    openedView = null;
                    // Intercepting the down consumes the whole gesture, so the tap that closes an
                    // open row is not delivered to the row it lands on.
                    return true;
                }
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                float dx = e.getX() - downX;
                float dy = e.getY() - downY;
                // Short or mostly vertical moves are left to the RecyclerView for scrolling, and
                // rows with width 0 never intercept.
                if (touchedView != null && swipeWidth > 0 && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
                    swiping = true;
                    lastX = e.getX();
                    return true;
                }
                break;
            }
        }
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        if (!swiping || touchedView == null)
            return;
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_MOVE: {
                // Moving the finger left makes lastX minus x positive, which raises scrollX and
                // uncovers the right edge.
                int scroll = touchedView.getScrollX() + (int) (lastX - e.getX());
                lastX = e.getX();
                // For example, with swipeWidth 200 a scroll of 250 is held at 200 and a scroll of
                // -10 at 0.
                touchedView.scrollTo(Math.max(0, Math.min(swipeWidth, scroll)), 0);
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                // For example, with swipeWidth 200, a scrollX of 101 snaps open to 200, while 100
                // snaps back to 0.
                if (touchedView.getScrollX() > swipeWidth / 2) {
                    touchedView.scrollTo(swipeWidth, 0);
                    openedView = touchedView;
                } else {
                    touchedView.scrollTo(0, 0);
                    // Closing the open row by dragging it back also clears openedView.
                    if (openedView == touchedView)
                        openedView = null;
                }
                swiping = false;
                break;
            }
        }
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
