// Stand-in for the AMap navigation SDK (com.amap.api.navi), which no registry serves: the checked exception of the view helpers.
package com.amap.api.navi;

public class AMapNaviException extends Exception {
    public AMapNaviException(String message) {
        super(message);
    }
}
