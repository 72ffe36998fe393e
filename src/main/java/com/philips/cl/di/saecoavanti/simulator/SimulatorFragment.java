/*
 * Builds its whole view in code as one white TextView with black title text, so no layout resource
 * is inflated. Each resume re-applies the header title through setupViews, and the screen enters
 * with the 67 percent right-to-left animation.
 */
package com.philips.cl.di.saecoavanti.simulator;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.philips.cl.di.saecoavanti.R;
import com.philips.cl.di.saecoavanti.views.BaseFragment;

/**
 * Debug screen opened from the SIMULATOR menu entry; it shows only its title.
 */
public class SimulatorFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView view = new TextView(getActivity());
        view.setText(R.string.Simulator);
        view.setBackgroundColor(Color.WHITE);
        view.setTextColor(Color.BLACK);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        setupViews();
    }

    @Override
    protected void setupViews() {
        setScreenTitle(R.string.Simulator);
    }

    @Override
    protected AnimationType getDefaultAnimationType() {
        return AnimationType.RIGHT_TO_LEFT_67PERCENT;
    }
}
