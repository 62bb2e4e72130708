/*
 * Keeps listener lists keyed by int event id and calls them synchronously on the dispatching
 * thread. Every method locks the dispatcher, so registration and dispatch from different threads
 * never interleave.
 */
package com.quaretix.photoeditor.gallery.event;

import android.util.SparseArray;

import com.quaretix.photoeditor.gallery.event.EventCenter.EventListener;

import java.util.ArrayList;
import java.util.List;

public class EventDispatcher {
	private final SparseArray<List<EventListener>> listenersById = new SparseArray<List<EventListener>>();

	synchronized void addListener(int id, EventListener listener) {
		if (listener == null)
			return;

		List<EventListener> list = listenersById.get(id);
		if (list == null) {
			list = new ArrayList<EventListener>();
			listenersById.put(id, list);
		}
		// A second registration of the same listener for an id is ignored, so it fires once per
		// listed id in a dispatch.
		if (!list.contains(listener))
			list.add(listener);
	}

	synchronized void removeListener(int id, EventListener listener) {
		if (listener == null)
			return;

		List<EventListener> list = listenersById.get(id);
		if (list != null) {
			list.remove(listener);
		}
	}

	synchronized void dispatch(EventListener sender, int[] ids, Object[] args) {
		if (ids == null) return;
		for (int i = 0; i < ids.length; i++) {
			List<EventListener> list = listenersById.get(ids[i]);
			if (list != null) {
				// Iterating a copy lets onEvent add or remove listeners without a
				// ConcurrentModificationException, because the lock is reentrant; such changes
				// affect later lookups only.
				List<EventListener> copy = new ArrayList<EventListener>(list);
				for (EventListener l : copy) {
					// When args is given it needs at least ids.length entries; e.g. ids {1,2} with
					// args {a} throws at i = 1.
					l.onEvent(ids[i], args != null ? args[i] : null, sender == l);
				}
			}
		}
	}

	synchronized void dispatch(EventListener sender, int... ids) {
		dispatch(sender, ids, null);
	}
}
