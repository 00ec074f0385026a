/*
 * Base for the app's screens: init stores the root view and owning activity and builds a
 * LayoutInflater from that activity, and subclasses use these fields after calling super.init. The
 * lifecycle hooks are empty defaults.
 */
package com.telsano.playtour;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;

public abstract class BaseView {
    protected static int viewId = 1;
    protected View rootView;
    protected Activity activity;

    protected LayoutInflater inflater;

    public void init(View rootView, Activity activity) {
        this.rootView = rootView;
        this.activity = activity;
        inflater = LayoutInflater.from(this.activity);
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }
}
