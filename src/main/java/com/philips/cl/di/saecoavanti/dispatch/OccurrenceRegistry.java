package com.philips.cl.di.saecoavanti.dispatch;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 * The OccurrenceRegistry singleton class.
 *
 */
public class OccurrenceRegistry {

	/**
	 * Handlers by occurrence name
	 */
	private Map<String, List<OccurrenceHandler>> handlers;

	/**
	 * The unique instance of OccurrenceRegistry
	 */
	private static OccurrenceRegistry instance = null;

	/**
	 * The OccurrenceRegistry Constructor: it's private
	 */
	private OccurrenceRegistry() {
		handlers = new HashMap<String, List<OccurrenceHandler>>();
	}

	/**
	 * Getter for OccurrenceRegistry instance: it is synchronized to avoid problems during concurrency
	 * 
	 * @return OccurrenceRegistry static instance.
	 */
	public static OccurrenceRegistry getInstance() {
		// The lock covers only creation, so at most one instance is made. The handler map itself
		// is not synchronized.
		synchronized (OccurrenceRegistry.class) {
			if (instance == null) {
				instance = new OccurrenceRegistry();
			}
		}

		return instance;
	}

	/**
	 * Unregisters this handler
	 * 
	 * @param name
	 * @param handler
	 */
	public void unregister(String name, OccurrenceHandler handler) {
		if (handlers == null || handler == null) {
			return;
		}

		List<OccurrenceHandler> list = handlers.get(name);
		if (list != null) {
			list.remove(handler);
			// Putting the list back keeps an empty list under the name instead of removing the
			// key.
			handlers.put(name, list);
		}
	}

	/**
	 * Registers an handler for each of the occurrence names
	 * 
	 * @param names
	 * @param handler
	 */
	public void register(List<String> names, OccurrenceHandler handler) {
		if (handlers == null || handler == null) {
			return;
		}

		// A null names list throws NullPointerException.
		for (String name : names)
			register(name, handler);
	}

	/**
	 * Register an handler for a given event name, replacing any handler of the same class
	 * 
	 * @param name
	 * @param handler
	 */
	public void register(String name, OccurrenceHandler handler) {
		if (handlers == null || handler == null) {
			return;
		}

		// The cast assumes every stored list is an ArrayList, which holds while register is the
		// only method that stores new lists.
		ArrayList<OccurrenceHandler> handlerList = (ArrayList<OccurrenceHandler>) this.handlers.get(name);
		if (handlerList == null) {
			handlerList = new ArrayList<OccurrenceHandler>();
		}

		for (int i = 0; i < handlerList.size(); i++) {
			OccurrenceHandler h = handlerList.get(i);
			// Handlers match by exact runtime class, so a new instance of a class replaces the
			// earlier one under that name. Subclasses count as different classes.
			if (h.getClass() == handler.getClass()) {
				handlerList.remove(h);
			}
		}

		handlerList.add(handler);
		this.handlers.put(name, handlerList);
	}

	/**
	 * Dispatch an invocation to the registered handlers for the event name
	 * 
	 * @param name
	 */
	public void dispatch(String name) {
		if (handlers == null) {
			return;
		}

		List<OccurrenceHandler> handlerList = handlers.get(name);
		if (handlerList != null) {
			// Handlers run in registration order on the caller's thread, over a copy so a handler
			// may register or unregister while it runs.
			for (OccurrenceHandler handler : new ArrayList<OccurrenceHandler>(handlerList)) {
				if (handler != null) {
					handler.onOccurrence(name);
				}
			}
		}

	}

}
