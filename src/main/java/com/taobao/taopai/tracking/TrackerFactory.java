/*
 * Builds a DefaultTracker, and falls back to NullTracker if construction throws anything.
 */
package com.taobao.taopai.tracking;

public class TrackerFactory {
    public static Tracker create() {
		try {
			return new DefaultTracker();
		} catch (Throwable e) {
			return new NullTracker();
		}
	}

}
