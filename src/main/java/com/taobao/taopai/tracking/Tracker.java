/*
 * Base class for error and event reporting. Its public final entry points wrap protected hooks,
 * whose defaults are empty, in try/catch, so a failing backend never reaches the caller. Error
 * reports go through dispatchReport to sendErrorDetail, exceptions go through reportSafely to
 * sendException, and events go to sendEvent or sendDeviceEvent. An optional parent set by
 * setParent receives logEvent, beginStage and endStage before this tracker's own hook. Error
 * reports and trackEvent are not passed to the parent.
 */
package com.taobao.taopai.tracking;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.taobao.tixel.logging.Log;

import java.util.concurrent.Callable;

public abstract
class Tracker {
    private static final String TAG = "Tracker";

    public static final String ERROR_DETAIL_GEN = "ERROR_DETAIL_GEN";

	/**
     * Report error.
     *
     * @param type identify error type
     * @param errorCode custom error code
     * @param detail custom error detail
     */
    public final void dispatchReport(
            @ErrorCode @NonNull String type,
            @Nullable String errorCode,
            @Nullable Throwable throwable,
            @Nullable String detail) {
        // Catches Throwable, so even an Error thrown by a subclass's sendErrorDetail is dropped.
        try {
            sendErrorDetail(type, errorCode, throwable, detail);
        } catch (Throwable e) {
            // do nothing
        }
    }

    /**
     * 具体SDK打点完成发送
     *
     * @param type      type
     * @param errorCode error code
     * @param detail    detail info
     */
    protected void sendErrorDetail(@ErrorCode @NonNull String type, String errorCode, @Nullable Throwable throwable, @Nullable String detail) throws Throwable {

    }

    public final void logEvent(String eventId, String content) {
    	// The parent handles the event first, and its own logEvent already swallows its failures.
    	if (parent != null) {
    		parent.logEvent(eventId, content);
    	}

    	try {
    		sendDeviceEvent(eventId, content);
    	} catch (Throwable e) {
    		// ignore
    	}
    }

    protected void sendDeviceEvent(@NonNull String eventId, @NonNull String content) throws Throwable {

    }

    public final void reportWithThrowable(
    		@NonNull @ErrorCode String type,
    		@Nullable String errorCode,
    		@Nullable Throwable throwable) {
        dispatchReport(type, errorCode, throwable, null);
    }

	public final void reportException(int viewerId, @NonNull Throwable throwable) {
		// Goes to sendException with a null error code and a null message.
		reportSafely(viewerId, throwable, null, null);
	}

	public final void reportLazy(
			@NonNull @ErrorCode String type,
			@Nullable String errorId,
			@NonNull Callable<String> generator) {
		reportLazy(type, errorId, null, generator);
	}

	public final void reportThrowable(@NonNull Throwable throwable) {
    	// Uses viewerId 0 when no viewer is known.
    	reportSafely(0, throwable, null, null);
	}

	public final void reportDetail(
			@NonNull @ErrorCode String type,
			@Nullable String errorId,
			@Nullable String detail) {
		dispatchReport(type, errorId, null, detail);
	}

	public final void reportLazy(
			@NonNull @ErrorCode String type,
			@Nullable String errorId,
			@Nullable Throwable throwable,
			@NonNull Callable<String> generator) {
		String detail;

		// The detail string is built only here, so an expensive generator costs nothing until a
		// report is made.
		try {
			detail = generator.call();
		} catch (Throwable e) {
			// If the generator throws, the detail becomes ERROR_DETAIL_GEN, and the generator's
			// exception takes the place of any throwable the caller passed.
			detail = ERROR_DETAIL_GEN;
			throwable = e;
		}

		// A null detail becomes the empty string before it is logged and dispatched.
		if (detail == null) {
			detail = "";
		}

		// Logs locally before dispatching, so the message shows in the log even when the backend
		// is NullTracker.
		Log.e(TAG, detail, throwable);
		dispatchReport(type, errorId, throwable, detail);
	}

	public final void reportFormatted(
			@NonNull @ErrorCode String type,
			@Nullable String errorId,
			@Nullable Throwable throwable,
			@NonNull String format,
			Object... args) {
		String detail;

		try {
			// A bad pattern, such as "%d" given "x", throws. The detail then becomes
			// ERROR_DETAIL_GEN, and the formatting exception becomes the reported throwable.
			detail = String.format(format, args);
		} catch (Throwable e) {
			detail = ERROR_DETAIL_GEN;
			throwable = e;
		}

		if (detail == null) {
			detail = "";
		}

		Log.e(TAG, detail, throwable);
		dispatchReport(type, errorId, throwable, detail);
	}

	public final void reportSafely(
			int viewerId,
			@NonNull Throwable throwable,
			@Nullable String errorCode,
			@Nullable String message) {
		try {
			sendException(viewerId, throwable, errorCode, message);
		} catch (Throwable e) {
			// ignore
		}
	}

	public final void logFormatted(
			@NonNull @ErrorCode String type,
			@Nullable String errorId,
			@NonNull String format,
			Object... args) {
		// Same as reportFormatted with no throwable.
		reportFormatted(type, errorId, null, format, args);
	}

	public void setParent(@Nullable Tracker parent) {
		this.parent = parent;
	}

	/**
	 * Null means nothing is passed up to a parent.
	 */
	private Tracker parent;

	protected void sendException(int viewerId, @NonNull Throwable throwable, @Nullable String errorCode, @Nullable String message) throws Throwable {

	}

	public final void trackEvent(String page, String... property) {
		try {
			sendEvent(page, property);
		} catch (Throwable e) {
			// ignore
		}
	}

	protected void sendEvent(String page, String... property) throws Throwable {

	}

	public void reportLeak(Object leaker) {
		// Wraps the leaked object's toString in a RuntimeException and reports it through
		// reportThrowable, so it reaches sendException with viewerId 0.
		reportThrowable(new RuntimeException("LEAK: " + leaker));
	}

	protected void onBeginStage(String stageName) throws Throwable {
	}

	public final void beginStage(String stageName) {
		if (parent != null) {
			// The parent's stage begins first. endStage keeps the same order.
			parent.beginStage(stageName);
		}

		try {
			onBeginStage(stageName);
		} catch (Throwable e) {

		}
	}

	protected void onEndStage(String stageName) throws Throwable {
	}

	public final void endStage(String stageName) {
		if (parent != null) {
			parent.endStage(stageName);
		}

		try {
			onEndStage(stageName);
		} catch (Throwable e) {

		}
	}

	public final void sendMessage(@NonNull @ErrorCode String type) {
		// Sends only the type, with no error code, throwable or detail.
		dispatchReport(type, null, null, null);
	}

}
