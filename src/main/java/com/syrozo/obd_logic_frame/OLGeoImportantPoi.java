/*
 * Pairs a position with a monitored value and a sample time stamp.
 */
package com.syrozo.obd_logic_frame;

public class OLGeoImportantPoi {
	public OLShapePoint		pos			= new OLShapePoint();
	public OLMonitorValue	value		= new OLMonitorValue();
	public int				sampleTimeStamp;  //采样时间戳
	
	public void Clear()
	{
		// Resets in place; the null checks cover fields that were reassigned to null.
		if(pos != null)
		{
			pos.Clear();
		}
		if(value != null)
		{
			value.Clear();
		}
		sampleTimeStamp = 0;
	}
	
}
