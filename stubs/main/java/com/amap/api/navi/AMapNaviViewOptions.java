// Stand-in for the AMap navigation SDK (com.amap.api.navi), which no registry serves: the navigation view's display options (kept, read back by
// AMapNaviView).
package com.amap.api.navi;

/**
 * Only naviNight and tilt have getters here, and AMapNaviView in this stub just stores the options
 * object, so no option changes anything shown, unlike the SDK view, which draws with them.
 */
public class AMapNaviViewOptions {
    boolean naviNight;
    boolean trafficInfoUpdateEnabled;
    boolean cameraInfoUpdateEnabled;
    boolean reCalculateRouteForYaw;
    boolean reCalculateRouteForTrafficJam;
    boolean screenAlwaysBright;
    boolean trafficBarEnabled;
    boolean autoDrawRoute;
    boolean compassEnabled;
    int tilt;
    boolean layoutVisible = true;
    boolean trafficLine;
    boolean settingMenuEnabled;
    boolean crossDisplayShow;

    public void setNaviNight(boolean naviNight) {
        this.naviNight = naviNight;
    }

    public void setTrafficInfoUpdateEnabled(boolean enabled) {
        this.trafficInfoUpdateEnabled = enabled;
    }

    public void setCameraInfoUpdateEnabled(boolean enabled) {
        this.cameraInfoUpdateEnabled = enabled;
    }

    public void setReCalculateRouteForYaw(Boolean enabled) {
        this.reCalculateRouteForYaw = enabled;
    }

    public void setReCalculateRouteForTrafficJam(Boolean enabled) {
        this.reCalculateRouteForTrafficJam = enabled;
    }

    public void setScreenAlwaysBright(boolean bright) {
        this.screenAlwaysBright = bright;
    }

    public void setTrafficBarEnabled(boolean enabled) {
        this.trafficBarEnabled = enabled;
    }

    public void setAutoDrawRoute(boolean auto) {
        this.autoDrawRoute = auto;
    }

    public void setCompassEnabled(boolean enabled) {
        this.compassEnabled = enabled;
    }

    public void setTilt(int tilt) {
        this.tilt = tilt;
    }

    public void setLayoutVisible(boolean visible) {
        this.layoutVisible = visible;
    }

    public void setTrafficLine(boolean trafficLine) {
        this.trafficLine = trafficLine;
    }

    public void setSettingMenuEnabled(Boolean enabled) {
        this.settingMenuEnabled = enabled;
    }

    public void setCrossDisplayShow(boolean show) {
        this.crossDisplayShow = show;
    }

    public boolean isNaviNight() {
        return naviNight;
    }

    public int getTilt() {
        return tilt;
    }
}
