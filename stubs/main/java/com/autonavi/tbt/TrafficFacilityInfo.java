// Stand-in for the AMap navigation SDK (com.amap.api.navi), which no registry serves: a traffic facility (camera) ahead; this stand-in has no
// camera data and never produces one.
package com.autonavi.tbt;

public class TrafficFacilityInfo {
}
