/*
 * Runs a still-photo sequence on a camera2 session as a chain of steps: takePicture locks focus,
 * then starts the auto-exposure precapture, then submits a still request, then cancels the focus
 * trigger. Each step is the callback of its own single request and marks itself started when that
 * request begins. The manager is also a capture callback, and it hands each completed result to
 * the current step, or forces that step on once its one-second deadline passes. A step that fails
 * to submit falls through to the next one. Autofocus and scene changes seen in results are posted
 * to mHandler for dispatch.
 */
package com.taobao.taopai.camera.v2r1;

import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCaptureSession.CaptureCallback;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureFailure;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.support.annotation.RequiresApi;

import com.taobao.taopai.camera.Camera2Support;
import com.taobao.taopai.tracking.Tracker;
import com.taobao.tixel.api.android.camera.CameraClient;
import com.taobao.tixel.function.BiConsumer;
import com.taobao.tixel.logging.Log;

import java.util.concurrent.Callable;

/**
 * 采用state machine管理camera相关的capture调用
 */
@RequiresApi(Build.VERSION_CODES.LOLLIPOP)
public class CameraCaptureManager2 extends CaptureCallback
{

    private static final String TAG = "CameraCaptureManager2";

    /**
     * Time a focus or exposure step may take after submission before onCaptureCompleted forces the
     * sequence on.
     */
    private static final long STEP_DEADLINE_MS = 1000;

    /**
     * Shared builder for the trigger requests; runStep sets a trigger key on it and puts that key
     * back to idle after each build.
     */
    private CaptureRequest.Builder requestBuilder;
    /**
     * Makes a fresh builder for each still capture, so the still request does not come from
     * requestBuilder.
     */
    private Callable<CaptureRequest.Builder> builderFactory;// 工厂
    private CameraCaptureSession session;
    /**
     * Handler that dispatchCallbacks runs on; the handler field below is the one session.capture
     * delivers step callbacks on.
     */
    private Handler mHandler;
    private Handler handler;
    private final Tracker tracker;
    /**
     * The step whose results onCaptureCompleted routes; each submission replaces it, and
     * unlockFocus sets it to null, which ends the routing.
     */
    private Step currentStep;
    private BiConsumer<CaptureRequest, CaptureResult> resultCallback;

    public CameraCaptureManager2(CaptureRequest.Builder requestBuilder, Callable<CaptureRequest.Builder> builderFactory,
                                 CameraCaptureSession session, Handler mHandler, Handler handler, Tracker tracker)
    {
        this.requestBuilder = requestBuilder;
        this.builderFactory = builderFactory;
        this.session = session;
        this.mHandler = mHandler;
        this.handler = handler;
        this.tracker = tracker;
    }

    /**
     * Starts an AE precapture step only when the builder is in an auto-exposure mode; otherwise,
     * or if the submission throws, it goes straight to the still capture.
     */
    private void triggerAutoExposure()
    {
        if(Camera2Support.isAutoExposureMode(requestBuilder))
        {
            try {
                runStep(new AutoExposureStep(), CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER, CameraMetadata.CONTROL_AE_PRECAPTURE_TRIGGER_START, CameraMetadata.CONTROL_AE_PRECAPTURE_TRIGGER_IDLE);
            } catch (Exception ex) {
                tracker.reportThrowable(ex);
                captureStill();
            }
        }
        else
        {
            captureStill();
        }
    }

    /**
     * -1 matches no AF state, so the first result always counts as an AF change.
     */
    private int lastAfState = -1;
    private static final int FLAG_SCENE_CHANGE = 1;
    private static final int FLAG_AF_CHANGE = 2;

