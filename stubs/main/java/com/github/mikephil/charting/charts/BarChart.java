// Stand-in for MPAndroidChart 2.2.x com.github.mikephil.charting.charts.BarChart (the library is not
// on Maven Central): draws each entry as a plain filled bar, with its value text above or inside.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

public class BarChart extends BarLineChartBase<BarData> {

    private boolean mDrawBarShadow = false;
    private boolean mDrawValueAboveBar = true;
    private boolean mDrawHighlightArrow = false;

    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BarChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setDrawBarShadow(boolean enabled) {
        mDrawBarShadow = enabled;
    }

    public void setDrawValueAboveBar(boolean enabled) {
        mDrawValueAboveBar = enabled;
    }

    /**
     * This stub has no highlighting, so the flag has no effect, while MPAndroidChart draws an
     * arrow over the highlighted bar when it is set.
     */
    public void setDrawHighlightArrow(boolean enabled) {
        mDrawHighlightArrow = enabled;
    }

    @Override
    protected void drawValues(Canvas canvas) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        int setCount = mData.getDataSets().size();
        for (int s = 0; s < setCount; s++) {
            BarDataSet set = mData.getDataSets().get(s);
            float groupWidth = slotWidth() * (1f - set.getBarSpace());
            float barWidth = groupWidth / setCount;
            for (int i = 0; i < set.getEntryCount(); i++) {
                BarEntry e = set.getEntryForIndex(i);
                if (e == null || !isXIndexVisible(e.getXIndex()))
                    continue;
                float left = xToPx(e.getXIndex()) - groupWidth / 2f + barWidth * s;
                float top = yToPx(Math.max(e.getVal(), mMinY));
                float base = yToPx(mMinY);
                if (mDrawBarShadow) {
                    paint.setColor(Color.rgb(215, 215, 215));
                    canvas.drawRect(left, yToPx(mMaxY), left + barWidth, base, paint);
                }
                paint.setColor(set.getColor(i));
                canvas.drawRect(left, Math.min(top, base), left + barWidth, Math.max(top, base), paint);
                float textY = mDrawValueAboveBar ? top - set.getValueTextSize() / 3f : top + set.getValueTextSize();
                drawValue(canvas, set, s, e, e.getVal(), left + barWidth / 2f, textY);
            }
        }
    }
}
