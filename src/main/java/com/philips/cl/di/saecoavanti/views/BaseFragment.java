/*
 * Builds each fragment's enter animation and hooks side effects to it. The animation type comes
 * from an int ordinal in the fragment arguments or, when that key is absent, from the subclass's
 * getDefaultAnimationType. When the enter animation starts, both drawers of a CoffeeMainActivity
 * host are closed; when it ends, the fragment under pendingTag is removed from that activity.
 * Subclasses supply only the default type, and setPendingTag must be called before the animation
 * ends for its tag to be used.
 */
package com.philips.cl.di.saecoavanti.views;

import android.app.Activity;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.philips.cl.di.saecoavanti.R;
import com.philips.cl.di.saecoavanti.SaecoAvantiApplication;
import com.philips.cl.di.saecoavanti.util.AppLog;

/**
 * Common base that picks the enter animation from the arguments or the subclass default, and
 * removes the fragment under the pending tag after it.
 */
public abstract class BaseFragment extends CommonBaseFragment {

    /**
     * The arguments carry ordinals, so reordering these constants changes which animation a stored
     * value selects; for example ordinal 2 is RIGHT_TO_LEFT.
     */
    public enum AnimationType {
        NONE, RIGHT_TO_LEFT_67PERCENT, RIGHT_TO_LEFT, TOP_TO_BOTTOM, BOTTOM_TO_TOP
    }

    public enum FragmentTransitionMode {
        ENTER, EXIT, ENTEREXIT, NONE;
    }

    /**
     * Not cleared after use, so every later enter animation of this fragment removes under the
     * same tag until it is set again.
     */
    private String pendingTag = null;

    private AnimationType resolveAnimationType() {
        if (getArguments() != null && getArguments().containsKey("com.philips.cl.di.saecoavanti.extraanimationtype")) {
            int ordinal = getArguments().getInt("com.philips.cl.di.saecoavanti.extraanimationtype");
            // An ordinal outside 0 to 4 throws ArrayIndexOutOfBoundsException here rather than
            // falling back to the default type.
            return AnimationType.values()[ordinal];
        }
        return getDefaultAnimationType();
    }

    private Animation createFragmentAnimation() {

        AnimationType lAnimationType = resolveAnimationType();

        // TOP_TO_BOTTOM has no case of its own; like any unmatched value it reaches default and
        // gets the none animation.
        switch (lAnimationType) {
            case NONE:
                AppLog.info("Animation", "Fragment animation: NONE");
                return AnimationUtils.loadAnimation(getActivity(), R.anim.none);
            case RIGHT_TO_LEFT_67PERCENT:
                // The same enum value slides from the 67 percent resource on tablets and from the
                // 80 percent resource on other devices.
                if (SaecoAvantiApplication.getInstance().isTablet()) {
                    AppLog.info("Animation", "Fragment animation: RIGHT TO LEFT 67PERCENT");
                    return AnimationUtils.loadAnimation(getActivity(), R.anim.slide_from_right_67percent);
                } else {
                    AppLog.info("Animation", "Fragment animation: RIGHT TO LEFT 807PERCENT");
                    return AnimationUtils.loadAnimation(getActivity(), R.anim.slide_from_right_80percent);
                }
            case RIGHT_TO_LEFT:
                AppLog.info("Animation", "Fragment animation: RIGHT TO LEFT");
                return AnimationUtils.loadAnimation(getActivity(), R.anim.slide_from_right);
            case BOTTOM_TO_TOP:
                AppLog.info("Animation", "Fragment animation: BOTTOM TO TOP");
                return AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_bottom);
            default:
                AppLog.info("Animation", "Fragment animation defaulted to: NONE");
                return AnimationUtils.loadAnimation(getActivity(), R.anim.none);
        }
    }

    public boolean closeLeftDrawer(Activity activity) {
        if (activity != null && activity instanceof CoffeeMainActivity) {
            CoffeeMainActivity lCoffeeMainActivity = (CoffeeMainActivity) activity;
            // Passes 600 to the activity; the right drawer is closed with no argument.
            lCoffeeMainActivity.closeLeftDrawer(600);
            return true;
        }
        return false;
    }

    public boolean closeRightDrawer(Activity activity) {
        if (activity != null && activity instanceof CoffeeMainActivity) {
            CoffeeMainActivity lCoffeeMainActivity = (CoffeeMainActivity) activity;
            lCoffeeMainActivity.closeRightDrawer();
            return true;
        }
        return false;
    }

    /**
     * Read only when an enter animation ends; null or empty means nothing is removed.
     */
    public void setPendingTag(String pendingTag) {
        this.pendingTag = pendingTag;
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {

        // Exit transitions return null, so only enter animations get the listener below, and with
        // it the drawer closing and the tag removal.
        if (!enter) {
            return null;
        }

        Animation lAnimation = createFragmentAnimation();
        lAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                AppLog.info("FragmentLifecycle", "Animation started for fragment - " + BaseFragment.this.getClass().getSimpleName());
                closeLeftDrawer(getActivity());
                closeRightDrawer(getActivity());
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                AppLog.info("FragmentLifecycle", "Animation ended for fragment - " + BaseFragment.this.getClass().getSimpleName());
                // de-register listener again.
                animation.setAnimationListener(null);
                // The tag and the activity are both read when the animation ends, so a tag set
                // while it runs still applies; if the fragment is detached by then, getActivity is
                // null and nothing is removed.
                removeFragmentByTag(getActivity(), pendingTag);
            }
        });
        return lAnimation;
    }

    public boolean removeFragmentByTag(Activity activity, String pTag) {
        // Returns false without removing unless the activity is a CoffeeMainActivity and the tag
        // is non-empty.
        if (activity != null && activity instanceof CoffeeMainActivity && pTag != null && !pTag.isEmpty()) {
            CoffeeMainActivity lCoffeeMainActivity = (CoffeeMainActivity) activity;
            lCoffeeMainActivity.removeFragmentByTag(pTag);
            return true;
        }
        return false;
    }

    /**
     * Used whenever the arguments carry no animation-type key, including when there are no
     * arguments at all.
     */
    protected abstract AnimationType getDefaultAnimationType();
}
