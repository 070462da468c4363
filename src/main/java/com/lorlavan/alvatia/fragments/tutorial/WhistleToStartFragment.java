/*
 * Hosts calibration: inflates the layout, then once the view exists builds a WhistleToStart from
 * the activity given in setValues and that view and starts its configuration. Resume and pause are
 * forwarded to it. setValues must run before the view is created, or WhistleToStart gets a null
 * activity.
 */
package com.lorlavan.alvatia.fragments.tutorial;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorlavan.alvatia.MainActivity;
import com.lorlavan.alvatia.R;
import com.lorlavan.alvatia.WhistleToStart;

/**
 * Hosts the sensitivity calibration screen.
 */
public class WhistleToStartFragment extends Fragment {

    private MainActivity activity;
    private WhistleToStart whistleToStart;

    public void setValues(MainActivity activity, View parent) {
        this.activity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_whistle_to_start, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Built here rather than in onCreateView so the view it is handed is already fully
        // inflated.
        whistleToStart = new WhistleToStart(activity, view);
        whistleToStart.callConfiguration();
    }

    /**
     * The first resume finds the measurement running, so WhistleToStart starts nothing twice;
     * after a pause it measures again.
     */
    @Override
    public void onResume() {
        super.onResume();
        // whistleToStart was made in onViewCreated, which runs before onResume, so it is set here.
        whistleToStart.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        whistleToStart.onPause();
    }
}