    // 处理camera回调
    private void processCaptureResult(CameraCaptureSession session, CaptureRequest request, CaptureResult partialResult)
    {
        // flags gets FLAG_AF_CHANGE when the AF state differs from the last one seen and
        // FLAG_SCENE_CHANGE when a scene change is reported; e.g. a first result with
        // PASSIVE_FOCUSED and a scene change gives 2 | 1 = 3.
        int flags = 0, afState = Camera2Support.getResultInt(partialResult, CaptureResult.CONTROL_AF_STATE, CaptureResult.CONTROL_AF_STATE_INACTIVE);
        if (afState != lastAfState)
        {
            lastAfState = afState;
            flags |= FLAG_AF_CHANGE;
        }
        // The scene-change key exists only from API 28, so on older devices only AF changes are
        // dispatched.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
        {
            if (CaptureResult.CONTROL_AF_SCENE_CHANGE_DETECTED == Camera2Support.getResultInt(partialResult, CaptureResult.CONTROL_AF_SCENE_CHANGE, CaptureResult.CONTROL_AF_SCENE_CHANGE_NOT_DETECTED))
            {
                flags |= FLAG_SCENE_CHANGE;
            }
        }

        if(flags != 0)
        {
            final int flags2 = flags;
            final int afState2 = afState;
            // Dispatch moves to mHandler, with the values copied into final locals that the lambda
            // can capture.
            mHandler.post(() -> {
                dispatchCallbacks(flags2, afState2, session, request, partialResult);
            });
            lastAfState = afState;
        }
    }

    /**
     * Sets key to value, submits one request with step as its callback, makes step current and
     * gives it a deadline one second ahead. The finally block puts key back to reset even if
     * capture throws, so later builds from the shared builder don't carry the trigger again. A
     * null step leaves no step to follow.
     */
    private void runStep(Step step, CaptureRequest.Key<Integer> key, int value, int reset) throws Exception
    {
        Log.i(TAG, "capture step: " + step);
        try
        {
            requestBuilder.set(key, value);
            session.capture(requestBuilder.build(), step, handler);
            currentStep = step;
            if(null != step)
            {
                step.setDeadline(SystemClock.uptimeMillis() + STEP_DEADLINE_MS);
            }
        }
        finally
        {
            requestBuilder.set(key, reset);
        }
    }

    /**
     * Sends the AF start trigger when the builder is in an auto-focus mode; without auto focus, or
     * if the submission throws, it moves on to exposure.
     */
    private void lockFocus()
    {
        if(Camera2Support.isAutoFocusMode(requestBuilder))
        {
            try {
                runStep(new LockFocusStep(), CaptureRequest.CONTROL_AF_TRIGGER, CameraMetadata.CONTROL_AF_TRIGGER_START, CameraMetadata.CONTROL_AF_TRIGGER_IDLE);
            }
            catch (Exception ex) {
                tracker.reportThrowable(ex);
                triggerAutoExposure();
            }
        }
        else
        {
            triggerAutoExposure();
        }
    }

    /**
     * Submits a still request from a fresh builder, with a StillCaptureStep as its callback; if
     * building or submitting throws, focus is unlocked so the sequence still ends.
     */
    private void captureStill()
    {
        try
        {
            CaptureRequest.Builder builder = builderFactory.call();
            StillCaptureStep step = new StillCaptureStep();
            session.capture(builder.build(), step, handler);
            currentStep = step;
        }
        catch(Exception ex)
        {
            tracker.reportThrowable(ex);
            unlockFocus();
        }
    }

    /**
     * Sends the AF cancel trigger with no step, which clears currentStep and ends the sequence; a
     * failure here is only reported.
     */
    private void unlockFocus()
    {
        try
        {
            runStep(null, CaptureRequest.CONTROL_AF_TRIGGER, CameraMetadata.CONTROL_AF_TRIGGER_CANCEL, CameraMetadata.CONTROL_AF_TRIGGER_IDLE);
        }
        catch (Exception ex)
        {
            tracker.reportThrowable(ex);
        }
    }

    /**
     * The manager itself is the callback whose completed results drive the steps and the AF and
     * scene dispatch.
     */
    public CameraCaptureSession.CaptureCallback getCaptureCallback()
    {
        return this;
    }

