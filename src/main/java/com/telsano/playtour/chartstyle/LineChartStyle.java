package com.telsano.playtour.chartstyle;

import android.content.Context;
import android.graphics.Typeface;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.LineData;
import com.telsano.playtour.ChartViewHolder;

/**
 * Chart style of type 1. The shared data must be castable to LineData.
 */
public class LineChartStyle extends ChartStyle {

    private Typeface typeface;

    public LineChartStyle(ChartData<?> objInChartData,Context inContext) {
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
        XAxis xAxis = holder.lineChart.getXAxis();
        holder.lineChart.setDrawGridBackground(false);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setTypeface(typeface);
        xAxis.setDrawGridLines(false);
        xAxis.setDrawAxisLine(true);
        com.github.mikephil.charting.components.YAxis leftAxis = holder.lineChart.getAxisLeft();
        leftAxis.setTypeface(typeface);
        leftAxis.setLabelCount(5, false);
        // Unlike the bar style, there is no setSpaceTop(20f) call on either axis here.
        leftAxis.setAxisMinValue(0f);
        com.github.mikephil.charting.components.YAxis rightAxis = holder.lineChart.getAxisRight();
        rightAxis.setTypeface(typeface);
        rightAxis.setLabelCount(5, false);
        rightAxis.setDrawGridLines(false);
        rightAxis.setAxisMinValue(0f);
        // A ClassCastException here means the style was paired with data that is not of type LineData.
        LineData lineData = (LineData) data;
        holder.lineChart.setData(lineData);
        holder.lineChart.animateX(750);
    }
}
