package com.syrozo.obd_logic_frame;

/**
 * A monitor item's value and its text form.
 */
public class OLMonitorItemValue
{
    public OLMonitorValue  dataValue;
    public String          stringValue;

    public OLMonitorItemValue()
    {
        dataValue = new OLMonitorValue();
        stringValue = null;
    }
}
