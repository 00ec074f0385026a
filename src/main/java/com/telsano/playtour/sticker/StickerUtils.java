/*
 * Two static helpers for the sticker view: a display size that is measured once and then cached in
 * a static field, and a Euclidean distance.
 */
package com.telsano.playtour.sticker;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.view.WindowManager;

public class StickerUtils {
    private static Point displaySize = null;

    public static Point getDisplaySize(Context context) {
        Point result;
        // The context is cast to Activity only on the first call; later calls return the same
        // cached Point whatever context is passed.
        if(StickerUtils.displaySize != null) {
            result = StickerUtils.displaySize;
        } else {
            WindowManager windowManager = ((Activity)context).getWindowManager();
            StickerUtils.displaySize = new Point();
            windowManager.getDefaultDisplay().getSize(StickerUtils.displaySize);

            result = StickerUtils.displaySize;
        }
        return result;
    }

    public static double distance(double cx, double cy, double ax, double ay) {
        double dx = cx - ax;
        double dy = cy - ay;
        // Example: (3, 4) to (0, 0) gives 5.
        return Math.sqrt(dx * dx + dy * dy);
    }

}
