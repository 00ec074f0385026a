/*
 * Base for chart styles: each keeps the ChartData given at construction, reports a numeric type
 * and styles a chart in a ChartViewHolder.
 */
package com.telsano.playtour.chartstyle;

import com.github.mikephil.charting.data.ChartData;
import com.telsano.playtour.ChartViewHolder;

public abstract class ChartStyle {
    protected ChartData<?> data;

    public ChartStyle(ChartData<?> objInChartData) {
        data = objInChartData;
    }

    public abstract int getType();

    public abstract void applyStyle(ChartViewHolder holderInChartView,int inChartIndex);
}
