/*
 * Hosts one of two child screens in rightofCanvas_child_container. The Bluetooth setup screen
 * appears while CoffeeUtility reports setup as not done, and RightOffCanvasFragment appears
 * otherwise. Between onStart and onStop the fragment is registered in OccurrenceRegistry for the
 * canvas-open and canvas-closed keys, and each of them runs updateContent. Both show methods look
 * at the topmost child first and skip the replace when that child is already showing. Each child
 * instance is created the first time it is needed and reused on every later swap.
 */
package com.philips.cl.di.saecoavanti.views;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.philips.cl.di.saecoavanti.R;
import com.philips.cl.di.saecoavanti.dispatch.OccurrenceHandler;
import com.philips.cl.di.saecoavanti.dispatch.OccurrenceRegistry;
import com.philips.cl.di.saecoavanti.util.CoffeeUtility;

import java.util.List;

/**
 * Shows either BluetoothSetupFragment or RightOffCanvasFragment in rightofCanvas_child_container.
 * The choice depends on whether a machine has been paired each time the canvas opens or closes.
 */
public class RightOffCanvasHostFragment extends CommonBaseFragment implements OccurrenceHandler {
    /**
     * Both start null and are created lazily, so swapping back and forth reuses the same two
     * instances and never builds new ones.
     */
    private BluetoothSetupFragment bluetoothFragment;
    private RightOffCanvasFragment childFragment;



    /**
     * Returns early when the last child fragment is already a RightOffCanvasFragment. The
     * child instance is created once and then reused.
     */
    private void showChildFragment() {
        if (isChildShowing()) {
            return;
        }

        if (childFragment == null) {
            childFragment = new RightOffCanvasFragment();
        }
        final FragmentManager fragmentManager = getChildFragmentManager();
        final FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // replace removes whatever the container holds, so at most one of the two children is
        // attached at a time. commit schedules the transaction, and getFragments reflects the
        // change only after it has run.
        fragmentTransaction.replace(R.id.rightofCanvas_child_container, childFragment);
        fragmentTransaction.commit();
    }

    /**
     * Without a paired machine the Bluetooth setup screen is shown, otherwise the child fragment.
     */
    private void updateContent() {
        // This check is evaluated on every occurrence, so a setup finished while the canvas was
        // closed shows the child the next time the canvas opens.
        if (!(CoffeeUtility.isSetupDone(getActivity()))) {
            showBluetoothFragment();
        } else {
            showChildFragment();
        }
    }
    @Override
    public void onDestroy() {
        // These are the same two keys registered in onStart. The same pair is also unregistered in onStop.
        OccurrenceRegistry.getInstance().unregister("RIGHTOFFCANVAS_WILLOPEN", this);
        OccurrenceRegistry.getInstance().unregister("RIGHTOFFCANVAS_HASCLOSED", this);
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Nothing is put into the container here. The first child appears only when the first open
        // or close occurrence calls updateContent.
        View view = inflater.inflate(R.layout.rightofcanvas_container, container, false);
         return view;
    }

    @Override
    public void onStart() {
        // Both keys are registered before super.onStart(), mirroring the unregister calls that come
        // before the superclass call in onStop and onDestroy.
        OccurrenceRegistry.getInstance().register("RIGHTOFFCANVAS_WILLOPEN", this);
        OccurrenceRegistry.getInstance().register("RIGHTOFFCANVAS_HASCLOSED", this);
        super.onStart();
    }

    @Override
    protected void setupViews() {

    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {

    }
    @Override
    public void onStop() {
        OccurrenceRegistry.getInstance().unregister("RIGHTOFFCANVAS_WILLOPEN", this);
        OccurrenceRegistry.getInstance().unregister("RIGHTOFFCANVAS_HASCLOSED", this);
        super.onStop();
    }
    /**
     * Only the last entry of getFragments() counts, so an earlier BluetoothSetupFragment in the list
     * gives false. A null or empty list also gives false.
     */
    public boolean isBluetoothShowing() {
        final List<Fragment> activeFragments = getChildFragmentManager().getFragments();
        if ((activeFragments == null) || (activeFragments.size() < 1)) {
            return false;
        }
        final Fragment frag = activeFragments.get(activeFragments.size() - 1);
        return frag instanceof BluetoothSetupFragment;

    }
    /**
     * Works by the same rule as isBluetoothShowing, but checks for RightOffCanvasFragment.
     * showChildFragment uses it to avoid replacing a child that is already on top.
     */
    public boolean isChildShowing() {
        final List<Fragment> activeFragments = getChildFragmentManager().getFragments();
        if ((activeFragments == null) || (activeFragments.size() < 1)) {
            return false;
        }
        final Fragment frag = activeFragments.get(activeFragments.size() - 1);
        return frag instanceof RightOffCanvasFragment;
    }
    /**
     * Mirrors showChildFragment for the setup screen: it skips when that screen is already on top
     * and reuses the one lazily created instance.
     */
    public void showBluetoothFragment() {
        if (isBluetoothShowing()) {
            return;
        }
        if (bluetoothFragment == null) {
            bluetoothFragment = new BluetoothSetupFragment();
        }
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.rightofCanvas_child_container, bluetoothFragment);
        fragmentTransaction.commit();
    }

    @Override
    public void onOccurrence(String key) {
        // Both keys lead to the same refresh, and any other key is ignored. key must not be null,
        // since equals is called on it.
        if(key.equals("RIGHTOFFCANVAS_HASCLOSED")){
            updateContent();
        }else
        if(key.equals("RIGHTOFFCANVAS_WILLOPEN")){
            updateContent();
        }
    }
}
