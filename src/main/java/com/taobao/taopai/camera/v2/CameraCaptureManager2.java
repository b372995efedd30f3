/*
 * Runs the camera2 still-capture sequence of focus lock, optional auto-exposure precapture, still
 * shot and unlock, and reports auto-focus results to at most one waiting request.
 * setAutoFocusEnabled starts it by calling lockFocus or captureStillPicture. captureCallback then
 * advances mState on each progressed or completed result until a still capture is sent. That
 * capture's completion calls unlockFocus, which clears the triggers and restores the repeating
 * preview. The same callback watches AF state changes and posts dispatchPendingAutoFocus to
 * mHandler. previewRequestBuilder carries trigger values between these steps.
 */
package com.taobao.taopai.camera.v2;

import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCaptureSession.CaptureCallback;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.TotalCaptureResult;
import android.os.Build;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.Log;

import com.taobao.taopai.android.media.SharedImageReader;
import com.taobao.tixel.api.android.camera.CameraClient;
import com.taobao.tixel.api.android.camera.CameraClient.AutoFocusCallback;

@RequiresApi(Build.VERSION_CODES.LOLLIPOP)
public class CameraCaptureManager2
{
    private static final String TAG = "CameraCaptureManager2";

    /**
     * The current state of camera state for taking pictures.
     *
     * @see #captureCallback
     */
    private int mState;

    /**
     * PREVIEW moves to WAITING_LOCK in lockFocus, then either straight to PICTURE_TAKEN or through
     * WAITING_PRECAPTURE and WAITING_NON_PRECAPTURE first; unlockFocus returns to PREVIEW, and
     * with auto-focus disabled PREVIEW jumps to PICTURE_TAKEN.
     */
    private static final int STATE_PREVIEW = 0;

    private static final int STATE_WAITING_LOCK = 1;

    private static final int STATE_WAITING_PRECAPTURE = 2;

    private static final int STATE_WAITING_NON_PRECAPTURE = 3;

    private static final int STATE_PICTURE_TAKEN = 4;

    /**
     * Decides how a finished auto-focus pass is reported, given the session, request and result
     * along with the client callback to invoke.
     */
    public interface PendingAutoFocusCallback {
        void onAutoFocusComplete(CameraCaptureSession session, CaptureRequest request, CaptureResult result, CameraClient.AutoFocusCallback callback);
    }

    /**
     * Thread on which auto-focus completion is dispatched, so pendingAutoFocus is read and cleared
     * there rather than on the capture callback thread.
     */
    private Handler mHandler;
    /**
     * Handler for capture callbacks; null lets camera2 use the calling thread's looper.
     */
    private Handler callbackHandler;
    private CameraDevice cameraDevice;
    private SharedImageReader imageReader;
    private PendingAutoFocus pendingAutoFocus;

    /**
     * A {@link CameraCaptureSession.CaptureCallback} that tracks the auto-focus and auto-exposure state for still capture.
     */
    private CameraCaptureSession.CaptureCallback captureCallback = new CameraCaptureSession.CaptureCallback() {

        // Acts only when the AF state changes, so a run of results in one state, such as repeated
        // PASSIVE_FOCUSED frames, dispatches once; scanning states update lastAfState but dispatch
        // nothing.
        private void handleAfState(CameraCaptureSession session, CaptureRequest request, CaptureResult result) {
            final Integer afState = result.get(CaptureResult.CONTROL_AF_STATE);

            if (afState != null && afState.intValue() != lastAfState) {
                lastAfState = afState.intValue();

                if (afState == CaptureResult.CONTROL_AF_STATE_FOCUSED_LOCKED
                        || afState == CaptureResult.CONTROL_AF_STATE_PASSIVE_FOCUSED
                        || afState == CaptureResult.CONTROL_AF_STATE_NOT_FOCUSED_LOCKED
                        || afState == CaptureResult.CONTROL_AF_STATE_PASSIVE_UNFOCUSED) {
                    mHandler.post(()->dispatchPendingAutoFocus(session, request, result));
                }
            }
        }

        private void handleAeState(CaptureResult result) {
            // STATE_PICTURE_TAKEN has no case, so results arriving after the still capture is sent
            // change nothing until unlockFocus resets the state.
            switch (mState) {
                case STATE_PREVIEW: {
                    // We have nothing to do when the camera preview is working normally.
                    break;
                }
                // A null or INACTIVE AF state means focus will not lock, so the picture is taken
                // at once; while AF is still scanning, the next result is checked. Example:
                // FOCUSED_LOCKED with AE SEARCHING starts precapture, while FOCUSED_LOCKED with AE
                // CONVERGED or absent captures directly.
                case STATE_WAITING_LOCK: {
                    Integer afState = result.get(CaptureResult.CONTROL_AF_STATE);
                    if (afState != null && afState.intValue() != CaptureResult.CONTROL_AF_STATE_INACTIVE) {
                        if (CaptureResult.CONTROL_AF_STATE_FOCUSED_LOCKED == afState.intValue()
                                || CaptureResult.CONTROL_AF_STATE_NOT_FOCUSED_LOCKED == afState.intValue()) {
                            Integer aeState = result.get(CaptureResult.CONTROL_AE_STATE);
                            if (aeState == null || aeState.intValue() == CaptureResult.CONTROL_AE_STATE_CONVERGED) {
                                captureStillPicture();
                            } else {
                                runPrecaptureSequence();
                            }
                        }
                    } else {
                        captureStillPicture();
                    }
                    break;
                }
                // Waits for AE to acknowledge the trigger by entering PRECAPTURE or
                // FLASH_REQUIRED; a missing AE state counts the same.
                case STATE_WAITING_PRECAPTURE: {
                    Integer aeState = result.get(CaptureResult.CONTROL_AE_STATE);
                    if (aeState == null ||
                            aeState.intValue() == CaptureResult.CONTROL_AE_STATE_PRECAPTURE ||
                            aeState.intValue() == CaptureResult.CONTROL_AE_STATE_FLASH_REQUIRED) {
                        mState = STATE_WAITING_NON_PRECAPTURE;
                    }
                    break;
                }
                // Captures once AE has left PRECAPTURE, meaning the metering run is over.
                case STATE_WAITING_NON_PRECAPTURE: {
                    Integer aeState = result.get(CaptureResult.CONTROL_AE_STATE);
                    if (aeState == null || aeState.intValue() != CaptureResult.CONTROL_AE_STATE_PRECAPTURE) {
                        captureStillPicture();
                    }
                    break;
                }
            }
        }

        // Partial and total results feed the same handlers, so state can advance before a frame
        // completes.
        @Override
        public void onCaptureProgressed(@NonNull CameraCaptureSession session, @NonNull CaptureRequest request, @NonNull CaptureResult result) {
            handleAfState(session, request, result);
            handleAeState(result);
        }

        @Override
        public void onCaptureCompleted(
                @NonNull CameraCaptureSession session,
                @NonNull CaptureRequest request,
                @NonNull TotalCaptureResult result) {
            handleAfState(session, request, result);
            handleAeState(result);
        }

    };

