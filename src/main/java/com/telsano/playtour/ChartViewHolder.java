package com.telsano.playtour;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.charts.PieChart;

/**
 * Row of a chart list. Each subclass sets the chart its layout holds; the chart styles
 * (chartstyle/*) fill and style it.
 */
public class ChartViewHolder extends RecyclerView.ViewHolder {
    public BarChart barChart;
    public LineChart lineChart;
    public PieChart pieChart;

    public ChartViewHolder(View itemView) {
        super(itemView);
    }
}
