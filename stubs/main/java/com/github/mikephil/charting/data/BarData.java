// Stand-in for MPAndroidChart 2.2.x com.github.mikephil.charting.data.BarData (the library is not on
// Maven Central): bar data of one data set.
package com.github.mikephil.charting.data;

import java.util.List;

public class BarData extends ChartData<BarDataSet> {

    public BarData(List<String> xVals, BarDataSet dataSet) {
        super(xVals, toList(dataSet));
    }
}