    /**
     * Runs on mHandler. When the AF state has just changed to one of four settled states (focused
     * or not, locked or passive), the pending autofocus request completes once and is then
     * dropped. A scene change goes to the result callback if one is set.
     */
    final void dispatchCallbacks(int flags, int afState, CameraCaptureSession session, CaptureRequest request, CaptureResult partialResult)
    {
        if(0 != (flags & FLAG_AF_CHANGE))
        {
            switch (afState)
            {
                case CaptureRequest.CONTROL_AF_STATE_FOCUSED_LOCKED:
                case CaptureRequest.CONTROL_AF_STATE_PASSIVE_FOCUSED:
                case CaptureRequest.CONTROL_AF_STATE_PASSIVE_UNFOCUSED:
                case CaptureRequest.CONTROL_AF_STATE_NOT_FOCUSED_LOCKED:
                    if(null != pendingAutoFocus)
                    {
                        pendingAutoFocus.complete(session, request, partialResult);
                        pendingAutoFocus = null;
                    }
                    break;
            }
        }

        if(0 != (flags & FLAG_SCENE_CHANGE))
        {
            if(null != resultCallback)
            {
                resultCallback.accept(request, partialResult);
            }
        }
    }

    /**
     * Receives the settled result together with the caller's AutoFocusCallback, so the implementer
     * decides how to report the outcome.
     */
    public interface PendingAutoFocusCallback
    {
        void onAutoFocusComplete(CameraCaptureSession session, CaptureRequest request, CaptureResult partialResult, CameraClient.AutoFocusCallback afcb);
    }

    /**
     * One outstanding autofocus request: it either completes through dispatchCallbacks or is
     * cancelled, and a cancelled one ignores a later completion.
     */
    private class PendingAutoFocus
    {
        private final CameraClient client;
        private final CameraClient.AutoFocusCallback autoFocusCallback;
        private final PendingAutoFocusCallback completionCallback;
        private boolean cancelled;

        PendingAutoFocus(CameraClient client, CameraClient.AutoFocusCallback callback, PendingAutoFocusCallback processor)
        {
            this.client = client;
            this.autoFocusCallback = callback;
            this.completionCallback = processor;
        }

        private void complete(CameraCaptureSession session, CaptureRequest request, CaptureResult partialResult)
        {
            if(cancelled || null == this.completionCallback)
            {
                return;
            }
            completionCallback.onAutoFocusComplete(session, request, partialResult, autoFocusCallback);
        }

        /**
         * Cancelling reports failure (false) to the caller's callback, so a replaced or released
         * request still gets an answer.
         */
        public void cancel()
        {
            cancelled = true;
            if(null != autoFocusCallback)
            {
                autoFocusCallback.onAutoFocus(false, client);
            }
        }
    }

    private PendingAutoFocus pendingAutoFocus;

    /**
     * Only one request is kept: a new call cancels the previous one first, so that one's callback
     * receives false before the new request is stored.
     */
    public void setPendingAutoFocus(CameraClient client, CameraClient.AutoFocusCallback autoFocusCallback, PendingAutoFocusCallback completionCallback)
    {
        if(null != pendingAutoFocus)
        {
            // 先前的autofocus作废
            pendingAutoFocus.cancel();
            pendingAutoFocus = null;
        }
        pendingAutoFocus = new PendingAutoFocus(client, autoFocusCallback, completionCallback);
    }

    public void setResultCallback(BiConsumer<CaptureRequest, CaptureResult> callback)
    {
        resultCallback = callback;
    }

    /**
     * Each completed result first goes through AF and scene tracking. The current step is then
     * read once into a local, because steps replace it. It is forced on if its deadline has
     * passed, or else given the result if its own request has started, so a step only judges
     * results that arrive after that start.
     */
    @Override
    public void onCaptureCompleted(CameraCaptureSession session, CaptureRequest request, TotalCaptureResult result)
    {
        processCaptureResult(session, request, result);

        // 处理不同的回调
        Step step = currentStep;
        if (null != step)
        {
            // 超时处理
            if (SystemClock.uptimeMillis() >= step.getDeadline())
            {
                Log.e(TAG, "capture step deadline reached: " + step);
                step.onDeadlineExceeded();
            }
            else if(step.isStarted())
            {
                step.onResult(request, result);
            }
        }
    }

    /**
     * Base step: the callback for its own single request, recording when that request starts;
     * subclasses override onResult and onDeadlineExceeded to decide when to move on.
     */
    private class Step extends CaptureCallback
    {

