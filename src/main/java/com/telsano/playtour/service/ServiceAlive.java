package com.telsano.playtour.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

/**
 * Started service that keeps the app's process running while the app is in use; the system
 * restarts it (START_STICKY) if it kills the process. PlayTourApp starts it at launch and stops it
 * on exit.
 */
public class ServiceAlive extends Service {

    public static void start(Context context) {
        context.startService(new Intent(context, ServiceAlive.class));
    }

    public static void stop(Context context) {
        context.stopService(new Intent(context, ServiceAlive.class));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
