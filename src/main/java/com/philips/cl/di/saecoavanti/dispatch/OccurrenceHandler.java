package com.philips.cl.di.saecoavanti.dispatch;

/**
 * 
 * Handler of occurrences.
 * 
 * This is called by the OccurrenceRegistry
 * when an occurrence it is registered for is dispatched.
 *
 */
public interface OccurrenceHandler {

	/**
	 * 
	 * @param name
	 */
	public void onOccurrence(String name);
}
