/*
 * Packs a vehicle's running totals and last position into a Trace. The total distance goes in its
 * mode, the start distance and start time in the min and max of a Range, and the position in a
 * Segment's height and value.
 */
package com.syrozo.obd_logic_frame.mgr_net;

import com.syrozo.obd_logic_frame.OLShapePoint;

public class OLNVehicleDynaInfo {
	public int         totalDist;        //总里程
	public int         driveDist;        //起始里程
	public int         driveTime;        //起始时间
	public OLShapePoint lastPos = null;

	public com.telsano.data.Trace toVehicleDynamicModel() {
		com.telsano.data.Trace m = new com.telsano.data.Trace();

		m.setMode       (totalDist);

		com.telsano.data.Range  range = new com.telsano.data.Range();

		range.setMin    (driveDist);
		// Min and max here hold unrelated quantities, distance and time, not the two ends of one
		// interval.
		range.setMax    (driveTime);

		m.setTime       (range);

		// With no last position, the Trace carries no location.
		if (lastPos!=null) {
			com.telsano.data.Segment position = new com.telsano.data.Segment();

			position.setHeight(lastPos.x);
			position.setValue(lastPos.y);

			m.setLocation(position);
		}

		return m;
	}

	public void fromVehicleDynamicModel(com.telsano.data.Trace m) {
		if (m!=null) {
			if (m.getMode()==null) {
				totalDist = 0;
			} else {
				totalDist = m.getMode();
			}

			final com.telsano.data.Range  range = m.getTime();

			// A null Range leaves driveDist and driveTime unchanged.
			if (range!=null) {
				if (range.getMin()==null) {
					driveDist = 0;
				} else {
					driveDist = range.getMin();
				}

				if (range.getMax()==null) {
					driveTime = 0;
				} else {
					driveTime = range.getMax();
				}
			}

			final com.telsano.data.Segment position = m.getLocation();

			// A position is taken only when both coordinates are present; otherwise lastPos keeps
			// its prior value, which may be null.
			if (position!=null && position.getHeight()!=null && position.getValue() != null) {
				lastPos   = new OLShapePoint();
				lastPos.x = position.getHeight();
				lastPos.y = position.getValue();
			}
		}
	}

	public OLNVehicleDynaInfo() {
	}
}
