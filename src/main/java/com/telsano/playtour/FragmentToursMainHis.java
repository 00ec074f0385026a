/*
 * History page that uses HisTourListPresenter with the same stat panel as the base class, created
 * from the fragment arguments and ActivityMain's editMode. super.onDestroy runs first and already
 * resets and clears both presenters when both exist.
 */
package com.telsano.playtour;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

public class FragmentToursMainHis extends FragmentToursMain {

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Bundle args = getArguments();
        tourListPresenter = new HisTourListPresenter();
        statPresenter = new TourStatPresenter();

        tourListPresenter.init((AppCompatActivity)getActivity(), view.findViewById(R.id.id_fragment_tours_list), args);
        statPresenter.setup((AppCompatActivity)getActivity(), view.findViewById(R.id.id_fragment_tours_stat), ((ActivityMain)getActivity()).editMode);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (tourListPresenter != null && tourListPresenter != null) {
            tourListPresenter.reset();
            statPresenter.release();
            tourListPresenter = null;
            statPresenter = null;
        }
    }
}
