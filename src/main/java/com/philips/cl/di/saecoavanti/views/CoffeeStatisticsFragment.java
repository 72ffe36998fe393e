/*
 * Fills ParentBaseFragment's child container on creation: ChooseCoffeeFragment on tablets,
 * otherwise BrowseCoffeeTabsFragment, added with no back-stack entry and no animation.
 */
package com.philips.cl.di.saecoavanti.views;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.philips.cl.di.saecoavanti.SaecoAvantiApplication;

public class CoffeeStatisticsFragment extends ParentBaseFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = super.onCreateView(inflater, container, savedInstanceState);
        if(SaecoAvantiApplication.getInstance().isTablet())
        showFragment(new ChooseCoffeeFragment(), false, FragmentTransitionMode.NONE);
        else showFragment(new BrowseCoffeeTabsFragment(), false, FragmentTransitionMode.NONE);
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {}

    @Override
    public boolean onBackPressed() {
        return false;
    }


}
