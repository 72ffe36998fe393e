package com.philips.cl.di.saecoavanti.listener;

import com.philips.cl.di.saecoavanti.dispatch.EventListener;

/**
 * A screen that follows the machine's events; it is handed to the EventDispatcher as an EventListener.
 */
public interface MachineEventListener extends EventListener {
}
