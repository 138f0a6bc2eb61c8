package com.pritevo.anycam;

import java.util.ArrayList;

/**
 * Tells the registered screens that the user chose to view an alarm.
 */
class AlarmListener {
	interface AlarmCallBack {
		void OnViewAlarm();
	}

	/**
	 * Not locked, so add, remove and ViewAlarm must not run on different threads at once.
	 */
	private static final ArrayList<AlarmCallBack> listeners = new ArrayList<AlarmCallBack>();

	/**
	 * Adding a listener twice has no effect, so each listener is told only once.
	 */
	static void addListener(AlarmCallBack listener) {
		if (!listeners.contains(listener))
			listeners.add(listener);
	}

	static void removeListener(AlarmCallBack listener) {
		listeners.remove(listener);
	}

	/**
	 * A listener may remove itself while it is told, so a copy of the list is walked.
	 */
	static void ViewAlarm() {
		for (AlarmCallBack listener : new ArrayList<AlarmCallBack>(listeners)) {
			listener.OnViewAlarm();
		}
	}
}
