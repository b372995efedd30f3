/*
 * Renders one frame at a time by feeding a camera-style device texture into a Stage scene and then
 * to a bound render output, an optional texture output link, or both. Work is driven by a small
 * state machine held in layoutState: requestLayout posts beginLayout, doLayoutTask either renders
 * or parks in the wait state, and scheduleLayout, triggered by the Stage's onReady or an
 * extension's refresh, resumes it. Extensions reach the compositor only through ExtensionHostImpl
 * and get onCreate/onStart/onStop/onDestroy at the matching points. GL resources are created in
 * doInitialize and torn down in release2, both of which must run on the command queue thread with
 * an EGL context current.
 */
package com.taobao.taopai.stage;

import android.content.Context;
import android.opengl.EGL14;
import android.opengl.GLES20;
import android.support.annotation.Nullable;

import com.taobao.taopai.business.project.Project;
import com.taobao.taopai.business.session.Composition0;
import com.taobao.taopai.engine.EngineModule;
import com.taobao.taopai.jni.MessageQueue;
import com.taobao.taopai.media.android.DefaultBitmapLoader;
import com.taobao.taopai.media.android.PhenixBitmapLoader;
import com.taobao.taopai.mediafw.AlgorithmOutputLink;
import com.taobao.taopai.mediafw.RenderStateOutputLink;
import com.taobao.taopai.mediafw.TextureOutputLink;
import com.taobao.taopai.opengl.DefaultCommandQueue;
import com.taobao.taopai.opengl.Draw2DContext;
import com.taobao.taopai.opengl.DrawPass;
import com.taobao.taopai.opengl.FramebufferCache;
import com.taobao.taopai.opengl.GlUtil;
import com.taobao.taopai.opengl.Matrix4;
import com.taobao.taopai.opengl.RenderOutput;
import com.taobao.taopai.opengl.Texture;
import com.taobao.taopai.ref.AtomicRefCounted;
import com.taobao.taopai.ref.PassRef;
import com.taobao.taopai.tracking.Tracker;
import com.taobao.taopai.tracking.TrackerFactory;
import com.taobao.taopai.util.ThreadCompat;
import com.taobao.tixel.api.media.android.BitmapLoader;
import com.taobao.tixel.api.stage.Extension;
import com.taobao.tixel.logging.Log;

import java.nio.ByteBuffer;
import java.util.ArrayList;

/**
 * Acts as both the compositor and the Stage callback, so the Stage's readiness notifications feed
 * straight into the layout state machine.
 */
public final class BasicCompositorImpl extends AbstractCompositor implements Stage.Callback {
    private static final String TAG = "LegacyCompositor";

    static {
        // Runs once when the class loads, before any Stage or MessageQueue is constructed.
        EngineModule.initialize();
    }

    /**
     * Per-frame scratch state reused across frames; depth counts the render passes still to come,
     * and each pass's output texture replaces currentTexture as the input of the next pass.
     */
    private static class FrameContext {
        long timestamp;
        float textureMatrix[];
        /**
         * Owned reference to the texture the next pass reads; starts as the device texture and is
         * swapped for the offscreen result after the first of two passes.
         */
        AtomicRefCounted<Texture> currentTexture;
        /**
         * Non-null only between prepareTarget and publish of a non-final pass.
         */
        AtomicRefCounted<Texture> offscreenTexture;

        @Nullable
        RenderOutput output;
        DefaultCommandQueue commandQueue;

        int width;
        int height;
        /**
         * Number of passes still to come before the final one; a value of 0 means the next
         * prepareTarget targets the real output.
         */
        int depth;

        private void releaseCurrentTexture() {
            if (null != currentTexture) {
                currentTexture.release();
                currentTexture = null;
            }
        }

        /**
         * Picks the target for the next pass: while passes remain it allocates a surface-sized
         * RGBA texture, otherwise it starts rendering to the bound output. Either way depth drops
         * by one, so with depth 1 the first call goes offscreen and the second goes to the output.
         */
        void prepareTarget() {
            if (depth > 0) {
                offscreenTexture = new AtomicRefCounted<Texture>(
                        GlUtil.createEmptyTexture(width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE),
                        Texture.RECYCLER
                );
            } else {
                // Rebinds the default framebuffer and clears it to transparent black so the final
                // pass starts from an empty back buffer.
                commandQueue.beginRender(output);

                // restore to normal
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
                // clear the back buffer
                GLES20.glClearColor(0.f, 0.f, 0.f, 0.f);
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            }
            depth--;
        }

