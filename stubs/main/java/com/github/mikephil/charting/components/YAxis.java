// Stand-in for MPAndroidChart 2.2.x com.github.mikephil.charting.components.YAxis (the library is
// not on Maven Central): label count, top space and minimum, as the app sets them; the stand-in
// charts scale their values by them.
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {

    protected int mLabelCount = 6;
    protected boolean mForceLabels = false;
    protected float mSpacePercentTop = 10f;
    protected boolean mCustomAxisMin = false;
    protected float mAxisMinimum = 0f;

    public void setLabelCount(int count, boolean force) {
        if (count > 25)
            count = 25;
        if (count < 2)
            count = 2;
        mLabelCount = count;
        mForceLabels = force;
    }

    public int getLabelCount() {
        return mLabelCount;
    }

    public void setSpaceTop(float percent) {
        mSpacePercentTop = percent;
    }

    public float getSpaceTop() {
        return mSpacePercentTop;
    }

    public void setAxisMinValue(float min) {
        mCustomAxisMin = true;
        mAxisMinimum = min;
    }

    /** The lower end of the axis for data whose smallest value is dataMin. */
    public float axisMinimum(float dataMin) {
        return mCustomAxisMin ? mAxisMinimum : Math.min(0f, dataMin);
    }
}
