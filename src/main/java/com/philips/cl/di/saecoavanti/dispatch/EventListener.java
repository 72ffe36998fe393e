package com.philips.cl.di.saecoavanti.dispatch;

import com.philips.cl.di.saecoavanti.machine.progress.MachineEvent;

/**
 * 
 * The EventListener interface.
 *
 */
public interface EventListener {
	/**
	 * When occurs an event, this function is called to notify the
	 * interested observers.
	 * @param event
	 * @param sender
	 */
	public void onEvent(MachineEvent event, Object sender);
}
