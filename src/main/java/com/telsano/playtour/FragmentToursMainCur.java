/*
 * Current-period page that pairs a TourMapPage tour presenter with a stat panel. It passes the
 * fragment's resume, pause, save-state, low-memory and destroy events to the map page. For today's
 * page it forwards the nearest tour sample to ActivityMain. Both presenters are built in
 * onViewCreated from the fragment arguments and ActivityMain's editMode.
 */
package com.telsano.playtour;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;

import com.syrozo.obd_logic_frame.mgr_dr.OLTourSample;

public class FragmentToursMainCur extends FragmentToursMain {
    private boolean sessionStarted = false;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Bundle args = getArguments();
        tourListPresenter = new TourMapPage(args);
        statPresenter = new TourStatPresenter();

        tourListPresenter.init((AppCompatActivity) getActivity(), view.findViewById(R.id.id_fragment_tours_list), args);
        statPresenter.setup((AppCompatActivity) getActivity(), view.findViewById(R.id.id_fragment_tours_stat), ((ActivityMain) getActivity()).editMode);
    }

    @Override
    public void onResume() {
        Log.v("FragmentToursMainCur", " onResume()");

        ((TourMapPage) tourListPresenter).onResume();

        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        Log.v("FragmentToursMainCur", " onSaveInstanceState()");
        if (tourListPresenter != null)
            ((TourMapPage) tourListPresenter).onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onPause() {
        Log.v("FragmentToursMainCur", " onPause()");

        if (tourListPresenter != null)
            ((TourMapPage) tourListPresenter).onPause();

        super.onPause();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        ((TourMapPage) tourListPresenter).onHide();
    }

    @Override
    public void onDestroy() {
        Log.v("FragmentToursMainCur", " onDestroy()");
        // Tears down the map page and both presenters before super.onDestroy. The base then finds
        // them null and skips its own reset.
        if (tourListPresenter != null) {
            ((TourMapPage) tourListPresenter).onDestroy();
            ((TourMapPage) tourListPresenter).closeActivity();
            tourListPresenter.reset();
            statPresenter.release();
            tourListPresenter = null;
            statPresenter = null;
        }

        super.onDestroy();
    }

    @Override
    protected void dispatchTourSample(int state, OLTourSample sample) {
        // Only today's page (dayOffset 0) forwards, and only while the fragment is attached to an
        // ActivityMain.
        if (((ActivityMain) getActivity()) != null && dayOffset == 0) {
            ((ActivityMain) getActivity()).forwardTourSample(state, sample);
        }
    }
}
