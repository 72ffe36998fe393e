package com.philips.cl.di.saecoavanti.util;

/**
 * An interface to notify when something is finished.
 */
public interface FinishListener {

    /**
     * Called when finished.
     */
    void onFinished();

}
