/*
 * Keeps one shared set of FinishListener objects, created lazily by the synchronized getInstance.
 * notifyListeners calls onFinished on each registered listener. The HashSet ignores a second add
 * of an equal listener and gives no call order.
 */
package com.philips.cl.di.saecoavanti.util;

import java.util.HashSet;
import java.util.Set;

public class ListenerHub {

	private Set<FinishListener> listeners;
	private static ListenerHub instance;

	private ListenerHub() {
		listeners = new HashSet<>();
	}

	public static synchronized ListenerHub getInstance() {

		if (null == instance)
			instance = new ListenerHub();

		return instance;
	}

	public void addListener(FinishListener listener) {
		listeners.add(listener);
	}

	public void notifyListeners() {
		for (FinishListener finishListener: listeners) {
			finishListener.onFinished();
		}
	}

	public void removeListener(FinishListener listener) {
		listeners.remove(listener);
	}
}
