package com.syrozo.obd_logic_frame;

/**
 * One sample of a monitor value trend; beginTime in milliseconds.
 */
public class OLMonitorValueSample
{
    public long    beginTime;
    public int     nValue;
    public double  dValue;
}
