package com.philips.cl.di.saecoavanti.dispatch;

import android.annotation.SuppressLint;

import com.philips.cl.di.saecoavanti.machine.progress.MachineEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 * EventDispatcher keeps listeners per machine event
 * and notifies them
 *
 */
public class EventDispatcher {
	/**
	 * The listeners map
	 */
	private Map<MachineEvent, List<EventListener>> listeners;

	/**
	 * Constructor
	 */
	@SuppressLint("UseSparseArrays")
	public EventDispatcher() {
		listeners = new HashMap<MachineEvent, List<EventListener>>();
		// Every enum value starts with an empty list, so a lookup by a real event never returns
		// null.
		for (MachineEvent event : MachineEvent.values()) {
			listeners.put(event, new ArrayList<EventListener>());
		}
	}

	/**
	 * Add a new listener, replacing any listener of the same class
	 * 
	 * @param event
	 * @param listener
	 */
	public void addListener(MachineEvent event, EventListener listener) {
		if (event == null || listener == null) {
			return;
		}
		ArrayList<EventListener> list = (ArrayList<EventListener>) listeners.get(event);
		if (list == null) {
			list = new ArrayList<EventListener>();
		}
		for (int i = 0; i < list.size(); i++) {
			EventListener l = list.get(i);
			// Listeners of exactly the same class replace each other for one event, which keeps
			// one listener per class per event.
			if (l.getClass() == listener.getClass()) {
				list.remove(l);
			}
		}
		list.add(listener);
		listeners.put(event, list);
	}

	/**
	 * Remove the listener from the list
	 * 
	 * @param event
	 * @param listener
	 */
	public void removeListener(MachineEvent event, EventListener listener) {
		if (event == null) {
			return;
		}
		List<EventListener> list = listeners.get(event);
		if (list != null) {
			list.remove(listener);
		}
		// This put runs even when no list was found, and in that case it stores null under the
		// event.
		listeners.put(event, list);
		return;
	}

	/**
	 * Notify the event to the listeners
	 * @param event
	 * @param sender
	 */
	public void notifyListeners(MachineEvent event, Object sender) {
		if (listeners == null) {
			return;
		}
		List<EventListener> list = listeners.get(event);
		if (list != null) {
			// Listeners are called in list order on the calling thread. An exception from one
			// listener stops the others from being called.
			for (int i = 0; i < list.size(); i++) {
				EventListener l = list.get(i);
				l.onEvent(event, sender);
			}
		}
	}
}
