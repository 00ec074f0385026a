/*
 * Time span made of a begin point and an end point, each printed as a nested block or as null.
 */
package com.telsano.model;

public class RouteInfo extends BaseInfo {
	public PointInfo beginPoint;
	public PointInfo endPoint;

	@Override
	public String toString() {
		String t = "";
		t+=appendObject("beginPoint", beginPoint, true);
		t+=appendObject("endPoint", endPoint, false);
		return t;
    }
}
