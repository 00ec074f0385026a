/*
 * A touch-editable view that paints a background bitmap and then a list of stickers, each placed
 * by its own matrix, and lets the user drag, rotate-and-scale or delete the focused sticker.
 * onDraw maps every sticker's corners and center through its matrix into mappedPoints, and the
 * touch code reads those mapped points for the handle hit tests and the pivot. List order is
 * drawing order, and setFocusSticker moves the chosen sticker to the end, so focusIndex names the
 * last item, which paints on top. ACTION_DOWN picks one mode flag, ACTION_MOVE acts on it, and
 * ACTION_UP or ACTION_CANCEL clears them all.
 */
package com.telsano.playtour.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.telsano.playtour.R;

import java.util.ArrayList;
import java.util.List;

public class StickerView extends View {

    private Bitmap controlBitmap;
    private Bitmap deleteBitmap;
    private Bitmap backgroundBitmap; //背景图

    public boolean dragging; //是否移动
    private float lastX; //移动基准x
    private float lastY; //移动基准y
    public boolean scaling; //是否旋转缩放
    /**
     * Set on touch-down so that, during a move, the finger distance minus this offset equals the
     * corner distance at the start; scaling therefore begins at ratio 1 instead of jumping.
     */
    private float scaleOffset; //缩放偏移量
    private float controlWidth;  //控制手柄图片宽度
    private float controlHeight; //控制手柄图片高度
    private float deleteWidth;  //删除手柄图片宽度
    private float deleteHeight; //删除手柄图片高度
    private RectF bounds;

    private PointF topLeft = new PointF(), topRight = new PointF(), bottomLeft = new PointF(), bottomRight = new PointF();

    public boolean deleting = false; //是否删除

    //水印数据集合,每个水印包括图片、变换矩阵和顶点坐标
    public List<StickerItem> stickers = new ArrayList<StickerItem>();
    /**
     * -1 means none; dispatchTouchEvent handles nothing while it is negative.
     */
    private int focusIndex = -1; //当前选中的水印的索引

    public StickerView(Context context) {
        this(context, null);
    }

