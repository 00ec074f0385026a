// Stand-in for MPAndroidChart 2.2.x com.github.mikephil.charting.charts.BarLineChartBase (the
// library is not on Maven Central): axes, grid background and the visible x-range; draws the axes
// and their labels and maps x-indexes and values into the content area for BarChart and LineChart.
// A finger dragged across the chart moves the visible x-range, within the data's ends (no fling,
// no zoom).
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.github.mikephil.charting.utils.Utils;

import java.util.List;

public abstract class BarLineChartBase<T extends ChartData<? extends IDataSet<? extends Entry>>> extends Chart<T> {

    protected XAxis mXAxis;
    protected YAxis mAxisLeft;
    protected YAxis mAxisRight;
    protected boolean mDrawGridBackground = false;
    protected float mVisibleXRangeMaximum = Float.MAX_VALUE;
    protected float mVisibleXRangeMinimum = 1f;

    /** y-range and x-slots of the last drawing, used by xToPx and yToPx */
    protected float mMinY, mMaxY;
    protected int mVisibleCount = 1;
    /** first x-index shown; a drag moves it */
    protected int mFirstVisibleX = 0;
    private float mTouchDownX;
    private int mTouchDownFirstVisibleX;

    public BarLineChartBase(Context context) {
        super(context);
    }

    public BarLineChartBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BarLineChartBase(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void init() {
        super.init();
        mXAxis = new XAxis();
        mAxisLeft = new YAxis();
        mAxisRight = new YAxis();
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    public void setDrawGridBackground(boolean enabled) {
        mDrawGridBackground = enabled;
    }

    public void setVisibleXRangeMaximum(float maxXRange) {
        mVisibleXRangeMaximum = maxXRange;
        invalidate();
    }

    public void setVisibleXRangeMinimum(float minXRange) {
        mVisibleXRangeMinimum = minXRange;
        invalidate();
    }

    /**
     * Axis margins here are fixed multiples of the text size, where the library measures its
     * labels to set the offsets.
     */
    @Override
    protected void drawData(Canvas canvas) {
        RectF content = mViewPortHandler.getContentRect();
        float textSize = mXAxis.getTextSize();
        float pad = Utils.convertDpToPixel(6f);
        float left = content.left + (mAxisLeft.isEnabled() ? textSize * 3f : pad);
        float right = content.right - (mAxisRight.isEnabled() ? textSize * 3f : pad);
        float top = content.top + pad + (mXAxis.isEnabled() && mXAxis.getPosition() == XAxis.XAxisPosition.TOP ? textSize * 1.5f : 0f);
        float bottom = content.bottom - pad - (mXAxis.isEnabled() && mXAxis.getPosition() == XAxis.XAxisPosition.BOTTOM ? textSize * 1.5f : 0f);
        content.set(left, top, right, bottom);

        // no more than the visible maximum of x-values is shown, from the first visible x-index on
        int xCount = Math.max(mData.getXValCount(), 1);
        float visible = Math.max(Math.min(xCount, mVisibleXRangeMaximum), Math.min(mVisibleXRangeMinimum, xCount));
        mVisibleCount = Math.max((int) Math.ceil(visible), 1);
        mFirstVisibleX = Math.max(0, Math.min(mFirstVisibleX, xCount - mVisibleCount));

        // In this stub one axis scales every data set, so with both axes on the right one shows
        // the left one's range, whereas in the library each data set is scaled by the axis it
        // depends on.
        YAxis axis = mAxisLeft.isEnabled() || !mAxisRight.isEnabled() ? mAxisLeft : mAxisRight;
        mMinY = axis.axisMinimum(mData.getYMin());
        float maxY = Math.max(mData.getYMax(), mMinY);
        float range = maxY - mMinY;
        if (range == 0f)
            range = 1f;
        mMaxY = maxY + range * axis.getSpaceTop() / 100f;

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        if (mDrawGridBackground) {
            paint.setColor(Color.rgb(240, 240, 240));
            canvas.drawRect(content, paint);
        }
        drawYAxis(canvas, mAxisLeft, content.left, Paint.Align.RIGHT);
        drawYAxis(canvas, mAxisRight, content.right, Paint.Align.LEFT);
        drawXAxis(canvas);
        drawValues(canvas);
    }

    private void drawYAxis(Canvas canvas, YAxis axis, float x, Paint.Align align) {
        if (!axis.isEnabled())
            return;
        RectF content = mViewPortHandler.getContentRect();
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.GRAY);
        if (axis.isDrawAxisLineEnabled())
            canvas.drawLine(x, content.top, x, content.bottom, paint);
        paint.setColor(axis.getTextColor());
        paint.setTextSize(axis.getTextSize());
        paint.setTextAlign(align);
        if (axis.getTypeface() != null)
            paint.setTypeface(axis.getTypeface());
        float gap = Utils.convertDpToPixel(4f);
        int count = axis.getLabelCount();
        for (int i = 0; i < count; i++) {
            float value = mMinY + (mMaxY - mMinY) * i / (count - 1);
            float y = yToPx(value);
            if (axis.isDrawGridLinesEnabled()) {
                Paint grid = new Paint();
                grid.setColor(Color.LTGRAY);
                canvas.drawLine(content.left, y, content.right, y, grid);
            }
            // Labels always get one decimal place here, instead of going through the axis's value
            // formatter as in the library.
            canvas.drawText(String.format("%.1f", value), align == Paint.Align.RIGHT ? x - gap : x + gap,
                    y + paint.getTextSize() / 3f, paint);
        }
    }

    private void drawXAxis(Canvas canvas) {
        if (!mXAxis.isEnabled())
            return;
        RectF content = mViewPortHandler.getContentRect();
        boolean bottom = mXAxis.getPosition() == XAxis.XAxisPosition.BOTTOM;
        float y = bottom ? content.bottom : content.top;
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.GRAY);
        if (mXAxis.isDrawAxisLineEnabled())
            canvas.drawLine(content.left, y, content.right, y, paint);
        paint.setColor(mXAxis.getTextColor());
        paint.setTextSize(mXAxis.getTextSize());
        paint.setTextAlign(Paint.Align.CENTER);
        if (mXAxis.getTypeface() != null)
            paint.setTypeface(mXAxis.getTypeface());
        List<String> labels = mData.getXVals();
        for (int i = mFirstVisibleX; i < labels.size() && isXIndexVisible(i); i++) {
            float x = xToPx(i);
            if (mXAxis.isDrawGridLinesEnabled()) {
                Paint grid = new Paint();
                grid.setColor(Color.LTGRAY);
                canvas.drawLine(x, content.top, x, content.bottom, grid);
            }
            float labelY = bottom ? y + paint.getTextSize() * 1.2f : y - paint.getTextSize() * 0.4f;
            if (labels.get(i) != null)
                canvas.drawText(labels.get(i), x, labelY, paint);
        }
    }

