package com.telsano.playtour.chartstyle;

import android.content.Context;
import android.graphics.Typeface;

import com.github.mikephil.charting.c.f;
import com.github.mikephil.charting.d.g;
import com.telsano.playtour.ChartViewHolder;

/**
 * Chart style of type 0. The shared data must be non-null and castable to a_2, or applyStyle
 * throws.
 */
public class BarChartStyle extends ChartStyle {

    private Typeface typeface;

    public BarChartStyle(g<?> objInChartData,Context inContext) {
        super(objInChartData);
        // Each instance loads its own copy of the typeface. createFromAsset throws if the font
        // asset is missing.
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
        f xAxis = holder.barChart.getXAxis();
        xAxis.a(f.a_2.BOTTOM);
        xAxis.a(typeface);
        xAxis.a(false);
        xAxis.b(true);
        com.github.mikephil.charting.c.g leftAxis = holder.barChart.getAxisLeft();
        leftAxis.a(typeface);
        // The left and right axes get identical settings. Keep both blocks in step.
        leftAxis.a(5, false);
        leftAxis.c(20f);
        leftAxis.b(0f);
        com.github.mikephil.charting.c.g rightAxis = holder.barChart.getAxisRight();
        rightAxis.a(typeface);
        rightAxis.a(5, false);
        rightAxis.c(20f);
        rightAxis.b(0f);
        data.a(typeface);
        // The typeface is applied to the data before it is attached to the chart.
        holder.barChart.setData((com.github.mikephil.charting.d.a_2) data);
        holder.barChart.b(700);
    }
}
