// Stand-in for MPAndroidChart 2.2.x com.github.mikephil.charting.data.Entry (the library is not on
// Maven Central): a value at an x-index.
package com.github.mikephil.charting.data;

public class Entry {

    private float mVal = 0f;
    private int mXIndex = 0;

    public Entry(float val, int xIndex) {
        mVal = val;
        mXIndex = xIndex;
    }

    public int getXIndex() {
        return mXIndex;
    }

    public float getVal() {
        return mVal;
    }
}