    /**
     * In this stub only a one-finger drag is handled, moving the view by whole x-slots, with no
     * pinch or double-tap zoom, fling or tap-to-highlight, all of which the library's chart touch
     * handling provides.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mTouchEnabled || mData == null)
            return super.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mTouchDownX = event.getX();
                mTouchDownFirstVisibleX = mFirstVisibleX;
                if (getParent() != null)
                    getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                if (slotWidth() <= 0f)
                    break;
                int first = mTouchDownFirstVisibleX + Math.round((mTouchDownX - event.getX()) / slotWidth());
                first = Math.max(0, Math.min(first, mData.getXValCount() - mVisibleCount));
                if (first != mFirstVisibleX) {
                    mFirstVisibleX = first;
                    invalidate();
                }
                break;
        }
        return true;
    }

    /** Whether an x-index lies in the visible x-range. */
    protected boolean isXIndexVisible(int xIndex) {
        return xIndex >= mFirstVisibleX && xIndex < mFirstVisibleX + mVisibleCount;
    }

    /** Draws the entries of all data sets. */
    protected abstract void drawValues(Canvas canvas);

    /** Width of the slot of one x-index. */
    protected float slotWidth() {
        return mViewPortHandler.getContentRect().width() / mVisibleCount;
    }

    /** Centre of the slot of an x-index. */
    protected float xToPx(int xIndex) {
        return mViewPortHandler.getContentRect().left + slotWidth() * (xIndex - mFirstVisibleX + 0.5f);
    }

    protected float yToPx(float value) {
        RectF content = mViewPortHandler.getContentRect();
        return content.bottom - (value - mMinY) / (mMaxY - mMinY) * content.height();
    }
}
