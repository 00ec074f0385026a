/*
 * Container mapped by Gson that groups a VehicleInfo, a Statistics, a Trace and an Endpoint under
 * the one-letter keys f, m, d and b. A part whose key is missing from the JSON is left null, and
 * each setter replaces its part by reference.
 */
package com.telsano.data;

import java.io.Serializable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DriveSnapshot implements Serializable {
	@Expose
	@SerializedName("f")
	private VehicleInfo vehicleInfo;

	@Expose
	@SerializedName("m")
	private Statistics statistics;

	@Expose
	@SerializedName("d")
	private Trace trace;

	@Expose
	@SerializedName("b")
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
