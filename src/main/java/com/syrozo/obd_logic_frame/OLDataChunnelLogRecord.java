package com.syrozo.obd_logic_frame;

import java.util.Date;

/**
 * One record of the data channel log, filled by OBDLogic_Global_DataChunnelLogGetRecordByIdx.
 */
public class OLDataChunnelLogRecord
{
    public OLUuid  uuid;
    public Date    time;
    public int     size;        // bytes
}
