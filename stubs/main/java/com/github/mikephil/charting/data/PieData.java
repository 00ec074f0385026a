// Stand-in for MPAndroidChart 2.2.x com.github.mikephil.charting.data.PieData (the library is not on
// Maven Central): pie data of one data set; the x-labels name the slices.
package com.github.mikephil.charting.data;

import java.util.List;

public class PieData extends ChartData<PieDataSet> {

    public PieData(List<String> xVals, PieDataSet dataSet) {
        super(xVals, toList(dataSet));
    }

    public PieDataSet getDataSet() {
        return mDataSets.get(0);
    }

    public float getYValueSum() {
        float sum = 0f;
        PieDataSet set = getDataSet();
        for (int i = 0; i < set.getEntryCount(); i++)
            sum += Math.abs(set.getEntryForIndex(i).getVal());
        return sum;
    }
}