        /**
         * Completes a pass: an offscreen result becomes the new current texture, with a null
         * matrix, and releases the previous one; a final pass stamps the output with the frame
         * timestamp and ends rendering.
         */
        void publish() {
            if (null != offscreenTexture) {
                setTexture(offscreenTexture, null);
                offscreenTexture = null;
            } else if (null != output) {
                output.setTimestamp(timestamp);
                commandQueue.endRender(output);
            }
        }

        /**
         * Takes over the caller's reference, so callers must not release it themselves; the
         * previously held texture is released first.
         */
        public void setTexture(@PassRef AtomicRefCounted<Texture> texture, float[] matrix) {
            releaseCurrentTexture();
            currentTexture = texture;
            textureMatrix = matrix;
        }

        /**
         * Drops the last held texture reference at the end of a frame so that neither the device
         * texture nor the offscreen texture outlives it.
         */
        public void finish() {
            releaseCurrentTexture();
        }

        public void initialize(int depth) {
            this.depth = depth;
        }

        /**
         * True when no non-final pass remains before the next prepareTarget.
         */
        public boolean isLast() {
            if (0 == depth) {
                return true;
            } else {
                return false;
            }
        }

        public int getTextureTarget() {
            return currentTexture.get().target;
        }

        public int getTextureId() {
            return currentTexture.get().id;
        }

        /**
         * Gives the offscreen texture's target while an offscreen pass is in flight, otherwise
         * GL_FRAMEBUFFER for the default framebuffer.
         */
        public int getFramebufferTarget() {
            if (null != offscreenTexture) {
                return offscreenTexture.get().target;
            } else {
                return GLES20.GL_FRAMEBUFFER;
            }
        }

        /**
         * Returns 0 when rendering to the output, which Stage.render receives as its target in the
         * single-pass case.
         */
        public int getOffscreenTextureId() {
            if (null != offscreenTexture) {
                return offscreenTexture.get().id;
            } else {
                return 0;
            }
        }
    }

    /**
     * Null whenever GL resources are not set up; tryInitialize and release2 both key off this
     * field.
     */
    private Stage stage;

    /**
     * Host object handed to every extension; several methods are deliberate no-ops here, and some
     * require the command queue thread.
     */
    private class ExtensionHostImpl extends ExtensionHost {
        @Override
        public Context getContext() {
            return context;
        }

        @Override
        public BitmapLoader getBitmapLoader() {
            return bitmapLoader;
        }

        @Override
        public Tracker getTracker() {
            return tracker;
        }

        @Override
        public void setCanvasSize(int width, int height) {
            // Canvas size maps directly onto the surface size, which is forwarded to the Stage and
            // the device image host.
            setSurfaceSize(width, height);
        }

        @Override
        public void setFrameSize(int width, int height) {
            // ignored
        }

        @Override
        public void setLayerVisible(int layerId, boolean visible) {
            // ignored
        }

        @Override
        public void setDeviceImageHost(DeviceImageHost host) {
            // Without a device image host, prepareLayout and renderFrame both bail out, so no
            // frame is ever drawn.
            deviceImageHost = host;
        }

        @Override
        public void addDataHost(DataHost host) {
            // ignored
        }

        @Override
        public void refresh() {
            // Only has an effect while the layout is waiting for data (state 4); otherwise it logs
            // an error.
            scheduleLayout();
        }

        @Override
        public void addAlgorithmOutput(AlgorithmOutputLink link) {
            // ignored
        }

        @Override
        public void addRenderStateOutput(RenderStateOutputLink link) {
            // ignored
        }

        @Override
        public void addTextureOutput(TextureOutputLink link) {
            // Throws unless called on the command queue's handler thread, since renderFrame reads
            // this field there.
            ThreadCompat.checkThread(commandQueue.getHandler());
            textureOutputLink = link;
        }

        @Override
        public void bindRenderOutput(@Nullable RenderOutput output, int width, int height) {
            ThreadCompat.checkThread(commandQueue.getHandler());

            // A null output still calls beginRender(null); a non-null one takes its width and
            // height as the new surface size.
            renderOutput = output;
            if (null == renderOutput) {
                commandQueue.beginRender(null);
            } else {
                setSurfaceSize(width, height);
            }
        }

