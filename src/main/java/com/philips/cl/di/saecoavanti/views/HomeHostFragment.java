/*
 * Hosts the home screen in a bare FrameLayout and fills it with the tablet or the phone home
 * fragment, depending on the application's isTablet flag. newInstance stores the animation type's
 * ordinal in the arguments bundle.
 */
package com.philips.cl.di.saecoavanti.views;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.philips.cl.di.saecoavanti.SaecoAvantiApplication;

public class HomeHostFragment extends BaseFragment {

    public static HomeHostFragment newInstance(AnimationType type) {
        HomeHostFragment f = new HomeHostFragment();
        Bundle extras = new Bundle();
        extras.putInt("com.philips.cl.di.saecoavanti.extraanimationtype", type.ordinal());
        f.setArguments(extras);
        return f;
    }

    @Override
    protected AnimationType getDefaultAnimationType() {
        return AnimationType.NONE;
    }

    @Override
    protected void setupViews() {
        // Nothing to do here.
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout frame = new FrameLayout(getCoffeeActivity());
        // addFragment places the child by container id, so the frame needs an id first; the class
        // hash code gives the same id on every creation.
        frame.setId(HomeHostFragment.class.hashCode());

        if (SaecoAvantiApplication.getInstance().isTablet()) {
            addFragment(new HomeTabletFragment(), frame.getId());
        } else {
            addFragment(new HomePhoneFragment(), frame.getId());
        }

        return frame;
    }
}
