/*
 * Reserves one pixel below each row in getItemOffsets and paints that strip in onDraw across the
 * list's width inside its padding.
 */
package com.telsano.playtour;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * One-pixel line of the given colour under every row of a vertical RecyclerView.
 */
public class LineDivider extends RecyclerView.ItemDecoration {

    private final Paint paint = new Paint();

    public LineDivider(int color) {
        paint.setColor(color);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // The bottom inset of 1 leaves the gap that onDraw fills from each child's bottom edge
        // down one pixel.
        outRect.set(0, 0, 0, 1);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int top = child.getBottom();
            c.drawRect(left, top, right, top + 1, paint);
        }
    }
}
