package com.syrozo.obd_logic_frame.mgr_warn;

/**
 * A warning that happened on the vehicle: its kind and the text to show or speak.
 */
public class OLWarningContent {
	public int warnKind;
	public String warnContent;
}
