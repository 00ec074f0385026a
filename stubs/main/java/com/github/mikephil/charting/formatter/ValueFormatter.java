// Stand-in for MPAndroidChart 2.2.x com.github.mikephil.charting.formatter.ValueFormatter (the
// library is not on Maven Central): formats the value text drawn beside an entry.
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.utils.ViewPortHandler;

public interface ValueFormatter {

    String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler);
}
