package com.philips.cl.di.saecoavanti.views;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.philips.cl.di.saecoavanti.R;
import com.philips.cl.di.saecoavanti.appstate.BrewingSessionState;
import com.philips.cl.di.saecoavanti.machine.progress.MachineEvent;
import com.philips.cl.di.saecoavanti.util.AppLog;

/**
 * Base for fragments that host children in a child container. It keeps the activity's back or root
 * navigation in step with the child back-stack count.
 */
public abstract class ParentBaseFragment extends BaseFragment implements FragmentManager.OnBackStackChangedListener {


    /**
     * Does nothing when getCoffeeActivity returns null.
     */
    private void resetActivityHost() {
        final CoffeeMainActivity activity = getCoffeeActivity();
        if (activity == null) {
            return;
        }
        activity.showLeftMenuButton();

    }

    /**
     * True only when the fragment in fl_mainFragmentContainer is a CoffeeStatisticsFragment. An
     * empty container gives false.
     */
    public boolean isShowingStatisticsFragment() {
        Fragment topFragment = getTopFragment();
        AppLog.info("ActivityLifecycle", "topFragment isShowingCoffeeStatisticsFragment=" + topFragment);
        if (topFragment == null) {
            return false;
        }
        AppLog.info("ActivityLifecycle", "topFragment isShowingCoffeeStatisticsFragment=" + topFragment.toString());
        return topFragment instanceof CoffeeStatisticsFragment;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dispatches FALSE only when neither browse nor statistics is on top. onResume dispatches TRUE
        // under the opposite condition, so the two calls never report the same state.
        if(!isShowingBrowseCoffee()&&!isShowingStatisticsFragment()) {
            BrewingSessionState.getInstance().getEventDispatcher().notifyListeners(MachineEvent.BROWSE_COFFEE_OPENED,  Boolean.FALSE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_parent_base, container, false);
        getChildFragmentManager().addOnBackStackChangedListener(this);

        return view;
    }

    @Override
    public void onDestroyView() {
        // Pairs with the listener added in onCreateView, so a recreated view adds it only once.
        getChildFragmentManager().removeOnBackStackChangedListener(this);
        super.onDestroyView();
    }

    /**
     * The tag is the simple class name, so two children of the same class share one tag.
     */
    protected String getFragmentTag(Fragment fragment) {
        return fragment.getClass().getSimpleName();
    }

    @Override
    public void onPause() {
        resetActivityHost();
        super.onPause();
    }
    @Override
    public void onResume() {
        super.onResume();
        // onResume passes getChildFragmentManager() straight through. updateActivityState does not null-check the manager it
        // receives.
        updateActivityState(getChildFragmentManager());
        if (isShowingBrowseCoffee()||isShowingStatisticsFragment()) {
            BrewingSessionState.getInstance().getEventDispatcher().notifyListeners(MachineEvent.BROWSE_COFFEE_OPENED,  Boolean.TRUE);
        }
    }

    /**
     * Refreshes navigation and reruns setupViews on the current child. This happens only when that
     * child is a CommonBaseFragment; other children are left as they are. Returns early when getChildFragmentManager()
     * returns null.
     */
    @Override
    public void onBackStackChanged() {
        final FragmentManager fragmentManager = getChildFragmentManager();
        if (fragmentManager == null) {
            return;
        }
        updateActivityState(fragmentManager);
        final Fragment fragment = fragmentManager.findFragmentById(getChildContainerId());
        if (fragment != null && fragment instanceof CommonBaseFragment) {
            ((CommonBaseFragment) fragment).setupViews();
        }
    }

    @Override
    protected AnimationType getDefaultAnimationType() {
        return AnimationType.RIGHT_TO_LEFT_67PERCENT;
    }

    /**
     * True when getChildFragmentManager() returns null or when its back-stack count is zero or less.
     */
    public boolean isChildBackStackEmpty() {
        final FragmentManager fragmentManager = getChildFragmentManager();
        return (fragmentManager == null || fragmentManager.getBackStackEntryCount() <= 0);
    }

    /**
     * Returns null when getChildFragmentManager() returns null or when the child container holds no fragment.
     */
    public Fragment getChildFragment() {
        final FragmentManager fragmentManager = getChildFragmentManager();
        if (fragmentManager == null) {
            return null;
        }
        return fragmentManager.findFragmentById(getChildContainerId());
    }

    /**
     * Reads fl_mainFragmentContainer through getParentFragmentManager() rather than getChildFragmentManager(). The answer therefore concerns
     * that container, not this fragment's own child container.
     */
    public Fragment getTopFragment() {
        return getParentFragmentManager().findFragmentById(R.id.fl_mainFragmentContainer);
    }

    public boolean isShowingBrowseCoffee() {
        Fragment topFragment = getTopFragment();
        AppLog.info("ActivityLifecycle", "topFragment isShowingBrowseCoffeeFragment=" + topFragment);
        if (topFragment == null) {
            return false;
        }
        AppLog.info("ActivityLifecycle", "topFragment isShowingBrowseCoffeeFragment=" + topFragment.toString());
        return topFragment instanceof CoffeeBrowserFragment;
    }

    /**
     * Does nothing when getChildFragmentManager() returns null. The fragment goes into getChildContainerId() under the
     * tag from getFragmentTag.
     */
    protected void showFragment(final Fragment fragment,
                                final boolean addToBackStack, final FragmentTransitionMode mode) {
        final FragmentManager fragmentManager = getChildFragmentManager();
        if (fragmentManager == null) {
            return;
        }
        final FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        applyTransition(fragmentTransaction, mode);

        fragmentTransaction.add(getChildContainerId(), fragment, getFragmentTag(fragment));
        // The back-stack entry is unnamed, so it cannot be targeted by name when popping.
        if (addToBackStack) {
            fragmentTransaction.addToBackStack(null);
        }
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * The setCustomAnimations arguments are enter, exit, popEnter and popExit. ENTER animates only
     * the forward change, EXIT only the pop, and ENTEREXIT both. Any other mode, including NONE,
     * sets no custom animation.
     */
    protected void applyTransition(final FragmentTransaction fragmentTransaction,
                                   final FragmentTransitionMode mode) {
        switch(mode) {
            case ENTER:
                fragmentTransaction.setCustomAnimations(R.anim.slide_in_bottom,
                        R.anim.slide_out_top,
                        0,
                        0);
                break;
            case EXIT:
                fragmentTransaction.setCustomAnimations(0,
                        0,
                        R.anim.slide_in_bottom,
                        R.anim.slide_out_top);
                break;
            case ENTEREXIT:
                fragmentTransaction.setCustomAnimations(R.anim.slide_in_bottom,
                        R.anim.slide_out_top,
                        R.anim.slide_in_bottom,
                        R.anim.slide_out_top);
                break;
            default:
                break;
        }
    }

    /**
     * The caller must pass a non-null manager; only the activity is null-checked. Any count above
     * zero shows back navigation, and zero shows root navigation.
     */
    protected void updateActivityState(final FragmentManager fragmentManager) {
            final CoffeeMainActivity activity = getCoffeeActivity();
            if (activity == null) {
                return;
            }

            if (fragmentManager.getBackStackEntryCount() > 0) {
                activity.showBackButton();
            } else {
                activity.showLeftMenuButton();
            }

    }

    /**
     * Forwards the result to the current child. It is dropped when no child is shown.
     */
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        final Fragment fragment = getChildFragment();
        if (fragment == null) {
            return;
        }
        fragment.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {}

    @Override
    protected void setupViews() {}

    /**
     * Subclasses may override this to use another container. showFragment, getChildFragment and onBackStackChanged
     * all read it.
     */
    protected int getChildContainerId() {
        return R.id.fl_child_fragment_container;
    }

    public abstract boolean onBackPressed();
}
