/*
 * Holds one shared dispatcher behind a lazily created singleton. Listeners register per event id,
 * and the two notify methods publish id 1 or id 2 with the caller's own listener as sender, so
 * that listener receives self set to true.
 */
package com.quaretix.photoeditor.gallery.event;

public class EventCenter {
	private static EventCenter instance;

	private final EventDispatcher dispatcher = new EventDispatcher();
	private final EventLock lock = new EventLock();

	private EventCenter() {

	}

	public static EventCenter getInstance() {
		if (instance == null) {
			synchronized (EventCenter.class) {
				if (instance == null) {
					instance = new EventCenter();
				}
			}
		}
		return instance;
	}

	public interface EventListener {
		void onEvent(int id, Object data, boolean self);
	}

	public void addListener(int id, EventListener listener) {
		dispatcher.addListener(id, listener);
	}

	public void removeListener(int id, EventListener listener) {
		dispatcher.removeListener(id, listener);
	}

	public synchronized void notifyPhotosDeleted(EventListener listener) {
		// An int array matches the varargs dispatch overload, which passes null args, so every
		// listener gets null data.
		dispatcher.dispatch(listener, new int[]{1});
	}

	public synchronized void notifyFavoritesChanged(EventListener listener) {
		dispatcher.dispatch(listener, new int[]{2});
	}
}