    public StickerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Handle sizes must be known before the first draw or touch, which both use them.
        this.loadBitmaps();
    }

    private void loadBitmaps() {
        this.controlBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_sticker_control);
        this.controlWidth = this.controlBitmap.getWidth();
        this.controlHeight = this.controlBitmap.getHeight();
        this.deleteBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_sticker_delete);
        this.deleteWidth = this.deleteBitmap.getWidth();
        this.deleteHeight = this.deleteBitmap.getHeight();
    }

    public void addSticker(Bitmap bitmap, Bitmap bg) {
        // One background serves the whole view; each call replaces the previous one.
        this.backgroundBitmap = bg;
        Point displaySize = StickerUtils.getDisplaySize(this.getContext());
        // Display width is passed for both axes, so on a 1080-wide display the sticker is centered
        // on (540, 540).
        StickerItem newSticker = new StickerItem(bitmap, displaySize.x, displaySize.x);

        this.stickers.add(newSticker);
        //设置水印为选中状态
        this.focusIndex = this.stickers.size() - 1;
        // The new sticker is already last, so this only sets its focus flag and clears the others;
        // the remove and re-add keep the order.
        this.setFocusSticker(this.focusIndex);
        this.postInvalidate();
    }

    /**
     * The given list is used as is, not copied, and focusIndex is kept unless it lies past the end
     * of the list, in which case it moves to the last index.
     */
    public void setWaterMark(List<StickerItem> stickers){
        // The returned size is not used; the call only makes sure the display-size cache is
        // filled.
        StickerUtils.getDisplaySize(this.getContext());
        this.stickers = stickers;
        // Example: focusIndex 3 with a new list of two gives 1; an empty list gives -1, which
        // turns touch handling off.
        this.focusIndex = Math.min(this.focusIndex, this.stickers.size() - 1);

        for (int i=0; i<this.stickers.size(); i++){
            this.postInvalidate();
        }

    }

    /**
     * 绘制Canvas
     */
    @Override
    protected void onDraw(Canvas canvas){
        super.onDraw(canvas);

        if(this.backgroundBitmap != null){
            canvas.drawBitmap(this.backgroundBitmap, 0,0, null);
        }

        if(stickers.size() > 0) {
            // This loop is the only place mappedPoints is refreshed, so the hit tests and pivots
            // in the touch code use positions from the most recent draw.
            for(int i=0; i<stickers.size(); i++) {
                //根据水印类中记录的变形矩阵，将原始贴图的四个顶点的坐标集合转换为画布上成像的点集合
                stickers.get(i).getMatrix().mapPoints(stickers.get(i).getMappedPoints(), stickers.get(i).getOriginalPoints());
                //在画布上按照转换之后的点集合生成贴图并绘制
                canvas.drawBitmap(stickers.get(i).getBitmap(), stickers.get(i).getMatrix(), null);

                //如果当前点选中了该水印，同时画上边框线，与控制句柄和删除句柄。
                if (stickers.get(i).isFocused()) {
                    // The outline runs top-left, top-right, bottom-right, bottom-left and back,
                    // using mapped points so it follows rotation.
                    canvas.drawLine(stickers.get(i).getMappedPoints()[0], stickers.get(i).getMappedPoints()[1], stickers.get(i).getMappedPoints()[2], stickers.get(i).getMappedPoints()[3], stickers.get(i).getPaint());
                    canvas.drawLine(stickers.get(i).getMappedPoints()[2], stickers.get(i).getMappedPoints()[3], stickers.get(i).getMappedPoints()[4], stickers.get(i).getMappedPoints()[5], stickers.get(i).getPaint());
                    canvas.drawLine(stickers.get(i).getMappedPoints()[4], stickers.get(i).getMappedPoints()[5], stickers.get(i).getMappedPoints()[6], stickers.get(i).getMappedPoints()[7], stickers.get(i).getPaint());
                    canvas.drawLine(stickers.get(i).getMappedPoints()[6], stickers.get(i).getMappedPoints()[7], stickers.get(i).getMappedPoints()[0], stickers.get(i).getMappedPoints()[1], stickers.get(i).getPaint());

                    // The control handle is centered on the mapped bottom-right corner and the
                    // delete handle on the top-left; the two hit tests below use the same centers
                    // and image sizes.
                    canvas.drawBitmap(this.controlBitmap, stickers.get(i).getMappedPoints()[4] - this.controlWidth / 2, stickers.get(i).getMappedPoints()[5] - this.controlHeight / 2, null);
                    canvas.drawBitmap(this.deleteBitmap, stickers.get(i).getMappedPoints()[0] - this.deleteWidth / 2, stickers.get(i).getMappedPoints()[1] - this.deleteHeight / 2, null);
                }

            }
        }
    }

    /**
     * 判断点击点是否在控制句柄上
     */
    private boolean isOnControlHandle(float x, float y) {
        float cX = stickers.get(this.focusIndex).getMappedPoints()[4];
        float cY = stickers.get(this.focusIndex).getMappedPoints()[5];
        // An axis-aligned box the size of the handle image, which does not turn with the sticker;
        // focusIndex must be a valid index.
        RectF r = new RectF(cX - this.controlWidth / 2, cY - this.controlHeight / 2, cX + this.controlWidth / 2, cY + this.controlHeight / 2);
        return r.contains(x, y);
    }

    /**
     * 判断点击点是否在删除句柄上
     */
    private boolean isOnDeleteHandle(float x, float y) {
        float cX = stickers.get(this.focusIndex).getMappedPoints()[0];
        float cY = stickers.get(this.focusIndex).getMappedPoints()[1];
        // Same box test as the control handle, around the mapped top-left corner.
        RectF r = new RectF(cX - this.deleteWidth / 2, cY - this.deleteHeight / 2, cX + this.deleteWidth / 2, cY + this.deleteHeight / 2);
        return r.contains(x, y);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if(this.bounds == null) {
            //getMeasuredWidth()得到控件实际宽度  getMeasuredHeight()得到控件实际高度
            this.bounds = new RectF(0, 0, getMeasuredWidth(), getMeasuredHeight());
        }

        boolean result = false;

        // With no stickers or no focus the method returns false without calling super, so the
        // gesture is not consumed.
        if(this.stickers.size() > 0 && this.focusIndex >= 0) {
            float x = ev.getX();
            float y = ev.getY();
            switch(ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Handles are tested before sticker bodies, so a press on a handle of the
                    // focused sticker wins even where another sticker lies under it.
                    if(this.isOnControlHandle(x, y)) { //按中了控制句柄，进行缩放和旋转操作
                        // Stops the parent from intercepting the following move events of this
                        // gesture.
                        this.getParent().requestDisallowInterceptTouchEvent(true);
                        this.scaling = true;
                        //记录点击坐标
                        this.lastY = y;
                        this.lastX = x;
                        //记录坐标到中心的距离
                        float sX = this.stickers.get(this.focusIndex).getMappedPoints()[0];
                        // The top-left corner is the reference for scale distances here and in
                        // ACTION_MOVE. Example: the corner 100 from the center and the finger 141
                        // give an offset of 41.
                        float sY = this.stickers.get(this.focusIndex).getMappedPoints()[1];
                        float op = this.distanceToCenter(sX, sY);
                        float np = this.distanceToCenter(x, y);
                        //记录偏移量
                        this.scaleOffset = np - op;
                    }else if(this.isOnDeleteHandle(x, y)) { //按中了删除句柄，进行删除操作
                        this.getParent().requestDisallowInterceptTouchEvent(true);
                        this.deleting = true;
                    }else if(this.selectStickerAt(x, y)) {
                        this.getParent().requestDisallowInterceptTouchEvent(true);
                        this.lastY = y;
                        this.lastX = x;
                        this.dragging = true;
                        invalidate();
                    }else { //否则不处理
                        // Nothing was hit: selectStickerAt has already cleared every focus flag,
                        // leaving focusIndex on the last item, so this redraw drops the outline
                        // and the parent may take the gesture.
                        this.getParent().requestDisallowInterceptTouchEvent(false);
                        this.invalidate();
                    }
                    break;

                case MotionEvent.ACTION_MOVE:
                    //缩放旋转
                    if(this.scaling) {
                        this.getParent().requestDisallowInterceptTouchEvent(true);
                        // Angle change since the previous event, around the center from the last
                        // draw; lastX and lastY are updated below so each move rotates only by its
                        // own step.
                        float rD = this.rotationDelta(ev);
                        //旋转，以中心点为基准
                        this.stickers.get(this.focusIndex).getMatrix().postRotate(rD, this.stickers.get(this.focusIndex).getMappedPoints()[8], this.stickers.get(this.focusIndex).getMappedPoints()[9]);
                        //计算
                        float sX = this.stickers.get(this.focusIndex).getMappedPoints()[0];
                        float sY = this.stickers.get(this.focusIndex).getMappedPoints()[1];
                        // Rotating about the center does not change the corner's distance to it,
                        // so the corner from before this step's rotation still gives the right
                        // distance.
                        float op = this.distanceToCenter(sX, sY);
                        float np = this.distanceToCenter(x, y) - this.scaleOffset;
                        // 计算距离
                        double distance = Math.sqrt((op - np) * (op - np));
                        // distance is |op - np|, so only an exact match skips the scale step.
                        if(distance > 0) {
                            // Example: op 100 and np 120 give r 1.2, so a scale of 1 becomes 1.2;
                            // from a scale of 4.5 the result 5.4 lies outside 0.5 to 5, and the
                            // step is skipped, leaving matrix and scale unchanged.
                            float r = np / op;
                            float ns = this.stickers.get(this.focusIndex).getScale() * r;
                            if(ns >= 0.5f && ns <= 5.0f) {
                                //缩放
                                this.stickers.get(this.focusIndex).getMatrix().postScale(r, r, this.stickers.get(this.focusIndex).getMappedPoints()[8], this.stickers.get(this.focusIndex).getMappedPoints()[9]);
                                this.stickers.get(this.focusIndex).setScale(ns);
                            }
                        }
                        this.invalidate();
                        //更新位置
                        this.lastX = x;
                        this.lastY = y;
                    }else if(this.dragging){ //拖动
                        Log.v("OnTouchListener","InMove");
                        this.getParent().requestDisallowInterceptTouchEvent(true);
                        //偏移量
                        float cX = x - this.lastX;
                        float cY = y - this.lastY;
                        this.scaling = false;

                        Log.v("OnTouchListener","cX" + cX + "，cY"+cY);

                        //如果有偏移，代表有移动
                        double dis = Math.sqrt(cX * cX + cY * cY);
                        // Moves of 2 pixels or less leave lastX and lastY in place, so small moves
                        // add up until they pass the threshold: three 1-pixel moves give one
                        // 3-pixel shift.
                        if(dis > 2){
                            //点击水印选中时，四个线框就是水印的大小位置。整个水印就在线框区域上。所以直接画点click的偏移量就可以
                            this.stickers.get(this.focusIndex).getMatrix().postTranslate(cX, cY);
                            this.postInvalidate();
                            this.lastX = x;
                            this.lastY = y;
                        }

                    }else{
                        // A move with no active mode is consumed here without reaching super.
                        return true;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    // Deleting needs both the press and the release on the delete handle;
                    // releasing elsewhere drops it.
                    if(this.isOnDeleteHandle(x, y) && this.deleting) {
                        //如果选择了要删除将删除
                        this.getParent().requestDisallowInterceptTouchEvent(true);
                        this.deleteFocusSticker();
                    }
                // ACTION_UP has no break and falls through, so it also clears every mode flag.
                case MotionEvent.ACTION_CANCEL:
                    this.lastX = 0;
                    this.lastY = 0;
                    this.scaling = false;
                    this.dragging = false;
                    this.deleting = false;
                    break;
            }

            // Flags are already cleared for UP and CANCEL at this point, so onTouchEvent, which
            // super normally reaches, reports false for those events.
            result = super.dispatchTouchEvent(ev);
        }
        return result;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        //正在缩放、拖动或删除时消费事件
        return this.scaling || this.dragging || this.deleting;
    }

    private void deleteFocusSticker() {
        //删除贴图
        this.stickers.remove(this.focusIndex);
        // Focus moves to the new last index, or to -1 once the list is empty; that sticker's focus
        // flag is not changed here.
        this.focusIndex = this.stickers.size() - 1;
        this.invalidate();
    }

    private float distanceToCenter(float x, float y) {
        return (float)StickerUtils.distance(x, y, this.stickers.get(this.focusIndex).getMappedPoints()[8], this.stickers.get(this.focusIndex).getMappedPoints()[9]);
    }

    private float rotationDelta(MotionEvent ev) {
        // atan2 gives angles from -180 to 180 degrees, so crossing that boundary yields a delta
        // near ±360, which is the same turn on screen.
        float op = this.angleTo(this.lastX, this.lastY);
        float np = this.angleTo(ev.getX(), ev.getY());
        return np - op;
    }

    private float angleTo(float x, float y) {
        // Screen y grows downward, so a positive angle here, like a positive postRotate, is
        // clockwise on screen.
        float sX = this.stickers.get(this.focusIndex).getMappedPoints()[8];
        float sY = this.stickers.get(this.focusIndex).getMappedPoints()[9];
        double x2 = x - sX;
        double y2 = y - sY;
        double a = Math.atan2(y2, x2);
        return (float) Math.toDegrees(a);
    }

    private boolean selectStickerAt(float x, float y) {
        // Scanning from the end tests the topmost sticker first, so it wins where stickers
        // overlap.
        for(int i = this.stickers.size() - 1; i >= 0; --i) { //有时并不是最后一个被选中，需要循环查看哪个被选中
            if (this.containsPoint(x, y, this.stickers.get(i))) {
                this.setFocusSticker(i);
                return true;
            }
        }
        // -1 matches no index, so every focus flag is cleared; focusIndex still ends on the last
        // item.
        this.setFocusSticker(-1);
        return false;
    }

    //实时查看当前点击点，是否在水印范围内
    private boolean containsPoint(float x, float y, StickerItem sticker) {
        float[] matrixValues = new float[9];
        // Corners are rebuilt from the current matrix, not from mappedPoints, so moves not yet
        // drawn count; only the affine entries 0 to 5 are used. Example: a pure translation of
        // (490, 510) on a 100x60 bitmap puts the top-right corner at (590, 510).
        sticker.getMatrix().getValues(matrixValues);
        this.topLeft.x = matrixValues[0] * 0 + matrixValues[1] * 0 + matrixValues[2];
        this.topLeft.y = matrixValues[3] * 0 + matrixValues[4] * 0 + matrixValues[5];
        this.topRight.x = matrixValues[0] * sticker.getBitmap().getWidth() + matrixValues[1] * 0 + matrixValues[2];
        this.topRight.y = matrixValues[3] * sticker.getBitmap().getWidth() + matrixValues[4] * 0 + matrixValues[5];
        this.bottomLeft.x = matrixValues[0] * 0 + matrixValues[1] * sticker.getBitmap().getHeight() + matrixValues[2];
        this.bottomLeft.y = matrixValues[3] * 0 + matrixValues[4] * sticker.getBitmap().getHeight() + matrixValues[5];
        this.bottomRight.x = matrixValues[0] * sticker.getBitmap().getWidth() + matrixValues[1] * sticker.getBitmap().getHeight() + matrixValues[2];
        this.bottomRight.y = matrixValues[3] * sticker.getBitmap().getWidth() + matrixValues[4] * sticker.getBitmap().getHeight() + matrixValues[5];
        PointF a = new PointF(x, y);
        PointF[] vertices = new PointF[]{this.topLeft, this.topRight, this.bottomRight, this.bottomLeft};
        boolean collision = false;
        //射线法：统计点右侧与各边的交点个数
        for(int i = 0; i < vertices.length; i++) {
            PointF u = vertices[i];
            PointF v = vertices[(i + 1) % vertices.length];
            // An edge counts only if the point's y lies in its half-open y range, which skips
            // horizontal edges and keeps a shared vertex from being counted twice; x2 is where the
            // edge meets that y. Example: square (0,0)-(10,10) and point (5,5) cross only the
            // right edge, at x 10, so one toggle leaves collision true.
            if(v.y != u.y && !(a.y < Math.min(u.y, v.y)) && !(a.y >= Math.max(u.y, v.y))) {
                double x2 = (double) (a.y - u.y) * (v.x - u.x) / (v.y - u.y) + u.x;
                if((double)a.x < x2) {
                    collision = !collision;
                }
            }
        }
        return collision;
    }

    private void setFocusSticker(int index) {
        //未找到时默认最后一个
        int focus = this.stickers.size() - 1;
        // Every flag is rewritten, so at most one sticker stays focused.
        for(int i = 0; i < this.stickers.size(); ++i) {
            if(i == index) {
                this.stickers.get(i).setFocused(true);
                focus = i;
            }else{
                this.stickers.get(i).setFocused(false);
            }
        }
        //选中元素，贴入到最上层
        StickerItem s1 = this.stickers.remove(focus);
        // Removing and re-adding moves the chosen sticker to the end and shifts later ones down by
        // one; for an index not in the list the last item is re-added in place.
        this.stickers.add(s1);
        this.focusIndex = this.stickers.size() - 1;
    }

}