    /**
     * Starts at -1, which matches no AF state constant, so the first reported AF state always
     * counts as a change.
     */
    private int lastAfState = -1;

    /**
     * A reference to the current {@link android.hardware.camera2.CameraCaptureSession} for
     * preview.
     */
    private CameraCaptureSession captureSession;

    /**
     * {@link CaptureRequest.Builder} for the camera preview, used for the focus and precapture triggers.
     */
    private CaptureRequest.Builder previewRequestBuilder;

    /**
     * {@link CaptureRequest.Builder} for the still picture capture
     */
    private CaptureRequest.Builder stillRequestBuilder;

    public CameraCaptureManager2(
            @NonNull CaptureRequest.Builder mPreviewRequestBuilder,
            @NonNull CaptureRequest.Builder mStillPictureBuilder,
            @NonNull CameraCaptureSession session,
            @NonNull Handler handler,
            @Nullable Handler captureCallbackHandler,
            @NonNull CameraDevice cameraDevice,
            @NonNull SharedImageReader imageReader) {
        previewRequestBuilder = mPreviewRequestBuilder;
        stillRequestBuilder = mStillPictureBuilder;
        captureSession = session;
        mHandler = handler;
        callbackHandler = captureCallbackHandler;
        this.cameraDevice = cameraDevice;
        this.imageReader = imageReader;
    }

    /**
     * Run the precapture sequence for capturing a still image. This method should be called when
     * we get a response in {@link #captureCallback} from {@link #lockFocus()}.
     */
    private void runPrecaptureSequence() {
        try {
            // This is how to tell the camera to trigger.
            previewRequestBuilder.set(
                    CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER,
                    CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER_START);
            // Tell #captureCallback to wait for the precapture sequence to be set.
            mState = STATE_WAITING_PRECAPTURE;
            // mState is set first because results for this request may reach captureCallback on
            // callbackHandler before capture returns; the START trigger stays in the builder until
            // unlockFocus sets IDLE.
            captureSession.capture(previewRequestBuilder.build(), captureCallback,
                    callbackHandler);
        } catch (CameraAccessException e) {
            Log.w(TAG, "", e);
        }
    }

