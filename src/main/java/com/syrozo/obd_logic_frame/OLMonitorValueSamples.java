/*
 * Gives null-tolerant access to a sample array. A null array counts as empty, and an index outside
 * 0 to length-1 returns null instead of throwing, so getFirstSample returns null when there are no
 * samples.
 */
package com.syrozo.obd_logic_frame;

/**
 * A monitor value trend, as returned by the Get*ContinuousStat* natives.
 */
public class OLMonitorValueSamples
{
    public OLMonitorValueSample[] samples;

    public int getSampleCnt()
    {
        return (samples == null) ? 0 : samples.length;
    }

    public OLMonitorValueSample getSampleByIdx(int idx)
    {
        if (samples == null || idx < 0 || idx >= samples.length)
            return null;
        return samples[idx];
    }

    public OLMonitorValueSample getFirstSample()
    {
        return getSampleByIdx(0);
    }
}
