/*
 * Holds the state of one sticker: its bitmap, the matrix that places it, a white 2-pixel outline
 * paint, a running scale factor, and its corner and center points, both in bitmap space and as
 * last mapped through the matrix. The owning view changes the matrix and reads or fills the point
 * arrays through the getters.
 */
package com.telsano.playtour.sticker;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;

public class StickerItem {

    private Bitmap bitmap;
    private Paint paint;
    private Matrix matrix;
    /**
     * Five x,y pairs in the bitmap's own pixels; indices 8 and 9 are the center, which the view
     * uses as the pivot for rotation and scaling.
     */
    private float[] originalPoints;
    /**
     * Zero-filled until the owner maps originalPoints through the matrix into it.
     */
    private float[] mappedPoints = new float[10];
    private boolean focused;
    /**
     * Kept apart from the matrix, which also holds rotation, so the view can bound the total
     * scale.
     */
    private float scale = 1; //初始缩放系数
    public StickerItem(Bitmap bitmap, int w, int h) {
        this.bitmap = bitmap;
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2);
        paint.setColor(Color.WHITE);
        // The translation below truncates with integer division: a 100x60 bitmap in a 1080x1080
        // area is shifted by (490, 510).
        matrix = new Matrix();
        // 将水印图片放在控件中心点处
        matrix.postTranslate((w - bitmap.getWidth()) / 2, (h - bitmap.getHeight()) / 2);

        /*
         ( 0, 0)  (w, 0)
         (0, h)  (w, h)
         */
        float fw = bitmap.getWidth();
        float fh = bitmap.getHeight();

        //按左上，右上，右下，左下，中心点方式记录
        this.originalPoints = new float[10];
        this.originalPoints[0] = 0;
        this.originalPoints[1] = 0;
        this.originalPoints[2] = fw;
        this.originalPoints[3] = 0;
        this.originalPoints[4] = fw;
        this.originalPoints[5] = fh;
        this.originalPoints[6] = 0;
        this.originalPoints[7] = fh;
        this.originalPoints[8] = fw / 2;
        this.originalPoints[9] = fh / 2;
    }

    public float[] getOriginalPoints() {
        return originalPoints;
    }

    public float[] getMappedPoints() {
        return mappedPoints;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public Paint getPaint() {
        return paint;
    }

    public Matrix getMatrix() {
        return matrix;
    }

    public boolean isFocused() {
        return focused;
    }

    public void setFocused(boolean focused) {
        this.focused = focused;
    }

    public float getScale() {
        return scale;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

}