    /**
     * Lock the focus as the first step for a still image capture.
     */
    private void lockFocus() {
        try {
            // This is how to tell the camera to lock focus.
            previewRequestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER,
                    CameraMetadata.CONTROL_AF_TRIGGER_START);
            // Tell #captureCallback to wait for the lock.
            mState = STATE_WAITING_LOCK;
            // AF_TRIGGER_START likewise remains in previewRequestBuilder until unlockFocus
            // replaces it with CANCEL and then IDLE.
            captureSession.capture(previewRequestBuilder.build(), captureCallback,
                    callbackHandler);
        } catch (CameraAccessException e) {
            Log.w(TAG, "", e);
        }
    }

    /**
     * Capture a still picture. This method should be called when we get a response in
     * {@link #captureCallback} from {@link #lockFocus()}.
     */
    private void captureStillPicture() {
        try {
            // Set first so further results from the lock or precapture requests cannot start a
            // second still capture.
            mState = STATE_PICTURE_TAKEN;

            final CameraDevice cameraDevice = this.cameraDevice;
            final SharedImageReader imageReader = this.imageReader;

            if (null == cameraDevice || null == imageReader) {
                return;
            }

            if (null == stillRequestBuilder) {
                return;
            }

            // Completion of the still request ends the sequence and resumes preview through
            // unlockFocus.
            CaptureCallback callback = new CaptureCallback() {
                @Override
                public void onCaptureCompleted(@NonNull CameraCaptureSession session, @NonNull CaptureRequest request, @NonNull TotalCaptureResult result) {
                    unlockFocus();
                }
            };

            // Pending preview and trigger requests are dropped before the still request is sent;
            // unlockFocus restarts the repeating preview.
            captureSession.abortCaptures();
            captureSession.capture(stillRequestBuilder.build(), callback, callbackHandler);
        } catch (CameraAccessException e) {
            Log.w(TAG, "", e);
        }
    }

    /**
     * Unlock the focus. This method should be called when still image capture sequence is
     * finished.
     */
    private void unlockFocus() {
        try {
            // Reset the auto-focus trigger
            previewRequestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER,
                    CameraMetadata.CONTROL_AF_TRIGGER_CANCEL);
            previewRequestBuilder.set(CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER,
                    CameraMetadata.CONTROL_AE_PRECAPTURE_TRIGGER_IDLE);

            captureSession.capture(previewRequestBuilder.build(), captureCallback, callbackHandler);
            mState = STATE_PREVIEW;
            // The trigger goes back to IDLE before the repeating request because a trigger left in
            // the builder would be resent with every preview frame; the single capture above is
            // what delivers CANCEL.
            previewRequestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER,
                    CameraMetadata.CONTROL_AF_TRIGGER_IDLE);
            captureSession.setRepeatingRequest(previewRequestBuilder.build(), captureCallback, callbackHandler);
        } catch (CameraAccessException e) {
            Log.w(TAG, "", e);
        } catch (IllegalStateException e) {
            Log.w(TAG, "", e);
        }
    }

    /**
     * Results from other requests passed to this callback also advance mState and the AF dispatch.
     */
    public CaptureCallback getCaptureCallback() {
        return this.captureCallback;
    }

    /**
     * Runs on mHandler; the request is cleared after notifying, so each one is reported at most
     * once.
     */
    private void dispatchPendingAutoFocus(CameraCaptureSession session, CaptureRequest request, CaptureResult result) {
        if (this.pendingAutoFocus != null) {
            this.pendingAutoFocus.notifyComplete(session, request, result);
            this.pendingAutoFocus = null;
        }
    }

    /**
     * Only one request waits at a time: the previous one is cancelled, telling its client focus
     * failed, before the new one is stored.
     */
    public void setPendingAutoFocus(final CameraClient client, final AutoFocusCallback autoFocusCallback, PendingAutoFocusCallback pendingAutoFocusCallback) {
        if (this.pendingAutoFocus != null) {
            this.pendingAutoFocus.cancel();
            this.pendingAutoFocus = null;
        }

        this.pendingAutoFocus = new PendingAutoFocus(client, autoFocusCallback, pendingAutoFocusCallback);
    }

    /**
     * Either branch ends in a still capture: enabled sets continuous-picture AF on the still
     * request and goes through lockFocus first, while disabled turns AF off and captures at once.
     * Nothing happens without a still builder.
     */
    public void setAutoFocusEnabled(boolean enabled) {
        final CaptureRequest.Builder requestBuilder = this.stillRequestBuilder;

        if (requestBuilder == null) {
            return;
        }

        if (enabled) {
            requestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
            lockFocus();
        } else {
            requestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_OFF);
            captureStillPicture();
        }
    }

    /**
     * Cancelling reports failure to the waiting request's callback.
     */
    public void release() {
        if (this.pendingAutoFocus != null) {
            pendingAutoFocus.cancel();
            pendingAutoFocus = null;
        }
    }

    /**
     * The cancelled flag silences a request after cancel has already reported failure.
     */
    private class PendingAutoFocus
    {
        private final CameraClient client;
        private final AutoFocusCallback autoFocusCallback;
        private final PendingAutoFocusCallback resultCallback;
        private boolean cancelled;

        PendingAutoFocus(CameraClient client, AutoFocusCallback autoFocusCallback, PendingAutoFocusCallback resultCallback) {
            this.client = client;
            this.autoFocusCallback = autoFocusCallback;
            this.resultCallback = resultCallback;
        }

        private void notifyComplete(CameraCaptureSession session, CaptureRequest request, CaptureResult result) {
            final PendingAutoFocusCallback resultCallback = this.resultCallback;

            // A cancelled request has already reported failure through cancel and must not report
            // again; with no result callback the outcome is dropped.
            if (cancelled || resultCallback == null) {
                return;
            }

            resultCallback.onAutoFocusComplete(session, request, result, autoFocusCallback);
        }

        public void cancel() {
            this.cancelled = true;

            if (this.autoFocusCallback != null) {
                this.autoFocusCallback.onAutoFocus(false, this.client);
            }
        }
    }
}
