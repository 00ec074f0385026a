package com.syrozo.obd_logic_frame;

/**
 * One section of a monitor item's value range; a limitless side has no bound.
 */
public class OLMonitorItemPartitionParam
{
    public OLMonitorValue  minValue;
    public OLMonitorValue  maxValue;
    public boolean         isMinOpenSection;
    public boolean         isMaxOpenSection;
    public boolean         isLimitlessMin;
    public boolean         isLimitlessMax;
}
