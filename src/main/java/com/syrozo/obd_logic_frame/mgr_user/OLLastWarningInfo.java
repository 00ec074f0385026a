/*
 * Records when the last device warning happened and its cause code; Clear resets both to no time
 * and the unknown cause.
 */
package com.syrozo.obd_logic_frame.mgr_user;

import java.io.Serializable;
import java.util.Date;

public class OLLastWarningInfo implements Serializable {
	
	private static final long serialVersionUID = -6868308030716672520L;
	
	public Date Time;
	public int Cause;
	
	public void Clear(){
		Time = null;
		Cause = StaticUtilUser.OLI_DEVICE_LAST_WARN_Unknown;
	}
}
