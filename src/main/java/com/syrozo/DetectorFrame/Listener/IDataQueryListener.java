/*
 * Callback interface with one no-argument method, called when POI data is updated.
 */
package com.syrozo.DetectorFrame.Listener;

public interface IDataQueryListener {
	public void onPoiDataUpdated();
}
