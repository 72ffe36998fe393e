/*
 * Base for fragments: every lifecycle override logs the callback with the concrete subclass name
 * under FragmentLifecycle, then defers to Fragment. The other members are thin helpers: string
 * events through the OccurrenceRegistry singleton, MachineEvent subscriptions through the
 * BrewingSessionState singleton, child fragments through the child manager, and header and menu
 * changes through the hosting CoffeeMainActivity. Subclasses must supply setupViews.
 */
package com.philips.cl.di.saecoavanti.views;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.philips.cl.di.saecoavanti.SaecoAvantiApplication;
import com.philips.cl.di.saecoavanti.appstate.BrewingSessionState;
import com.philips.cl.di.saecoavanti.dispatch.EventListener;
import com.philips.cl.di.saecoavanti.dispatch.OccurrenceHandler;
import com.philips.cl.di.saecoavanti.dispatch.OccurrenceRegistry;
import com.philips.cl.di.saecoavanti.machine.progress.MachineEvent;
import com.philips.cl.di.saecoavanti.util.AppLog;

import java.util.List;

/**
 * Logs lifecycle calls and wraps the occurrence registry and session event helpers shared by
 * fragments.
 */
public abstract class CommonBaseFragment extends Fragment {

    /**
     * Each subclass does its own header or view setup here; this class never calls it.
     */
    protected abstract void setupViews();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppLog.debug("FragmentLifecycle", "onCreate on " + getClass().getSimpleName());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        AppLog.debug("FragmentLifecycle", "onCreateView on " + getClass().getSimpleName());

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onResume() {
        AppLog.debug("FragmentLifecycle", "onResume on " + getClass().getSimpleName());
        super.onResume();
    }

    @Override
    public void onStart() {
        AppLog.debug("FragmentLifecycle", "onStart on " + getClass().getSimpleName());
        super.onStart();
    }

    @Override
    public void onStop() {
        AppLog.debug("FragmentLifecycle", "onStop on " + getClass().getSimpleName());
        super.onStop();
    }

    @Override
    public void onDestroy() {
        AppLog.debug("FragmentLifecycle", "onDestroy on " + getClass().getSimpleName());
        super.onDestroy();
    }

    @Override
    public void onPause() {
        AppLog.debug("FragmentLifecycle", "onPause on " + getClass().getSimpleName());
        super.onPause();
    }

    /**
     * Writes nothing to outState and skips super, so no state is saved for recreation from here.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {

    }


    @Override
    public void onDestroyView() {
        AppLog.debug("FragmentLifecycle", "onDestroyView on " + getClass().getSimpleName());
        super.onDestroyView();
    }

    /**
     * Does nothing when getActivity() returns null.
     */
    public void setActiveState(boolean active) {
        if (getActivity() == null) {
            return;
        }
        ((SaecoAvantiApplication) getActivity().getApplication())
                .getStatusFlags().setActive(active);
    }

    /**
     * Handlers are keyed by the string eventId, the same kind of key raiseEvent passes to
     * dispatch.
     */
    protected void registerEventListener(String eventId, OccurrenceHandler l) {
        OccurrenceRegistry.getInstance().register(eventId, l);
    }

    public void raiseEvent(String eventName) {
        // This info log is dropped in release builds, where AppLog passes only WARN and above.
        AppLog.info("SaecoInfoMessage", "BASE raiseEvent called for " + eventName);
        OccurrenceRegistry.getInstance().dispatch(eventName);
    }

    protected void subscribe(MachineEvent message, EventListener listener) {
        // Subscribing goes through subscribe and unsubscribing through unsubscribe on the
        // session state. Callers must keep each subscribe paired with an unsubscribe for the same
        // event and listener.
        BrewingSessionState.getInstance().subscribe(message, listener);
    }

    protected void unsubscribe(MachineEvent message, EventListener listener) {
        BrewingSessionState.getInstance().unsubscribe(message, listener);
    }

    /**
     * The list forms pass the whole list to the session state in one call, with the same pairing
     * rule as the single forms.
     */
    protected void subscribeAll(List<MachineEvent> messages, EventListener listener) {
        BrewingSessionState.getInstance().subscribeAll(messages, listener);
    }

    protected void unsubscribeAll(List<MachineEvent> messages, EventListener listener) {
        BrewingSessionState.getInstance().unsubscribeAll(messages, listener);
    }

    /**
     * Requires the host to be a CoffeeMainActivity, because getCoffeeActivity returns null
     * otherwise. The same holds for the drawer helpers below.
     */
    protected void setTitle(String title) {
        getCoffeeActivity().setHeaderTitle(title);
    }

    protected void addFragment(Fragment fragment, int frameId) {
        // The child manager ties the added fragment to this fragment's lifecycle, so it goes away
        // together with this one.
        androidx.fragment.app.FragmentManager fragmentManager = getChildFragmentManager();
        // Returns silently when there is no manager, so the fragment is not added.
        if (fragmentManager == null) {
            return;
        }
        androidx.fragment.app.FragmentTransaction transaction = fragmentManager.beginTransaction();
        // replace removes whatever sits in frameId, so repeated calls swap the child instead of
        // stacking several.
        transaction.replace(frameId, fragment);
        // Lets the swap go through even after state was saved, at the cost of losing it if the
        // activity is recreated.
        transaction.commitAllowingStateLoss();
    }


    /**
     * Opening and closing both only set the title and menu selection for type; no drawer is moved
     * by this class.
     */
    protected void openDrawerAt(final int type) {
        setScreenTitle(type);
    }

    protected void closeDrawerAt(final int type) {
        setScreenTitle(type);
    }

    /**
     * Shows the title in the activity header and checks the matching left menu entry.
     */
    protected void setScreenTitle(int titleId) {
        getCoffeeActivity().setHeaderTitle(titleId);
        getCoffeeActivity().selectMenuItem(titleId);
    }

    /**
     * The subtitle goes through setHeaderTitle, the same call setScreenTitle uses, but selects no
     * menu item.
     */
    protected void setSubtitle(int subtitleId) {
        getCoffeeActivity().setHeaderTitle(subtitleId);
    }

    public CoffeeMainActivity getCoffeeActivity() {
        androidx.fragment.app.FragmentActivity activity = getActivity();
        // A detached fragment also gets null here, since getActivity() returns null then.
        if (activity == null || !(activity instanceof CoffeeMainActivity)) {
            return null;
        }
        return (CoffeeMainActivity) activity;
    }

    /**
     * Consuming every touch keeps taps from reaching views underneath. A null view is ignored.
     */
    protected void disableTouchThrough(final View view) {
        if (view == null) {
            return;
        }
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
    }
}
