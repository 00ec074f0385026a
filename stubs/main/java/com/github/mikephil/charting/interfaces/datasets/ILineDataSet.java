// Stand-in for MPAndroidChart 2.2.x com.github.mikephil.charting.interfaces.datasets.ILineDataSet
// (the library is not on Maven Central): what the stand-in LineChart reads from a line data set.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.Entry;

public interface ILineDataSet extends IDataSet<Entry> {

    float getLineWidth();

    float getCircleRadius();

    int getCircleColor();

    boolean isDrawCirclesEnabled();

    boolean isDrawCircleHoleEnabled();

    boolean isDrawCubicEnabled();

    float getCubicIntensity();
}
