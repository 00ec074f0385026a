// Stand-in for the AMap search SDK (com.amap.api.services), which no registry serves: the result codes handed to the search listeners.
package com.amap.api.services.core;

public class AMapException extends Exception {
    public static final int CODE_AMAP_SUCCESS = 1000;
    public static final int CODE_AMAP_INVALID_PARAMETER = 1101;

    public AMapException(String message) {
        super(message);
    }
}
