/*
 * Links a vehicle to a remote device by address and name, carried as an Endpoint of type 1.
 */
package com.syrozo.obd_logic_frame.mgr_net;

public class OLNVehicleDevice {
	public String addr;             //远程设备唯一标示
	public String name;

	public com.telsano.data.Endpoint toVehicleDeviceBindingModel() {
		final com.telsano.data.Endpoint m;

		// A null or empty address yields no Endpoint at all, so callers get null rather than an
		// unbound model.
		if (addr==null || addr.length()==0) {
			m = null;
		} else {
			m = new com.telsano.data.Endpoint();

			m.setType (1);
			m.setPath (addr);
			m.setName (name);
		}

		return m;
	}

	public void fromVehicleDeviceBindingModel(com.telsano.data.Endpoint m) {
		if (m!=null) {
			addr = m.getPath();
			name = m.getName();
		}
	}

	public OLNVehicleDevice() {
	}
}
