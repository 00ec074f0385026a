/*
 * Fragment whose only work is inflating the fragment_map layout against its container, without
 * attaching it, and returning that as its view.
 */
package com.telsano.playtour;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class FragmentMap extends Fragment {
    public FragmentMap() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View thisFragment=inflater.inflate(R.layout.fragment_map,container,false);
        return thisFragment;
    }
}