        @Override
        public void bindRenderOutputLayer(@Nullable RenderOutput output, int width, int height, int layer) {
            // not implemented
        }

        @Override
        public boolean isPrepared() {
            // Any state other than idle counts as prepared, meaning a frame is scheduled or in
            // progress.
            if (0 == layoutState) {
                return false;
            } else {
                return true;
            }
        }

        @Override
        public boolean submitSchedule(ScheduleData schedule) {
            // Rejects a new schedule while a frame is scheduled, laying out, waiting or rendering;
            // callers must retry once the state returns to idle.
            if (0 != layoutState) {
                return false;
            }
            // The gain becomes both the Stage time and, scaled by 1e9, the output timestamp of the
            // frame.
            scheduleData.gain = schedule.gain;
            scheduleData.timestamp = schedule.timestamp;
            requestLayout();
            return true;
        }

        @Override
        public long getTimestamp() {
            return scheduleData.timestamp;
        }

        @Override
        public DefaultCommandQueue getCommandQueue() {
            return commandQueue;
        }
    }

    private final ExtensionHostImpl extensionHost = new ExtensionHostImpl();

    private final ArrayList<AbstractExtension> extensions = new ArrayList<>();

    @Override
    public <T extends AbstractExtension> T createExtension(ObjectFactory1<ExtensionHost, T> factory) {
        T extension = factory.create(extensionHost);
        extensions.add(extension);
        return extension;
    }

    /**
     * Runs on the command queue as the posted task from requestLayout, so the state is 2 on entry.
     */
    private void beginLayout() {
        for (AbstractExtension extension : extensions) {
            extension.onStart();
        }

        layoutState = /* layout */ 3;
        doLayoutTask();
    }

    /**
     * Only valid in state 3; a successful prepareLayout renders synchronously and returns to idle,
     * otherwise the machine parks in state 4 until scheduleLayout reposts it.
     */
    private void doLayoutTask() {
        switch (layoutState) {
            case /* layout */ 3:
                if (prepareLayout()) {
                    layoutState = /* rendering */ 5;
                    renderFrame();
                    // The state goes back to idle before onStop, so an extension may submit the
                    // next schedule from onStop.
                    layoutState = /* idle */ 0;

                    for (AbstractExtension extension : extensions) {
                        extension.onStop();
                    }
                } else {
                    // pause, waiting for data
                    layoutState = /* layout wait */ 4;
                }
                break;
            default:
                // Reached if a posted task runs after the state was changed by other code.
                Log.errorFormat(TAG, "doLayoutChecked: unexpected state %d", layoutState);
        }
    }

    /**
     * Sets state 3 before the posted resume runs, so a second call in the meantime is rejected by
     * the switch.
     */
    private void scheduleLayout() {
        switch (layoutState) {
            case /* layout wait */ 4:
                post(() -> resumeLayoutTask());
                layoutState = /* layout */ 3;
                break;
            default:
                Log.errorFormat(TAG, "doScheduleLayoutChecked: unexpected state %d", layoutState);
        }
    }

    final void resumeLayoutTask() {
        doLayoutTask();
    }

    final void beginLayoutTask() {
        beginLayout();
    }

    /**
     * All deferred work goes through the command queue, which serialises it with rendering on one
     * thread.
     */
    protected void post(Runnable command) {
        commandQueue.post(command);
    }


    /**
     * Names for the literal state values used in the layout switches: 0 idle, 2 scheduled, 3
     * layout, 4 waiting for data, 5 rendering.
     */
    private static final int
            STATE_IDLE = 0,
            STATE_SCHEDULED = 2,
            STATE_LAYOUT = 3,
            STATE_LAYOUT_WAIT = 4,
            STATE_RENDERING = 5;

    /**
     * Bit values of the outputFlags built in renderFrame: 2 selects the Stage composite pass and 8
     * the Draw2D output pass.
     */
    private static final int
            OUTPUT_OFFSCREEN = 2,
            OUTPUT_SHARD = 8;

    /**
     * Starts at 0 (idle); mutated only on the command queue thread.
     */
    private int layoutState;

    protected final DefaultCommandQueue commandQueue;
    private final Context context;
    private final BitmapLoader bitmapLoader;
    private RenderOutput renderOutput;
    private DeviceImageHost deviceImageHost;