        private boolean mStarted;
        private long deadline;

        void onDeadlineExceeded()
        {
        }

        public long getDeadline()
        {
            return deadline;
        }

        public void setDeadline(long deadline)
        {
            this.deadline = deadline;
        }

        void onResult(CaptureRequest request, CaptureResult result)
        {
        }

        /**
         * Active means started and still current, so callbacks from a step that has already been
         * replaced do nothing.
         */
        boolean isActive()
        {
            return mStarted && this == currentStep;
        }

        boolean isStarted()
        {
            return mStarted;
        }

        public void onCaptureStarted(CameraCaptureSession session, CaptureRequest request, long timestamp, long frameNumber)
        {
            mStarted = true;
        }
    }

    /**
     * Waits for exposure to settle: CONVERGED or FLASH_REQUIRED in a result, a failed precapture
     * request while active, or the deadline each lead to the still capture.
     */
    private class AutoExposureStep extends Step
    {
        private void advanceToStill()
        {
            captureStill();
        }

        @Override
        void onDeadlineExceeded()
        {
            advanceToStill();
        }

        @Override
        void onResult(CaptureRequest request, CaptureResult result)
        {
            int aeState = Camera2Support.getResultInt(result, CaptureResult.CONTROL_AE_STATE, CaptureResult.CONTROL_AE_STATE_INACTIVE);
            int aeMode = Camera2Support.getResultInt(result, CaptureResult.CONTROL_AE_MODE, CaptureResult.CONTROL_AE_MODE_OFF);

            Log.infoFormat(TAG, "AE step: aeState=%d aeMode=%d", aeState, aeMode);

            switch (aeState){
                case CaptureRequest.CONTROL_AE_STATE_CONVERGED:
                case CaptureRequest.CONTROL_AE_STATE_FLASH_REQUIRED:
                    advanceToStill();
            }
        }

        @Override
        public void onCaptureFailed(CameraCaptureSession session, CaptureRequest request, CaptureFailure failure)
        {
            if (isActive())
            {
                advanceToStill();
            }
        }
    }

    /**
     * Waits for AF to lock, whether focused or not, or for the deadline, and then moves on to
     * exposure.
     */
    private class LockFocusStep extends Step
    {
        private void advanceToAutoExposure()
        {
            triggerAutoExposure();
        }

        @Override
        void onDeadlineExceeded()
        {
            advanceToAutoExposure();
        }

        @Override
        void onResult(CaptureRequest request, CaptureResult result)
        {
            int afState = Camera2Support.getResultInt(result, CaptureResult.CONTROL_AF_STATE, CaptureResult.CONTROL_AF_STATE_INACTIVE);
            switch (afState)
            {
                case CaptureResult.CONTROL_AF_STATE_FOCUSED_LOCKED:
                case CaptureResult.CONTROL_AF_STATE_NOT_FOCUSED_LOCKED:
                    advanceToAutoExposure();
                    break;
            }
        }
    }

    /**
     * Progresses only through its own request's callbacks: whether the still capture completes or
     * fails, focus is unlocked if this step is still current.
     */
    private class StillCaptureStep extends Step
    {
        private void unlockIfActive()
        {
            if (isActive())
            {
                unlockFocus();
            }
        }

        @Override
        public void onCaptureCompleted(CameraCaptureSession session, CaptureRequest request, TotalCaptureResult result)
        {
            unlockIfActive();
        }

        @Override
        public void onCaptureFailed(CameraCaptureSession session, CaptureRequest request, CaptureFailure failure)
        {
            unlockIfActive();
        }
    }

    /**
     * Cancels any outstanding autofocus request so its callback hears false; a running capture
     * sequence is not stopped here.
     */
    public void release()
    {
        if(pendingAutoFocus != null)
        {
            pendingAutoFocus.cancel();
            pendingAutoFocus = null;
        }
    }

    /**
     * Entry point of the still sequence: focus lock, exposure precapture, still capture, focus
     * unlock.
     */
    public void takePicture()
    {
        lockFocus();
    }

}
