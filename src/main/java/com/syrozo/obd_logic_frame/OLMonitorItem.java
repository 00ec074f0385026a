package com.syrozo.obd_logic_frame;

/**
 * A monitor item (a value the vehicle reports). valueMVK is the OLMonitorValue kind its values
 * carry: 0-2 nValue, 3 dValue, 4 point.
 */
public class OLMonitorItem
{
    public int     itemId;
    public String  title;
    public String  unit;
    public int     valueMVK;
}
