package com.telsano.data;

import java.io.Serializable;

import com.e.a.a.a_2;
import com.e.a.a.b_2;

/**
 * Bundles four parts under the keys "f", "m", "d" and "b"; any part may be null until set.
 */
public class DriveSnapshot implements Serializable {
	@a_2
	@b_2(a = "f")
	private VehicleInfo vehicleInfo;

	@a_2
	@b_2(a = "m")
	private Statistics statistics;

	@a_2
	@b_2(a = "d")
	private Trace trace;

	@a_2
	@b_2(a = "b")
	private Endpoint endpoint;

	public final VehicleInfo getVehicleInfo() {
		return vehicleInfo;
	}

	public final Statistics getStatistics() {
		return statistics;
	}

	public final Trace getTrace() {
		return trace;
	}

	public final Endpoint getEndpoint() {
		return endpoint;
	}

	public final void setVehicleInfo(VehicleInfo vehicleInfo) {
		this.vehicleInfo = vehicleInfo;
	}

	public final void setStatistics(Statistics statistics) {
		this.statistics = statistics;
	}

	public final void setTrace(Trace trace) {
		this.trace = trace;
	}

	public final void setEndpoint(Endpoint endpoint) {
		this.endpoint = endpoint;
	}
}
