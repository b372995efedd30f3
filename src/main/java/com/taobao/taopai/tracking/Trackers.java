/*
 * Static access to one shared Tracker, which TrackerFactory chooses once when this class
 * initializes. Each method passes its arguments on to the Tracker method of the same name, so
 * callers get the same swallowing of backend failures.
 */
package com.taobao.taopai.tracking;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.concurrent.Callable;

public class Trackers {
    /**
     * Chosen during class initialization. If DefaultTracker could not be built, every call below
     * is silently dropped by a NullTracker.
     */
    public static final Tracker TRACKER = TrackerFactory.create();

    public static void report(
    		@NonNull @ErrorCode String code,
    		@Nullable String errorId,
    		@Nullable Throwable throwable,
    		@NonNull String detail) {
        // Calls dispatchReport directly, so unlike reportLazy it neither logs locally nor replaces
        // a null detail.
        TRACKER.dispatchReport(code, errorId, throwable, detail);
    }

    public static void reportDetail(
    		@NonNull @ErrorCode String code,
    		@Nullable String errorId,
    		@NonNull String info) {
        TRACKER.reportDetail(code, errorId, info);
    }

    public static void reportLazy(
    		@NonNull @ErrorCode String code,
    		@Nullable String errorId,
    		@Nullable Throwable throwable,
    		@NonNull Callable<String> generator) {
    	TRACKER.reportLazy(code, errorId, throwable, generator);
    }

    public static void reportLazy(
    		@NonNull @ErrorCode String code,
    		@Nullable String errorId,
    		@NonNull Callable<String> generator) {
    	TRACKER.reportLazy(code, errorId, generator);
    }

    public static final void reportException(int viewerId, @NonNull Throwable throwable) {
        // Reports through sendException with a null code and message.
        TRACKER.reportException(viewerId, throwable);
    }

    public static void logFormatted(
    		@NonNull @ErrorCode String code,
    		@Nullable String errorId,
    		@NonNull String format,
    		Object... args) {
    	// The message is formatted with String.format, and a formatting failure is reported as
    	// ERROR_DETAIL_GEN.
    	TRACKER.logFormatted(code, errorId, format, args);
    }

    public static void reportWithThrowable(
    		@NonNull @ErrorCode String code,
    		@Nullable String errorId,
    		@Nullable Throwable throwable) {
    	TRACKER.reportWithThrowable(code, errorId, throwable);
    }

	public static void trackEvent(String page, String... property) {
		// property is read as key/value pairs, and an odd count sends nothing.
		TRACKER.trackEvent(page, property);
	}

}
