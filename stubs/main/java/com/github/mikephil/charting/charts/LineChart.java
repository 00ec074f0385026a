// Stand-in for MPAndroidChart 2.2.x com.github.mikephil.charting.charts.LineChart (the library is not
// on Maven Central): draws each data set as a plain polyline (a smoothed one when cubic) with
// circles at the entries and their value text above.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

public class LineChart extends BarLineChartBase<LineData> {

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LineChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void drawValues(Canvas canvas) {
        Paint line = new Paint(Paint.ANTI_ALIAS_FLAG);
        line.setStyle(Paint.Style.STROKE);
        Paint circle = new Paint(Paint.ANTI_ALIAS_FLAG);
        for (int s = 0; s < mData.getDataSets().size(); s++) {
            ILineDataSet set = mData.getDataSets().get(s);
            Path path = new Path();
            float prevX = 0f, prevY = 0f;
            int drawn = 0;
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry e = set.getEntryForIndex(i);
                if (e == null || !isXIndexVisible(e.getXIndex()))
                    continue;
                float x = xToPx(e.getXIndex());
                float y = yToPx(e.getVal());
                if (drawn == 0) {
                    path.moveTo(x, y);
                } else if (set.isDrawCubicEnabled()) {
                    float dx = (x - prevX) * set.getCubicIntensity();
                    path.cubicTo(prevX + dx, prevY, x - dx, y, x, y);
                } else {
                    path.lineTo(x, y);
                }
                prevX = x;
                prevY = y;
                drawn++;
            }
            // The whole line takes the set's first colour, while the library colours each segment
            // by its own entry's colour when the set has more than one.
            line.setColor(set.getColor(0));
            line.setStrokeWidth(set.getLineWidth());
            canvas.drawPath(path, line);
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry e = set.getEntryForIndex(i);
                if (e == null || !isXIndexVisible(e.getXIndex()))
                    continue;
                float x = xToPx(e.getXIndex());
                float y = yToPx(e.getVal());
                if (set.isDrawCirclesEnabled()) {
                    circle.setColor(set.getCircleColor());
                    canvas.drawCircle(x, y, set.getCircleRadius(), circle);
                    if (set.isDrawCircleHoleEnabled()) {
                        circle.setColor(Color.WHITE);
                        canvas.drawCircle(x, y, set.getCircleRadius() / 2f, circle);
                    }
                }
                drawValue(canvas, set, s, e, e.getVal(), x, y - set.getCircleRadius() - set.getValueTextSize() / 3f);
            }
        }
    }
}
