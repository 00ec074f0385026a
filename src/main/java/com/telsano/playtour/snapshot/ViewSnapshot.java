package com.telsano.playtour.snapshot;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

/**
 * Draws a view into a bitmap at a given width; the height is what the view wants at that width.
 * bitmap stays null when the view has no size to draw.
 */
public class ViewSnapshot {

    public Bitmap bitmap;

    public static ViewSnapshot capture(View view, int width) {
        ViewSnapshot s = new ViewSnapshot();
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int height = view.getMeasuredHeight();
        if (width <= 0 || height <= 0)
            return s;
        view.layout(view.getLeft(), view.getTop(), view.getLeft() + width, view.getTop() + height);
        s.bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(s.bitmap);
        view.draw(canvas);
        return s;
    }
}
