/*
 * Callback interface for showing an icon, GPS data updates, and the start and end of an action.
 */
package com.syrozo.DetectorFrame.Listener;

public interface ShowIconListenter {
	public void showIcon();
	public void gpDataUpdate();
	public void actionBegin(int offsetPos, int standardPos, int Gps, int FSpeed, int RSpeed);
	public void actionEnd(int actionType);
	
}
