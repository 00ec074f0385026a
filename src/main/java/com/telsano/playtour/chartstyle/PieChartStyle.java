/*
 * Styles a pie chart for the shared data, either inside a ChartViewHolder through applyStyle or on
 * a given PieChart through applyToPieChart, with nearly the same settings. The chart gets a hole,
 * a fixed 90-degree start angle, touch and rotation turned off, and a hidden legend. When data is
 * present its values are formatted with PercentFormatter in white with the asset typeface before
 * it is attached; null data leaves the chart's data untouched instead of failing.
 */
package com.telsano.playtour.chartstyle;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.formatter.PercentFormatter;
import com.telsano.playtour.ChartViewHolder;

public class PieChartStyle extends ChartStyle {

    private Typeface typeface;
    private SpannableString centerText;

    public PieChartStyle(ChartData<?> objInChartData, Context inContext) {
        super(objInChartData);
        typeface = Typeface.createFromAsset(inContext.getResources()
                .getAssets(), "OpenSans-Regular.ttf");
        centerText = buildCenterText();
    }

    @Override
    public int getType() {
        return 2;
    }

    @Override
    public void applyStyle(ChartViewHolder holder, int inChartIndex) {
        holder.pieChart.setNoDataText("");
        holder.pieChart.setNoDataTextDescription("");
        // Hole radius 47 and transparent circle 49 leave a 2 percent semi-transparent band around
        // the hole.
        holder.pieChart.setHoleRadius(47f);
        holder.pieChart.setTransparentCircleRadius(49f);
        holder.pieChart.setDescription("");
        holder.pieChart.setCenterText(centerText);
        holder.pieChart.setCenterTextTypeface(typeface);
        holder.pieChart.setCenterTextSize(9f);
        holder.pieChart.setTouchEnabled(false);
        // With percent values off, the chart does not rescale entries, so PercentFormatter below
        // only formats the raw numbers with a percent sign.
        holder.pieChart.setUsePercentValues(false);
        // Center text is turned off, so the text, typeface and size set above are stored but not
        // drawn.
        holder.pieChart.setDrawCenterText(false);
        holder.pieChart.setRotationEnabled(false);
        holder.pieChart.setDrawCenterText(false);

        holder.pieChart.setDrawHoleEnabled(true);
        holder.pieChart.setRotationAngle(90f);
        holder.pieChart.setRotationEnabled(false);
        holder.pieChart.setUsePercentValues(false);

        // Formatting and attaching happen only when data exists; otherwise the chart keeps
        // whatever data it already had.
        if(data != null){

            data.setValueFormatter(new PercentFormatter());
            data.setValueTypeface(typeface);
            data.setValueTextSize(11f);
            data.setValueTextColor(Color.WHITE);

            // The cast requires the data to be of type PieData. The data is set up before it is
            // attached.
            holder.pieChart.setData((PieData) data);
        }

        com.github.mikephil.charting.components.Legend l = holder.pieChart.getLegend();
        l.setPosition(com.github.mikephil.charting.components.Legend.LegendPosition.RIGHT_OF_CHART);
        l.setTextColor(Color.argb(255, 141, 139, 139));
        // The legend is disabled, so the position, color and spacing set around this line only
        // matter if it is enabled again.
        l.setEnabled(false);
        l.setYEntrySpace(0.f);
        l.setYOffset(0.f);
    }

    /**
     * Same styling as applyStyle for a chart that is not held in a ChartViewHolder; it also calls
     * invalidate before configuring and uses a single space as the no-data description.
     */
    public void applyToPieChart(PieChart inPieChart){
        inPieChart.setDescription("");
        inPieChart.setNoDataText("");
        inPieChart.setNoDataTextDescription(" ");
        inPieChart.invalidate();
        inPieChart.setHoleRadius(47f);
        inPieChart.setTransparentCircleRadius(49f);
        inPieChart.setCenterText(centerText);
        inPieChart.setCenterTextTypeface(typeface);
        inPieChart.setCenterTextSize(9f);
        inPieChart.setTouchEnabled(false);
        inPieChart.setUsePercentValues(false);
        inPieChart.setDrawCenterText(false);
        inPieChart.setRotationEnabled(false);
        inPieChart.setDrawCenterText(false);

        inPieChart.setDrawHoleEnabled(true);
        inPieChart.setRotationAngle(90f);
        inPieChart.setRotationEnabled(false);
        inPieChart.setUsePercentValues(false);

        if(data != null){

            data.setValueFormatter(new PercentFormatter());
            data.setValueTypeface(typeface);
            data.setValueTextSize(11f);
            data.setValueTextColor(Color.WHITE);

            inPieChart.setData((PieData) data);
        }

        com.github.mikephil.charting.components.Legend l = inPieChart.getLegend();
        l.setPosition(com.github.mikephil.charting.components.Legend.LegendPosition.RIGHT_OF_CHART);
        l.setTextColor(Color.argb(255, 141, 139, 139));
        l.setEnabled(false);
        l.setYEntrySpace(0.f);
        l.setYOffset(0.f);
    }

    /**
     * Builds three styled segments split at characters 14 and 25: the first line enlarged 1.6
     * times in a template color, the second line shrunk to 0.9 in gray, and the rest enlarged 1.4
     * times in holo blue.
     */
    private SpannableString buildCenterText() {
        SpannableString s = new SpannableString("MPAndroidChart\ncreated by\nAlex Sample");
        s.setSpan(new RelativeSizeSpan(1.6f), 0, 14, 0);
        s.setSpan(new ForegroundColorSpan(com.github.mikephil.charting.utils.ColorTemplate.VORDIPLOM_COLORS[0]), 0, 14, 0);
        s.setSpan(new RelativeSizeSpan(.9f), 14, 25, 0);
        s.setSpan(new ForegroundColorSpan(Color.GRAY), 14, 25, 0);
        s.setSpan(new RelativeSizeSpan(1.4f), 25, s.length(), 0);
        s.setSpan(new ForegroundColorSpan(com.github.mikephil.charting.utils.ColorTemplate.getHoloBlue()), 25, s.length(), 0);
        return s;
    }
}
