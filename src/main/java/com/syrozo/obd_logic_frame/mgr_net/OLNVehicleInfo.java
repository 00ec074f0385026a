/*
 * Groups the base, maintenance, dynamic and device parts of one vehicle and converts them together
 * to and from a DriveSnapshot, each part using its own converter.
 */
package com.syrozo.obd_logic_frame.mgr_net;

public class OLNVehicleInfo {
	/**
	 * The parts are created up front, so the converters below never call a method on a null part.
	 */
	public OLNVehicleBaseInfo        baseInfo        = new OLNVehicleBaseInfo();
	public OLNVehicleMaintainInfo    maintainInfo    = new OLNVehicleMaintainInfo();
	public OLNVehicleDynaInfo        dynaInfo        = new OLNVehicleDynaInfo();
	public OLNVehicleDevice          device          = new OLNVehicleDevice();

	public com.telsano.data.DriveSnapshot toVehicleModel() {
		com.telsano.data.DriveSnapshot m = new com.telsano.data.DriveSnapshot();

		m.setVehicleInfo (baseInfo.toVehicleFundamentalModel());
		m.setStatistics  (maintainInfo.toVehicleMaintenanceModel());
		m.setTrace       (dynaInfo.toVehicleDynamicModel());
		// The endpoint is null when the device has no address.
		m.setEndpoint    (device.toVehicleDeviceBindingModel());

		return m;
	}

	/**
	 * A null part in the snapshot leaves that part's fields unchanged, because each part's
	 * converter ignores null input.
	 */
	public void fromVehicleModel(com.telsano.data.DriveSnapshot m) {
		if (m!=null) {
			baseInfo.fromVehicleFundamentalModel                (m.getVehicleInfo())       ;
			maintainInfo.fromVehicleMaintenanceModel            (m.getStatistics())        ;
			dynaInfo.fromVehicleDynamicModel                    (m.getTrace())             ;
			device.fromVehicleDeviceBindingModel                (m.getEndpoint());
		}
	}
}
