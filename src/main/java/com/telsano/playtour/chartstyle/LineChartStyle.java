package com.telsano.playtour.chartstyle;

import android.content.Context;
import android.graphics.Typeface;

import com.github.mikephil.charting.c.f;
import com.github.mikephil.charting.d.g;
import com.github.mikephil.charting.d.j;
import com.telsano.playtour.ChartViewHolder;

/**
 * Chart style of type 1. The shared data must be castable to j.
 */
public class LineChartStyle extends ChartStyle {

    private Typeface typeface;

    public LineChartStyle(g<?> objInChartData,Context inContext) {
        super(objInChartData);
        // This reloads the font on every construction, and throws if the asset is missing.
        typeface = Typeface.createFromAsset(inContext.getResources()
                .getAssets(), "OpenSans-Regular.ttf");
    }

    @Override
    public int getType() {
        return 1;
    }

    @Override
    public void applyStyle(ChartViewHolder holder, int inChartIndex) {
        holder.lineChart.setNoDataText("");
        holder.lineChart.setDescription("");
        holder.lineChart.setNoDataTextDescription("");
        f xAxis = holder.lineChart.getXAxis();
        holder.lineChart.setDrawGridBackground(false);
        xAxis.a(f.a_2.BOTTOM);
        xAxis.a(typeface);
        xAxis.a(false);
        xAxis.b(true);
        com.github.mikephil.charting.c.g leftAxis = holder.lineChart.getAxisLeft();
        leftAxis.a(typeface);
        leftAxis.a(5, false);
        // Unlike the bar style, there is no c(20f) call on either axis here.
        leftAxis.b(0f);
        com.github.mikephil.charting.c.g rightAxis = holder.lineChart.getAxisRight();
        rightAxis.a(typeface);
        rightAxis.a(5, false);
        rightAxis.a(false);
        rightAxis.b(0f);
        // A ClassCastException here means the style was paired with data that is not of type j.
        j lineData = (j) data;
        holder.lineChart.setData(lineData);
        holder.lineChart.a(750);
    }
}
