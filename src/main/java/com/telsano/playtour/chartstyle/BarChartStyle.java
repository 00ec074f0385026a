/*
 * Configures the holder's bar chart for the shared data: text cleared, grid and bar shadows off,
 * values drawn above bars, x-axis at the bottom, and both y-axes starting at zero with five labels
 * and headroom, all in one asset typeface. The data gets the same typeface, is attached, and is
 * animated vertically.
 */
package com.telsano.playtour.chartstyle;

import android.content.Context;
import android.graphics.Typeface;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.ChartData;
import com.telsano.playtour.ChartViewHolder;

/**
 * Chart style of type 0. The shared data must be non-null and castable to BarData, or applyStyle
 * throws.
 */
public class BarChartStyle extends ChartStyle {

    /**
     * Loaded from assets once in the constructor and reused on every applyStyle call.
     */
    private Typeface typeface;

    public BarChartStyle(ChartData<?> objInChartData,Context inContext) {
        super(objInChartData);
        typeface = Typeface.createFromAsset(inContext.getResources()
                .getAssets(), "OpenSans-Regular.ttf");
    }

    @Override
    public int getType() {
        return 0;
    }

    @Override
    public void applyStyle(ChartViewHolder holder, int inChartIndex) {
        holder.barChart.setNoDataText("");
        holder.barChart.setDescription("");
        holder.barChart.setNoDataTextDescription("");
        holder.barChart.setDrawGridBackground(false);
        holder.barChart.setDrawBarShadow(false);
        holder.barChart.setDrawValueAboveBar(true);
        holder.barChart.setDrawHighlightArrow(true);
        XAxis xAxis = holder.barChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setTypeface(typeface);
        xAxis.setDrawGridLines(false);
        xAxis.setDrawAxisLine(true);
        com.github.mikephil.charting.components.YAxis leftAxis = holder.barChart.getAxisLeft();
        leftAxis.setTypeface(typeface);
        leftAxis.setLabelCount(5, false);
        // Leaves 20 percent headroom above the tallest bar so values drawn above the bars have
        // room.
        leftAxis.setSpaceTop(20f);
        leftAxis.setAxisMinValue(0f);
        com.github.mikephil.charting.components.YAxis rightAxis = holder.barChart.getAxisRight();
        rightAxis.setTypeface(typeface);
        rightAxis.setLabelCount(5, false);
        rightAxis.setSpaceTop(20f);
        rightAxis.setAxisMinValue(0f);
        data.setValueTypeface(typeface);
        holder.barChart.setData((com.github.mikephil.charting.data.BarData) data);
        // Animates along the y axis over 700 ms, so bars grow upward.
        holder.barChart.animateY(700);
    }
}
