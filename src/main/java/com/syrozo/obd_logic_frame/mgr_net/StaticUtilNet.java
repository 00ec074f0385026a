package com.syrozo.obd_logic_frame.mgr_net;

import android.content.Context;
import android.net.TrafficStats;

/**
 * Traffic counters of this app since boot, read before and after each request to count its bytes.
 */
public class StaticUtilNet {

	/**
	 * Bytes this app has sent; 0 when the device does not count them.
	 */
	public static long getTrafficeSendMsg(Context ctx) {
		long bytes = TrafficStats.getUidTxBytes(ctx.getApplicationInfo().uid);
		return (bytes == TrafficStats.UNSUPPORTED) ? 0 : bytes;
	}

	/**
	 * Bytes this app has received; 0 when the device does not count them.
	 */
	public static long getTrafficeRecvMsg(Context ctx) {
		long bytes = TrafficStats.getUidRxBytes(ctx.getApplicationInfo().uid);
		return (bytes == TrafficStats.UNSUPPORTED) ? 0 : bytes;
	}
}
