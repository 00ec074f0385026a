/*
 * Keeps one process-wide list of launcher apps. init scans the PackageManager for
 * ACTION_MAIN/CATEGORY_LAUNCHER activities on a new thread and swaps the result into the shared
 * list. findApps reads that list under the same lock, and release empties it. Until a load has
 * finished, findApps returns an empty list.
 */
package com.telsano.recognize.net;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.telsano.model.AppInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds launchable apps by a spoken name. init loads the launcher entries on a worker thread and
 * tells the listener when they are ready; findApps matches the labels that contain the name.
 */
public class AppRegistry {

    private static AppRegistry instance;
    /**
     * Guarded by its own monitor, because the loader thread writes it while callers read it.
     */
    private final List<AppInfo> apps = new ArrayList<>();

    public static synchronized AppRegistry getInstance() {
        if (instance == null) {
            instance = new AppRegistry();
        }
        return instance;
    }

    public void init(final Context context, final ContactLoadListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                PackageManager pm = context.getPackageManager();
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                // Built outside the lock, so readers are blocked only for the clear-and-add swap.
                List<AppInfo> loaded = new ArrayList<>();
                for (ResolveInfo ri : pm.queryIntentActivities(intent, 0)) {
                    AppInfo app = new AppInfo();
                    app.setAppName(String.valueOf(ri.loadLabel(pm)));
                    app.setPackageName(ri.activityInfo.packageName);
                    loaded.add(app);
                }
                synchronized (apps) {
                    apps.clear();
                    apps.addAll(loaded);
                }
                // Runs on the loader thread, not the main thread, so a listener that touches views
                // must post back to the main thread.
                if (listener != null) {
                    listener.onLoaded();
                }
            }
        }).start();
    }

    public void release() {
        synchronized (apps) {
            apps.clear();
        }
    }

    public List<AppInfo> findApps(String name) {
        List<AppInfo> found = new ArrayList<>();
        if (name == null || name.length() == 0) {
            return found;
        }
        // Both sides are lowercased with the default locale, so a search for "MAP" finds a label
        // "Maps".
        String key = name.toLowerCase();
        synchronized (apps) {
            for (AppInfo app : apps) {
                if (app.getAppName() != null && app.getAppName().toLowerCase().contains(key)) {
                    found.add(app);
                }
            }
        }
        return found;
    }

    public interface ContactLoadListener {
        void onLoaded();
    }
}
