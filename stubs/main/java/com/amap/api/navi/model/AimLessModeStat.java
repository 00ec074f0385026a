// Stand-in for the AMap navigation SDK (com.amap.api.navi), which no registry serves: a guidance detail this stand-in never produces (no lane,
// junction-picture, camera or cruise data here).
package com.amap.api.navi.model;

public class AimLessModeStat {
}
