// Stand-in for MPAndroidChart 2.2.x com.github.mikephil.charting.charts.PieChart (with the members of
// its base PieRadarChartBase; the library is not on Maven Central): draws the slices as plain arcs,
// the hole and centre text, the value texts and, when enabled, a legend of the x-labels.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.utils.Utils;

public class PieChart extends Chart<PieData> {

    private float mHoleRadiusPercent = 50f;
    private float mTransparentCircleRadiusPercent = 55f;
    private CharSequence mCenterText = "";
    private Typeface mCenterTextTypeface;
    private float mCenterTextSize = 12f;
    private boolean mUsePercentValues = false;
    private boolean mDrawCenterText = true;
    private boolean mRotateEnabled = true;
    private boolean mDrawHole = true;
    private float mRotationAngle = 270f;

    public PieChart(Context context) {
        super(context);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PieChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setHoleRadius(float percent) {
        mHoleRadiusPercent = percent;
    }

    public void setTransparentCircleRadius(float percent) {
        mTransparentCircleRadiusPercent = percent;
    }

    public void setCenterText(CharSequence text) {
        mCenterText = text == null ? "" : text;
    }

    public void setCenterTextTypeface(Typeface t) {
        mCenterTextTypeface = t;
    }

    public void setCenterTextSize(float sizeDp) {
        mCenterTextSize = sizeDp;
    }

    public void setUsePercentValues(boolean enabled) {
        mUsePercentValues = enabled;
    }

    public void setDrawCenterText(boolean enabled) {
        mDrawCenterText = enabled;
    }

    /**
     * Only stored: this stub never rotates the pie on a drag, unlike the library, which turns it
     * by touch while this is enabled.
     */
    public void setRotationEnabled(boolean enabled) {
        mRotateEnabled = enabled;
    }

    public void setDrawHoleEnabled(boolean enabled) {
        mDrawHole = enabled;
    }

    public void setRotationAngle(float angle) {
        mRotationAngle = angle % 360f;
    }

    @Override
    protected void drawData(Canvas canvas) {
        RectF content = mViewPortHandler.getContentRect();
        float legendWidth = 0f;
        boolean legendRight = mLegend.isEnabled() && mLegend.getPosition() == Legend.LegendPosition.RIGHT_OF_CHART;
        if (legendRight)
            legendWidth = content.width() * 0.35f;
        float cx = (content.left + content.right - legendWidth) / 2f;
        float cy = content.centerY();
        float radius = Math.min(content.width() - legendWidth, content.height()) / 2f * 0.9f;
        RectF circle = new RectF(cx - radius, cy - radius, cx + radius, cy + radius);

        PieDataSet set = mData.getDataSet();
        float sum = mData.getYValueSum();
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        float angle = mRotationAngle;
        for (int i = 0; i < set.getEntryCount(); i++) {
            Entry e = set.getEntryForIndex(i);
            float sweep = sum == 0f ? 0f : Math.abs(e.getVal()) / sum * 360f;
            paint.setColor(set.getColor(i));
            canvas.drawArc(circle, angle + set.getSliceSpace() / 2f, Math.max(sweep - set.getSliceSpace(), 0f), true, paint);
            angle += sweep;
        }
        if (mDrawHole) {
            paint.setColor(Color.argb(100, 255, 255, 255));
            canvas.drawCircle(cx, cy, radius * mTransparentCircleRadiusPercent / 100f, paint);
            paint.setColor(Color.WHITE);
            canvas.drawCircle(cx, cy, radius * mHoleRadiusPercent / 100f, paint);
            if (mDrawCenterText && mCenterText.length() > 0) {
                TextPaint tp = new TextPaint(Paint.ANTI_ALIAS_FLAG);
                tp.setTextSize(Utils.convertDpToPixel(mCenterTextSize));
                if (mCenterTextTypeface != null)
                    tp.setTypeface(mCenterTextTypeface);
                int width = Math.max((int) (radius * mHoleRadiusPercent / 100f * 1.4f), 1);
                StaticLayout layout = new StaticLayout(mCenterText, tp, width, Layout.Alignment.ALIGN_CENTER, 1f, 0f, false);
                canvas.save();
                canvas.translate(cx - width / 2f, cy - layout.getHeight() / 2f);
                layout.draw(canvas);
                canvas.restore();
            }
        }
        // value texts in the middle of their slices
        angle = mRotationAngle;
        float textRadius = mDrawHole ? radius * (1f + mHoleRadiusPercent / 100f) / 2f : radius * 0.7f;
        for (int i = 0; i < set.getEntryCount(); i++) {
            Entry e = set.getEntryForIndex(i);
            float sweep = sum == 0f ? 0f : Math.abs(e.getVal()) / sum * 360f;
            double mid = Math.toRadians(angle + sweep / 2f);
            float value = mUsePercentValues && sum != 0f ? e.getVal() / sum * 100f : e.getVal();
            drawValue(canvas, set, 0, e, value, cx + (float) Math.cos(mid) * textRadius,
                    cy + (float) Math.sin(mid) * textRadius);
            angle += sweep;
        }
        if (mLegend.isEnabled())
            drawLegend(canvas, set, legendRight ? cx + radius + Utils.convertDpToPixel(10f) : content.left,
                    legendRight ? content.top + mLegend.getYOffset() : cy + radius + mLegend.getYOffset());
    }

    /**
     * The entries are always stacked top to bottom, below the chart too, and the x-entry space is
     * never read; the library lays out a legend below the chart as a row of entries side by side.
     */
    private void drawLegend(Canvas canvas, PieDataSet set, float x, float y) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(mLegend.getTextSize());
        if (mLegend.getTypeface() != null)
            paint.setTypeface(mLegend.getTypeface());
        float form = mLegend.getTextSize();
        float line = form * 1.4f + mLegend.getYEntrySpace();
        for (int i = 0; i < mData.getXValCount() && i < set.getEntryCount(); i++) {
            float top = y + line * i;
            paint.setColor(set.getColor(i));
            canvas.drawRect(x, top, x + form, top + form, paint);
            paint.setColor(mLegend.getTextColor());
            String label = mData.getXVals().get(i);
            if (label != null)
                canvas.drawText(label, x + form * 1.5f, top + form, paint);
        }
    }
}
