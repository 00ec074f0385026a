package com.telsano.diag.net;

import android.content.Context;

/**
 * App-level manager started and released with the others by PlayTourApp. Initialization is
 * synchronous, so state goes straight to 2; release returns it to 0.
 */
public class StatusManager extends ManagerBase {

    private static StatusManager instance;
    private Context context;

    private StatusManager() { }

    public static StatusManager getInstance() {
        if (instance == null) {
            instance = new StatusManager();
        }
        return instance;
    }

    public boolean init(Context context) {
        boolean startedInit = false;
        if (this.context == null && state == 0) {
            this.context = context;
            state = 2;
            startedInit = true;
        }
        return startedInit;
    }

    public boolean release() {
        boolean startedRelease = false;
        if (state == 2) {
            context = null;
            state = 0;
            startedRelease = true;
        }
        return startedRelease;
    }
}
