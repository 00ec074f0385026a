/*
 * Caches the app's package name, version name, version code and a User-Agent string in static
 * fields. A synchronized init fills them once, and plain getters read them. The fields are
 * volatile, so readers on other threads see what init wrote. Before a successful init, or after a
 * failed one, the getters return null or 0.
 */
package com.syrozo;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import java.util.Locale;

/**
 * 包工具
 * 涉及包、版本、用户代理等操作和信息
 */
public final class PackageUtils
{

    private static volatile String packageName = null;
    private static volatile String versionName = null;
    private static volatile int versionCode = 0;
    private static volatile String userAgent = null;

    /**
     * Set only after the package lookup succeeds, so a failed init leaves it false and the next
     * call tries again.
     */
    private static boolean initialized = false;

    private PackageUtils()
    {
    }

    public static final synchronized void init(Context context)
    {
        if (!initialized)
        {
            // 包
            packageName = context.getPackageName();

            // 版本
            try
            {
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
                versionName = packageInfo.versionName;
                // The User-Agent built next reads these values back through the getters. It gives
                // package/version, then Android release and build id, then brand, model, codename,
                // incremental build and build type, formatted with Locale.US.
                versionCode = packageInfo.versionCode;

                // User-Agent
                userAgent = String.format(Locale.US, "%s/%s (Android %s/%s; %s/%s/%s/%s; %s)", getPackageName(),
                        getVersionName(), Build.VERSION.RELEASE, Build.ID, Build.BRAND, Build.MODEL,
                        Build.VERSION.CODENAME, Build.VERSION.INCREMENTAL, Build.TYPE);

                initialized = true;
            } catch (PackageManager.NameNotFoundException e)
            {
                // On lookup failure every field is reset, including packageName, which was already
                // assigned.
                Log.e(PackageUtils.class.getSimpleName(), "无法获取包信息", e);

                packageName = null;
                versionName = null;
                versionCode = 0;
                userAgent = null;
            }
        }
    }

    /**
     * 获取包名
     *
     * @return 包名
     */
    public static final String getPackageName()
    {
        return packageName;
    }

    /**
     * 获取版本名称
     *
     * @return 版本名称
     */
    public static final String getVersionName()
    {
        return versionName;
    }

    /**
     * 获取版本号
     *
     * @return 版本号
     */
    public static final int getVersionCode()
    {
        return versionCode;
    }

    /**
     * 获取用户代理
     *
     * @return 用户代理
     */
    public static final String getUserAgent()
    {
        return userAgent;
    }
}
