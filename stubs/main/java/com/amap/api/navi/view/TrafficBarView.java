// Stand-in for the AMap navigation SDK (com.amap.api.navi), which no registry serves: the traffic bar: the remaining route as a column of coloured
// stretches by traffic state (drawn bottom = here, top = destination).
package com.amap.api.navi.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.amap.api.navi.model.AMapTrafficStatus;

import java.util.ArrayList;
import java.util.List;

public class TrafficBarView extends View {
    private final int[] colors = {Color.WHITE, Color.GREEN, Color.YELLOW, Color.RED, Color.rgb(128, 0, 0)};
    private final Paint paint = new Paint();
    private List<AMapTrafficStatus> statuses = new ArrayList<AMapTrafficStatus>();
    private int retainDistance;
    private double landscapeHeight = 1;
    private double portraitHeight = 1;

    public TrafficBarView(Context context) {
        super(context);
    }

    public TrafficBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setUnknownTrafficColor(int color) {
        colors[0] = color;
    }

    public void setSmoothTrafficColor(int color) {
        colors[1] = color;
    }

    public void setSlowTrafficColor(int color) {
        colors[2] = color;
    }

    public void setJamTrafficColor(int color) {
        colors[3] = color;
    }

    public void setVeryJamTrafficColor(int color) {
        colors[4] = color;
    }

    public void setTmcBarHeightWhenLandscape(double ratio) {
        landscapeHeight = ratio;
    }

    public void setTmcBarHeightWhenPortrait(double ratio) {
        portraitHeight = ratio;
    }

    public void update(List<AMapTrafficStatus> statuses, int retainDistance) {
        this.statuses = statuses != null ? statuses : new ArrayList<AMapTrafficStatus>();
        this.retainDistance = retainDistance;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int total = 0;
        for (AMapTrafficStatus s : statuses) {
            total += s.getLength();
        }
        if (total <= 0) {
            return;
        }
        boolean landscape = getWidth() > getHeight();
        // The ratio scales the column against the view height, with the landscape ratio used when
        // the view is wider than tall.
        float height = (float) (getHeight() * (landscape ? landscapeHeight : portraitHeight));
        float bottom = getHeight();
        for (AMapTrafficStatus s : statuses) {
            // Each stretch gets its share of the length: 300 m and 700 m on a 500 px column draw
            // 150 px, then 350 px above it, from the bottom up.
            float h = height * s.getLength() / total;
            // A status outside 0 to 4 is drawn in the unknown colour.
            int st = s.getStatus() >= 0 && s.getStatus() < colors.length ? s.getStatus() : 0;
            paint.setColor(colors[st]);
            canvas.drawRect(0, bottom - h, getWidth(), bottom, paint);
            bottom -= h;
        }
    }
}