    private final ScheduleData scheduleData = new ScheduleData();
    private final FrameContext frameContext = new FrameContext();

    private MessageQueue messageQueue;
    private int videoWidth;
    private int videoHeight;
    private int videoRotation;
    private boolean frontFacing;
    private float[] videoTransform;
    protected int surfaceWidth;
    protected int surfaceHeight;
    protected int facing;
    protected TextureOutputLink textureOutputLink;
    private Draw2DContext draw2DContext;
    protected BasicComposition composition;
    private ByteBuffer parameterSet;
    protected FramebufferCache framebufferCache;
    private final Tracker tracker;

    public BasicCompositorImpl(Context context, DefaultCommandQueue commandQueue, boolean enableColorBits10) {
        this.context = context;
        this.commandQueue = commandQueue;
        tracker = TrackerFactory.create();
        bitmapLoader = createBitmapLoader();
    }

    /**
     * @return the Phenix bitmap loader if available, else the default one
     */
    private static BitmapLoader createBitmapLoader() {
        // Any Throwable from the Phenix loader, including a class that fails to load, falls back
        // to the default loader.
        try {
            return PhenixBitmapLoader.getInstance();
        } catch (Throwable t) {
            // ignored
        }
        // fallback
        return DefaultBitmapLoader.getInstance();
    }

    /**
     * Set by setOutputMode; -1 means no explicit output mode.
     */
    private int shardMask = -1;

    /**
     * Only records the values and derives facing; when called before initialization the values are
     * applied again by doInitialize.
     */
    private void applyVideoTransform(int width, int height, int rotation, boolean frontFacing, float[] transform) {
        videoWidth = width;
        videoHeight = height;
        videoRotation = rotation;
        this.frontFacing = frontFacing;
        this.videoTransform = transform;

        setFacing(frontFacing);
    }

    private void setSurfaceSize(int width, int height) {
        surfaceWidth = width;
        surfaceHeight = height;
        // Before initialization only the fields are stored; doInitialize pushes them to the new
        // Stage.
        if (null != stage) {
            stage.setSize(width, height);
        }
        if (null != deviceImageHost) {
            deviceImageHost.onSizeChanged(width, height);
        }
    }

    /**
     * Acquires the device first; if that throws, the error is reported and stage stays null, so
     * the next tryInitialize tries again.
     */
    private void doInitialize() {
        try {
            commandQueue.getDevice().acquire();
        } catch (IllegalStateException e) {
            tracker.reportThrowable(e);
            return;
        }

        messageQueue = new MessageQueue();

        for (AbstractExtension extension : extensions) {
            extension.onCreate();
        }

        draw2DContext = new Draw2DContext(context.getApplicationContext().getAssets());

        parameterSet = Draw2DContext.createParameterSet();

        framebufferCache = new FramebufferCache();

        // The compositor registers itself as callback so onReady can resume a waiting layout.
        stage = new Stage(messageQueue, context.getAssets());
        stage.setRenderer(1);
        stage.setCallback(this);

        composition = new BasicComposition();

        // Replays a surface size set before initialization onto the Stage and device image host.
        setSurfaceSize(surfaceWidth, surfaceHeight);
        stage.setScene(composition.scene);

        applyVideoTransform(videoWidth, videoHeight, videoRotation, frontFacing, videoTransform);

        stage.setTime(0);
    }

    protected void tryInitialize() {
        // Initialization needs an EGL context current on the calling thread; without one, or if
        // already initialized, the call does nothing.
        if (!EGL14.eglGetCurrentContext().equals(EGL14.EGL_NO_CONTEXT)) {
            if (null == stage) {
                doInitialize();
            }
        }
    }

    private void setFacing(boolean frontFacing) {
        if (frontFacing) {
            facing = 1;
        } else {
            facing = 0;
        }
    }

