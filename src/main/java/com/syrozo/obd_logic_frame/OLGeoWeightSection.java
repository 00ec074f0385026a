package com.syrozo.obd_logic_frame;

/**
 * A run of cnt track points from startIdx that fall into partition weightIdx.
 */
public class OLGeoWeightSection
{
    public int     startIdx;
    public int     cnt;
    public int     weightIdx;
}
