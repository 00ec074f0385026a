package com.telsano.app;

import android.content.Context;

/**
 * Keeps the application context for code that has no context of its own at hand.
 */
public final class AppContextHolder {

    private static Context context;

    public static void init(Context ctx) {
        context = ctx.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