    /**
     * Starts rendering to the bound output and resets the array-buffer and framebuffer bindings to
     * 0 before any pass draws.
     */
    private void onBeginRender() {
        commandQueue.beginRender(renderOutput);

        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);

        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
    }

    private void onRenderProgress(int step) {
    }

    /**
     * Draws one frame with one or two passes chosen from outputFlags, reading the device texture,
     * then either rendering the Stage straight to the output or rendering it offscreen, handing
     * that texture to the texture output link, and drawing it to the output with Draw2D.
     */
    private void renderFrame() {
        if (null == stage) return;
        if (null == composition) return;
        if (null == deviceImageHost) return;

        // Seconds-style gain becomes a nanosecond timestamp, e.g. gain 0.5 gives 500000000.
        long timestamp = (long) (scheduleData.gain * 1e9f);

        onBeginRender();

        // Every path ends with flags 2 or 10: a texture output link adds 2 and 8, a shard mask
        // other than -1 adds 8 alone, an empty set becomes 2, and a lone 8 gets 2 added, so the
        // Stage pass always runs.
        int outputFlags = 0;
        if (null != textureOutputLink) {
            outputFlags |= 1 << /* offscreen */ 1;
        }

        if (-1 != shardMask) {
            outputFlags |= 1 << /* shard output */ 3;
        }

        if (null != textureOutputLink) {
            outputFlags |= 1 << /* shard output */ 3;
        }

        if (0 == outputFlags) {
            outputFlags |= 1 << /* offscreen */ 1;
        }

        if (8 == outputFlags) {
            outputFlags |= 1 << /* offscreen */ 1;
        }

        // Flags 2 give 0 extra passes, so the Stage renders straight to the output; flags 10 give
        // 1, so the Stage renders offscreen and Draw2D draws the result.
        final int numPass = Integer.bitCount(outputFlags) - 1;
        frameContext.width = surfaceWidth;
        frameContext.height = surfaceHeight;
        frameContext.commandQueue = commandQueue;
        frameContext.output = renderOutput;
        frameContext.timestamp = timestamp;

        // bind and render the input texture
        frameContext.initialize(numPass);
        // The acquired device texture is handed over to the frame context, which releases it once
        // a later pass replaces it or finish runs.
        frameContext.setTexture(deviceImageHost.acquireTexture(), deviceImageHost.getTransformMatrix());

        onRenderProgress(0);

        onRenderProgress(1);

        // composite the scene
        if (0 != (outputFlags & (1 << /* offscreen */ 1))) {
            // Reads the current texture before publish replaces it, so the Stage samples the
            // device texture with its transform matrix.
            frameContext.prepareTarget();
            Texture frameTexture = frameContext.currentTexture.get();
            composition.texture.setTexture(frameTexture.target, frameTexture.id, frameContext.textureMatrix);

            stage.render(frameContext.getOffscreenTextureId());

            // In the two-pass case this swaps the offscreen result in as currentTexture and
            // releases the device texture.
            frameContext.publish();
        }

        onRenderProgress(2);
        // Reset only after the Stage pass finishes using the cache.
        framebufferCache.reset();

        if (null != textureOutputLink) {
            // Retains an extra reference so the link owns one independently of the frame
            // context's, which finish releases.
            AtomicRefCounted<Texture> currentTexture = frameContext.currentTexture.retain();
            textureOutputLink.write(commandQueue,currentTexture, timestamp);
        }

        if (0 != (outputFlags & (1 << /* shard output */ 3))) {
            // With flags 10 this is the final pass and binds the real output, since depth has
            // reached 0.
            frameContext.prepareTarget();
            Texture frameTexture = frameContext.currentTexture.get();

            final ByteBuffer device = parameterSet;
            Draw2DContext.setOutputLayout(device, frameTexture.target, surfaceWidth, surfaceHeight);

            // Only -1 and 25 set a layout hint and rectangles; any other mask leaves the parameter
            // set as last written.
            switch (shardMask) {
                case -1:
                    draw2DContext.setLayoutHint(1, surfaceWidth, surfaceHeight);

                    Draw2DContext.setSrcRect(device, 0.f, 0.f, surfaceWidth, surfaceHeight);
                    Draw2DContext.setDstRect(device, 0.f, 0.f, surfaceWidth, surfaceHeight);
                    break;
                case 25:
                    draw2DContext.setLayoutHint(2, surfaceWidth, surfaceHeight);

                    Draw2DContext.setSrcRect(device, 0.f, 0.f, surfaceWidth, surfaceHeight);
                    Draw2DContext.setDstRect(device, 0.f, 0.f, surfaceWidth, surfaceHeight);
                    break;
                default:
            }

            // The offscreen result is already upright, so it is drawn with the identity matrix
            // rather than the device transform.
            Draw2DContext.setImageTexture(device, 0, frameTexture.id, Matrix4.IDENTITY);

            draw2DContext.drawImage(device);

            // mark the current texture is need to release
            frameContext.publish();
        }

        DrawPass.unbindAll();

        onRenderProgress(3);

        // Releases whichever texture is still current, ending the frame's ownership.
        frameContext.finish();

        afterRender();
    }

    private void afterRender() {
    }

    /**
     * Ignored unless idle, so repeated requests before the posted task runs schedule only one
     * layout.
     */
    protected void requestLayout() {
        switch (layoutState) {
        case /* idle */ 0:
            layoutState = /* scheduled */ 2;
            post(() -> beginLayoutTask());
            break;
        }
    }

    /**
     * Returns false, sending the machine into the wait state, until the Stage, composition and
     * device image host exist and the host has a frame ready.
     */
    private boolean prepareLayout() {
        if (null == stage) return false;
        if (null == deviceImageHost) return false;
        if (null == composition) return false;
        if (!deviceImageHost.isReady()) return false;

        final float gain = scheduleData.gain;
        stage.setTime(gain);

        return true;
    }

    @Override
    public void close() {
    }

    @Override
    public Composition0 getComposition() {
        return this;
    }

    /**
     * The mode becomes the shard mask that renderFrame uses to choose passes and Draw2D layout.
     */
    @Override
    public void setOutputMode(int mode) {
        shardMask = mode;
    }

    @Override
    public <T extends Extension> T getExtension(Class<T> klass) {
        // Returns the first registered extension of the requested type, or null when none matches.
        for (AbstractExtension extension : extensions) {
            if (klass.isInstance(extension)) {
                return klass.cast(extension);
            }
        }

        return null;
    }

    @Override
    public void notifyContentChanged(Project project, int what) {
    }

    /**
     * Invoked by the Stage; it only resumes a layout parked in state 4.
     */
    @Override
    public final void onReady(Stage stage) {
        scheduleLayout();
    }

    @Override
    public void onRendered(Stage stage) {
    }

    /**
     * Deferred to the command queue so initialization runs on the GL thread; realize does the same
     * work on the caller's thread.
     */
    @Override
    public void onResume() {
        post(() -> tryInitialize());
    }

    @Override
    public void onPause() {
        post(() -> release2());
    }

    @Override
    public void realize() {
        tryInitialize();
    }

    @Override
    public void unrealize() {
        release2();
    }

    /**
     * Treats a plain frame size as unrotated, back-facing and without a transform.
     */
    @Override
    public void setVideoFrame(int width, int height) {
        setVideoTransform(width, height, 0, false, null);
    }

    /**
     * Applied on the command queue thread so the fields change between frames, not during one.
     */
    @Override
    public void setVideoTransform(int width, int height, int rotation, boolean frontFacing, float[] transform) {
        post(new Runnable() {
            @Override
            public void run() {
                applyVideoTransform(width, height, rotation, frontFacing, transform);
            }
        });

    }

    @Override
    public void setShardMask(int mask) {
    }

    /**
     * Does nothing unless initialized; otherwise frees GL objects, the Stage and scene, notifies
     * extensions, and releases the device last, reversing doInitialize.
     */
    protected void release2() {
        if (null == stage) return;

        if (null != draw2DContext) {
            draw2DContext.close();
            draw2DContext = null;
        }

        stage.release();
        stage = null;
        framebufferCache.close();

        composition.release();
        composition = null;

        for (AbstractExtension extension : extensions) {
            extension.onDestroy();
        }

        messageQueue.release();
        messageQueue = null;

        // A failure here is reported and swallowed, leaving the compositor in its uninitialized
        // state.
        try {
            commandQueue.getDevice().release();
        } catch (IllegalStateException e) {
            tracker.reportThrowable(e);
            return;
        }
    }

    /**
     * Minimal scene of a root with one texture element that receives the input frame each time
     * renderFrame runs.
     */
    static class BasicComposition {
        final SceneElement scene;
        final TextureElement texture;

        BasicComposition() {
            scene = new SceneElement();

            texture = new TextureElement();
            scene.appendChild(texture);
            // The alpha is set to NaN rather than to a number.
            texture.setAlpha(Float.NaN);
        }

        public void release() {
            scene.release();
        }
    }
}
