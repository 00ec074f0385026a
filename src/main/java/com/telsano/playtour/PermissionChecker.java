/*
 * Reports whether any of a set of runtime permissions is denied. It keeps the application context
 * rather than the context passed in. The check stops at the first denied permission, and with no
 * arguments the result is false.
 */
package com.telsano.playtour;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

public class PermissionChecker {

    private final Context appContext;

    public PermissionChecker(Context context) {
        appContext = context.getApplicationContext();
    }

    public boolean lacksAnyPermission(String... permissions) {
        boolean result = false;
        for (String permission : permissions) {
            if (lacksPermission(permission)) {
                result = true;
                break;
            }
        }
        return result;
    }

    private boolean lacksPermission(String permission) {
        return ContextCompat.checkSelfPermission(appContext, permission) ==
                PackageManager.PERMISSION_DENIED;
    }
}
