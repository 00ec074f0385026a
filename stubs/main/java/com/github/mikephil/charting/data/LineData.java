// Stand-in for MPAndroidChart 2.2.x com.github.mikephil.charting.data.LineData (the library is not
// on Maven Central): line data of several data sets.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

public class LineData extends ChartData<ILineDataSet> {

    public LineData(List<String> xVals, List<ILineDataSet> dataSets) {
        super(xVals, dataSets);
    }
}
