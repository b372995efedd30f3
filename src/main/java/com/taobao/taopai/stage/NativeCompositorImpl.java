/*
 * Composes each camera or video frame through a native Stage scene and sends the result to a
 * render output and, when one is linked, to a texture output. notifyContentChanged looks up tracks
 * in the Project on the caller's thread and posts apply calls through commandQueue.post. Each
 * setter stores its track in a field and pushes it into the NativeComposition once one exists, and
 * doInitialize replays every stored field when the GL objects are built. Extensions drive frames
 * through ExtensionHostImpl.submitSchedule, which moves a state machine from idle through layout
 * and an optional wait for readiness to rendering. renderFrame then runs one or two passes, and
 * FrameContext carries the texture from one pass to the next.
 */
package com.taobao.taopai.stage;

import android.content.Context;
import android.content.res.AssetManager;
import android.opengl.EGL14;
import android.opengl.GLES20;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.taobao.taopai.business.beautysticker.json.StickerRes1;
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
import com.taobao.taopai.stage.content.ContentCompat;
import com.taobao.taopai.stage.content.FaceActionDetector0;
import com.taobao.taopai.stage.content.ResourceView;
import com.taobao.taopai.stage.fx.BeautifierShaperEffect;
import com.taobao.taopai.stage.text.TextRasterizer;
import com.taobao.taopai.tracking.CompositorStatistics;
import com.taobao.taopai.tracking.CompositorTracker;
import com.taobao.taopai.tracking.Tracker;
import com.taobao.taopai.tracking.TrackerFactory;
import com.taobao.taopai.util.ThreadCompat;
import com.taobao.tixel.android.graphics.TypefaceResolver;
import com.taobao.tixel.api.content.StickerDocuments;
import com.taobao.tixel.api.media.android.BitmapLoader;
import com.taobao.tixel.api.stage.Extension;
import com.taobao.tixel.content.image.ColorPaletteDescription;
import com.taobao.tixel.dom.Node;
import com.taobao.tixel.dom.nle.impl.DefaultFaceShaperTrack;
import com.taobao.tixel.dom.nle.impl.DefaultSkinBeautifierTrack;
import com.taobao.tixel.dom.v1.EffectTrack;
import com.taobao.tixel.dom.v1.FilterTrack;
import com.taobao.tixel.dom.v1.ImageTrack;
import com.taobao.tixel.dom.v1.StickerTrack;
import com.taobao.tixel.dom.v1.TextTrack;
import com.taobao.tixel.dom.v1.Track;
import com.taobao.tixel.dom.v1.TrackGroup;
import com.taobao.tixel.logging.Log;
import com.taobao.tixel.nle.ProjectCompat;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.ArrayList;

final public class NativeCompositorImpl extends AbstractCompositor implements Stage.Callback {
    static {
        // Runs once when the class is loaded, so the engine module is initialized before any
        // instance exists.
        EngineModule.initialize();
    }

    private static final String TAG = "LegacyCompositor";

    /**
     * requestStart moves IDLE to START_PENDING and posts onStartLayout, and beginLayout sets
     * LAYOUT. doLayout then either renders (RENDERING, then back to IDLE) or parks in WAIT_READY
     * until onReady or refresh posts another attempt.
     */
    private static final int STATE_IDLE = 0;
    private static final int STATE_START_PENDING = 2;
    private static final int STATE_LAYOUT = 3;
    private static final int STATE_WAIT_READY = 4;
    private static final int STATE_RENDERING = 5;

    /**
     * Bit flags combined into renderFrame's pass set; Integer.bitCount of the combined value gives
     * the pass count, so both flags together (10) mean two passes.
     */
    private static final int PASS_COMPOSE = 2;
    private static final int PASS_OUTPUT = 8;

    /**
     * When true, requestUpdate does nothing, so setter changes never start a frame and only
     * submitSchedule does.
     */
    private final boolean deferLayout;

    private final ExtensionHostImpl extensionHost;
    /**
     * Kept in creation order; onCreate, onStart, onStop, onDestroy and release are called over the
     * list in that order.
     */
    private final ArrayList<AbstractExtension> extensions;

    protected final DefaultCommandQueue commandQueue;
    private final Tracker tracker;
    private final BitmapLoader bitmapLoader;
    private CompositorTracker compositorTracker;
    /**
     * Optional; when null, the begin-frame, progress and end-frame hooks are skipped.
     */
    private CompositorStatistics statistics;

    private RenderOutput renderOutput;

    private DataHost dataHost;
    private DeviceImageHost deviceImageHost;

    private final FrameContext frameContext;
    /**
     * Holds the gain and timestamp last accepted by submitSchedule; gain sets the stage time and
     * the output timestamp, and the timestamp is handed back by getTimestamp.
     */
    private final ScheduleData scheduleData;

    private Context context;

    protected int surfaceWidth;
    protected int surfaceHeight;
    private int videoWidth;
    private int videoHeight;
    /**
     * The default of -1 adds no output pass; any value passed to setOutputMode other than -1
     * forces the output pass.
     */
    private int renderMode = -1;

    protected Stage stage;
    protected NativeComposition composition;
    /**
     * These track fields keep their latest value even while composition is null, so doInitialize
     * can push them into a freshly built composition.
     */
    private DefaultSkinBeautifierTrack skinBeautifierTrack;
    private DefaultFaceShaperTrack faceShaperTrack;
    protected FilterTrack filterTrack;
    private Track track;
    private TrackGroup trackGroup = null;
    private TextTrack[] textTracks;
    private ImageTrack[] imageTracks;

    /**
     * All bits are set by default, so only text tracks whose own mask is zero get filtered out. It
     * is volatile because setShardMask writes it on the caller's thread while update methods and
     * posted runnables read it.
     */
    private volatile int shardMask = -1;

    private MessageQueue messageQueue;
    private Draw2DContext draw2D;
    private ByteBuffer paramBuffer;
    protected FramebufferCache framebufferCache;
    /**
     * Remembered by loadStickers so doInitialize can reload the same sticker after resources are
     * recreated.
     */
    private String stickerDir;

    private final FaceActionDetector0 faceActionDetector;

    private final TypefaceResolver typefaceResolver;

    /**
     * Holds the current input texture and a countdown of the passes left in one frame. With
     * compose and output selected, depth starts at 1. Compose draws into a temp texture, which
     * then replaces the camera texture. Output then draws that texture into the bound render
     * output.
     */
    private static class FrameContext {
        int width;
        int height;

        int depth;
        /**
         * Owned reference to the current pass input; setTexture and finish release it before
         * replacing or dropping it.
         */
        AtomicRefCounted<Texture> texture;
        AtomicRefCounted<Texture> tempTexture;
        float[] transform;
        long timestamp;

        @Nullable
        RenderOutput output;
        DefaultCommandQueue commandQueue;

        private void releaseTexture() {
            // Nulling after release keeps a later setTexture or finish from releasing the same
            // reference twice.
            if (null != texture) {
                texture.release();
                texture = null;
            }
        }

        void beginPass() {
            // A pass that is not last renders offscreen into a new RGBA texture of the frame size.
            if (0 < depth) {
                tempTexture = new AtomicRefCounted<>(GlUtil.createEmptyTexture(width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE), Texture.RECYCLER);
            } else {
                // The last pass targets the render output on framebuffer 0, cleared to transparent
                // black first.
                commandQueue.beginRender(output);
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
                GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            }
            // Decremented after the check, so the pass that begins with depth 0 is the last; two
            // passes see depth 1 and then 0.
            --depth;
        }

        void endPass() {
            if (null != tempTexture) {
                // The temp texture's reference moves into texture, releasing the previous input,
                // and the transform becomes null because the offscreen result needs none.
                setTexture(tempTexture, null);
                tempTexture = null;
            } else if (null != output) {
                // Only the last pass reaches this branch; it stamps the frame timestamp on the
                // output before endRender submits it.
                output.setTimestamp(timestamp);
                commandQueue.endRender(output);
            }
        }

        /**
         * Takes over the caller's reference as marked by PassRef, rather than retaining another
         * one.
         */
        public void setTexture(@PassRef AtomicRefCounted<Texture> texture, float[] transform) {
            releaseTexture();
            this.texture = texture;
            this.transform = transform;
        }

        public void finish() {
            releaseTexture();
        }

        public void initialize(int depth) {
            this.depth = depth;
        }

        /**
         * True only before the last pass begins; after that pass's beginPass, depth is -1.
         */
        public boolean isLast() {
            return 0 == depth;
        }

        public int getTextureTarget() {
            return texture.get().target;
        }

        public int getTextureId() {
            return texture.get().id;
        }

        /**
         * Without a temp texture these return GL_FRAMEBUFFER and id 0, the default framebuffer,
         * which is what stage.render receives when compose is the only pass.
         */
        public int getTempTarget() {
            return null != tempTexture ? tempTexture.get().target : GLES20.GL_FRAMEBUFFER;
        }

        public int getTempId() {
            return null != tempTexture ? tempTexture.get().id : 0;
        }
    }

    protected void requestStart() {
        // Only IDLE starts a cycle; calls in any other state are ignored, and layout begins from a
        // posted runnable rather than inline.
        switch (state) {
            case STATE_IDLE:
                state = STATE_START_PENDING;
                post(new Runnable() {
                    @Override
                    public void run() {
                        onStartLayout();
                    }
                });
                break;
        }
    }

    /**
     * Called from onClose; it releases every extension and then empties the list.
     */
    private void releaseExtensions() {
        for (AbstractExtension o : extensions) {
            o.release();
        }
        extensions.clear();
    }

    protected void ensureInitialized() {
        // initialization needs a current EGL context
        if (EGL14.eglGetCurrentContext().equals(EGL14.EGL_NO_CONTEXT)) {
            return;
        }
        if (null == stage) {
            doInitialize();
        }
    }

    private void applyTextTracks() {
        setTextTracks(textTracks);
    }

    final void onShardMaskChanged() {
        // Re-applies the stored text tracks so the new shardMask filter takes effect.
        applyTextTracks();
    }

    final void onLayoutReady() {
        doLayout();
    }

    final void onClose() {
        releaseExtensions();
    }

    private void requestUpdate() {
        // Track setters call this after changing the composition.
        if (deferLayout) {
            return;
        }

        requestStart();
    }

    private int state = STATE_IDLE;

    final void onStartLayout() {
        beginLayout();
    }

    private void beginLayout() {
        // Extensions get onStart before the first layout attempt; the matching onStop runs only
        // after a render in doLayout, which may come later if readiness has to be awaited.
        for (AbstractExtension extension : extensions) {
            extension.onStart();
        }

        state = STATE_LAYOUT;
        doLayout();
    }

    private void doLayout() {
        // Reached from beginLayout and from the posted onLayoutReady. Any state other than LAYOUT
        // is logged and ignored. A failed canRender leaves WAIT_READY, which only doScheduleLayout
        // leaves again.
        switch (state) {
            case STATE_LAYOUT:
                if (canRender()) {
                    state = STATE_RENDERING;
                    renderFrame();
                    state = STATE_IDLE;
                    for (AbstractExtension extension : extensions) {
                        extension.onStop();
                    }
                } else {
                    state = STATE_WAIT_READY;
                }
                break;
            default:
                Log.errorFormat(TAG, "doLayoutChecked: unexpected state %d", state);
                break;
        }
    }

    private void doScheduleLayout() {
        // Triggered by Stage.onReady or the host's refresh. Only WAIT_READY posts a retry and
        // returns to LAYOUT, so a duplicate readiness signal is logged instead of scheduling a
        // second render.
        switch (state) {
            case STATE_WAIT_READY:
                post(new Runnable() {
                    @Override
                    public void run() {
                        onLayoutReady();
                    }
                });
                state = STATE_LAYOUT;
                break;
            default:
                Log.errorFormat(TAG, "doScheduleLayoutChecked: unexpected state %d", state);
                break;
        }
    }

    private void endFrame() {
        if (null != statistics) {
            statistics.onEndFrame();
        }
    }

    protected TextureOutputLink textureOutput;

    /**
     * Returns without any GL work if stage, composition or device image host is missing. Otherwise
     * it chooses passes, runs compose and output, feeds the texture link and reports progress
     * stages 0 to 3 to the statistics.
     */
    private void renderFrame() {
        if (null == stage) {
            return;
        }

        if (null == composition) {
            return;
        }

        if (null == deviceImageHost) {
            return;
        }

        // Computed in float and then truncated; a gain of 0.5 gives 500000000.
        long timestamp = (long) (scheduleData.gain * 1E9f);
        onBeginRender();

        int supports = 0;
        boolean croptureHasDrawing = (null != composition.drawing.getTrack());
        // Effect tracks, text, images or a drawing track all need the stage scene, so any of them
        // selects the compose pass.
        if (hasTrackGroup() || hasTextTracks() || hasImageTracks() || croptureHasDrawing) { // drawing needs the compose pass
            supports |= PASS_COMPOSE;
        }

        // A texture output link needs a composed texture and also forces the output pass.
        if (textureOutput != null && (supports & PASS_COMPOSE) == 0) {
            supports |= PASS_COMPOSE;
        }

        if (-1 != renderMode) {
            supports |= PASS_OUTPUT;
        }

        if (textureOutput != null) {
            supports |= PASS_OUTPUT;
        }

        // With nothing selected, compose runs alone and stage.render draws straight to framebuffer
        // 0.
        if (0 == supports) {
            supports = PASS_COMPOSE;
        }

        // Output alone is widened to both passes, so the output pass always follows a compose
        // pass. For example, renderMode 25 with no tracks gives 8, which becomes 10.
        if (PASS_OUTPUT == supports) {
            supports |= PASS_COMPOSE;
        }

        // For example, supports 10 gives 2 passes, so FrameContext starts at depth 1.
        int commandCount = Integer.bitCount(supports);

        if (null != dataHost) {
            // Face action detection reads the data host's resource before drawing, and only when a
            // data host was added.
            ResourceView resourceView = dataHost.getResource();
            faceActionDetector.update(resourceView);
        }

        frameContext.width = surfaceWidth;
        frameContext.height = surfaceHeight;
        frameContext.commandQueue = commandQueue;
        frameContext.output = renderOutput;
        frameContext.timestamp = timestamp;
        frameContext.initialize(commandCount - 1);
        // The device image host's texture and transform become the first pass input; FrameContext
        // owns that reference until it is replaced or finish runs.
        frameContext.setTexture(deviceImageHost.acquireTexture(), deviceImageHost.getTransformMatrix());

        onRenderProgress(0);

        onRenderProgress(1);

        if (0 != (supports & PASS_COMPOSE)) {
            frameContext.beginPass();
            // The scene samples the current input through textureElement, using the transform
            // supplied by the device image host.
            if (null != composition.textureElement) {
                Texture texture = frameContext.texture.get();
                composition.textureElement.setTexture(texture.target, texture.id, frameContext.transform);
            }
            // getTempId is the offscreen texture when output follows, or 0 when compose is the
            // last pass.
            stage.render(frameContext.getTempId());
            frameContext.endPass();
        }

        onRenderProgress(2);

        framebufferCache.reset();

        if (null != textureOutput) {
            // retain adds a reference that the link takes over, so the finish call later in this
            // method can still release FrameContext's own reference.
            AtomicRefCounted<Texture> texture = frameContext.texture.retain();
            textureOutput.write(commandQueue, texture, timestamp);
        }

        if (0 != (supports & PASS_OUTPUT)) {
            frameContext.beginPass();
            // After a compose pass this is the offscreen result, whose transform is null, which is
            // why the image is drawn with Matrix4.IDENTITY.
            Texture texture = frameContext.texture.get();
            final ByteBuffer buffer = paramBuffer;
            // paramBuffer is one parameter set shared by every frame; its fields are rewritten
            // here on each frame before drawImage reads it.
            Draw2DContext.setOutputLayout(buffer, texture.target, surfaceWidth, surfaceHeight);
            switch (renderMode) {
                case -1:
                    draw2D.setLayoutHint(surfaceWidth, surfaceHeight, 1);
                    Draw2DContext.setSrcRect(buffer, 0, 0, surfaceWidth, surfaceHeight);
                    Draw2DContext.setDstRect(buffer, 0, 0, surfaceWidth, surfaceHeight);
                    break;
                case 25:
                    draw2D.setLayoutHint(surfaceWidth, surfaceHeight, 2);
                    Draw2DContext.setSrcRect(buffer, 0, 0, surfaceWidth, surfaceHeight);
                    Draw2DContext.setDstRect(buffer, 0, 0, surfaceWidth, surfaceHeight);
                    break;
            }

            Draw2DContext.setImageTexture(buffer, 0, texture.id, Matrix4.IDENTITY);
            draw2D.drawImage(buffer);
            frameContext.endPass();
        }

        DrawPass.unbindAll();

        onRenderProgress(3);

        // Releases the frame's input reference; this must come after textureOutput.write has taken
        // its own reference.
        frameContext.finish();

        endFrame();
    }

    static private BitmapLoader createBitmapLoader() {
        // Any Throwable from the first loader, including errors raised while loading its class,
        // falls back to DefaultBitmapLoader.
        try {
            return PhenixBitmapLoader.getInstance();
        } catch (Throwable e) {
            return DefaultBitmapLoader.getInstance();
        }
    }

    public NativeCompositorImpl(
        Context context,
        DefaultCommandQueue commandQueue,
        TypefaceResolver typefaceResolver,
        boolean deferLayout) {
        // Builds only Java-side helpers; GL objects such as the stage and composition wait for
        // doInitialize under a current EGL context.
        super();

        this.faceActionDetector = new FaceActionDetector0();

        this.extensionHost = new ExtensionHostImpl();
        this.extensions = new ArrayList<>();
        this.frameContext = new FrameContext();
        this.scheduleData = new ScheduleData();

        this.context = context;
        this.commandQueue = commandQueue;
        this.context = context;
        this.typefaceResolver = typefaceResolver;
        this.deferLayout = deferLayout;

        this.tracker = TrackerFactory.create();
        this.bitmapLoader = createBitmapLoader();
    }

    private void setSkinBeautifierTrack(DefaultSkinBeautifierTrack skinBeautifierTrack) {
        // Stored even without a composition. A null track passes a null parameter set, which also
        // hides the shader effect element. Unlike the other track setters, this does not call
        // requestUpdate.
        this.skinBeautifierTrack = skinBeautifierTrack;

        if (null == composition) {
            return;
        }

        float[] parameterSet = null;
        if (null != this.skinBeautifierTrack) {
            parameterSet = this.skinBeautifierTrack.getParameterSet();
        }

        composition.setBeautifierParameterSet(parameterSet);
    }

    private void setTextTracks(TextTrack[] textTracks) {
        // Text bounds depend on the canvas size, so setSurfaceSize calls this again after a
        // resize.
        this.textTracks = textTracks;

        if (null == composition) {
            return;
        }

        composition.setTextTracks(textTracks, shardMask);
        requestUpdate();
    }

    private void setSurfaceSize(int width, int height) {
        // Pushes the size to the stage, the composition canvas and the device image host, skipping
        // whichever is still null, then rebuilds the text lines so their fractional bounds use the
        // new size.
        surfaceWidth = width;
        surfaceHeight = height;

        if (null != stage) {
            stage.setSize(width, height);
        }
        if (null != composition) {
            composition.setCanvasSize(width, height);
        }
        if (null != deviceImageHost) {
            deviceImageHost.onSizeChanged(width, height);
        }

        setTextTracks(textTracks);
    }

    private void setVideoSize(int width, int height) {
        videoWidth = width;
        videoHeight = height;
    }

    private void setFaceShaperTrack(DefaultFaceShaperTrack faceShaperTrack) {
        // Shaper parameters go to the same shader as the beautifier's but never change the effect
        // element's visibility.
        this.faceShaperTrack = faceShaperTrack;

        if (null == composition) {
            return;
        }

        float[] parameterSet = null;
        if (null != this.faceShaperTrack) {
            parameterSet = this.faceShaperTrack.getParameterSet();
        }

        composition.setShaperParameterSet(parameterSet);
    }

    private void setFilterTrack(FilterTrack filterTrack) {
        this.filterTrack = filterTrack;

        if (null == composition) {
            return;
        }

        String paletteName = null;
        // A null filter track sends a null palette name with weight 1.0.
        float weight = 1.0f;
        if (null != filterTrack) {
            paletteName = filterTrack.getColorPalettePath();
            weight = filterTrack.getWeight();
        }

        composition.setColorPalette(paletteName, weight);
        requestUpdate();
    }

    private void setTrack(Track track) {
        // The drawing element becomes visible only when the track is non-null.
        this.track = track;

        if (null == composition) {
            return;
        }

        composition.setDrawingTrack(track);
        requestUpdate();
    }

    private void setTrackGroup(TrackGroup trackGroup) {
        // Rebuilds the effect group from scratch each call. Every child node is cast to
        // EffectTrack, so the group must hold only EffectTrack nodes, or the cast throws
        // ClassCastException. Each node becomes a LegacyEffectElement with its effect and its in
        // and out points.
        this.trackGroup = trackGroup;

        if (null == composition) {
            return;
        }

        GroupElement groupElement = composition.group;
        groupElement.removeAllChildren();

        if (null != trackGroup) {
            for (Node node : trackGroup.getChildNodes()) {
                EffectTrack track = (EffectTrack) node;
                LegacyEffectElement effectElement = new LegacyEffectElement();
                groupElement.addChild(effectElement);

                effectElement.setEffect(track.getEffect());
                effectElement.setInPoint(track.getInPoint());
                effectElement.setOutPoint(track.getOutPoint());
            }
        }

        requestUpdate();
    }

    @Override
    public Composition0 getComposition() {

        // The compositor itself serves as the Composition0.
        return this;
    }

    private void setImageTracks(ImageTrack[] imageTracks) {
        this.imageTracks = imageTracks;

        if (null == composition) {
            return;
        }

        composition.setImageTracks(imageTracks);
        requestUpdate();
    }

    private void doInitialize() {
        // If the device cannot be acquired, the exception is reported and stage stays null, so
        // ensureInitialized retries on its next call.
        try {
            commandQueue.getDevice().acquire();
        } catch (IllegalStateException e) {
            tracker.reportThrowable(e);
            return;
        }

        messageQueue = new MessageQueue();

        for (int i = 0; i < extensions.size(); ++i) {
            // Only extensions that already exist get onCreate here; createExtension does not call
            // it for later ones.
            extensions.get(i).onCreate();
        }

        AssetManager assets = context.getApplicationContext().getAssets();
        draw2D = new Draw2DContext(assets);
        paramBuffer = Draw2DContext.createParameterSet();
        framebufferCache = new FramebufferCache();

        stage = new Stage(messageQueue, context.getAssets());
        stage.setRenderer(1);
        stage.setCallback(this);

        composition = new NativeComposition(assets);
        composition.drawing.setTypefaceResolver(typefaceResolver);

        // The surface size goes first because it sets the canvas size that the text track replay
        // below reads.
        setSurfaceSize(surfaceWidth, surfaceHeight);
        stage.setScene(composition.scene);
        setVideoSize(videoWidth, videoHeight);

        // Replays every stored track, sticker and parameter set into the new composition.
        setTrackGroup(trackGroup);
        setTextTracks(textTracks);
        setImageTracks(imageTracks);

        loadStickers(stickerDir);
        setSkinBeautifierTrack(skinBeautifierTrack);
        setFaceShaperTrack(faceShaperTrack);
        setFilterTrack(filterTrack);
        setTrack(track);

        stage.setTime(0.0f);
    }

    final void applySkinBeautifier(DefaultSkinBeautifierTrack track) {
        // The apply methods wrap the setters and also notify compositorTracker when one is set.
        setSkinBeautifierTrack(track);

        if (null != compositorTracker) {
            compositorTracker.updateBeautyData();
        }
    }

    final void applyFaceShaper(DefaultFaceShaperTrack track) {
        setFaceShaperTrack(track);

        if (null != compositorTracker) {
            compositorTracker.updateShapeData();
        }
    }

    final void applyFilter(FilterTrack filterTrack) {
        setFilterTrack(filterTrack);

        if (null != compositorTracker) {
            compositorTracker.onAddFilter();
        }
    }

    final void applyTrack(Track track) {
        setTrack(track);
    }

    final void applyImageTracks(ImageTrack[] imageTracks) {
        setImageTracks(imageTracks);
    }

    /**
     * Owns the scene tree. The constructor appends texture, group, drawing, shader effect and
     * color palette in that order, and text lines and images added later come after them. The
     * sticker element is created here but not appended to the scene.
     */
    static class NativeComposition {
        private static final String TAG = "Composition";

        final SceneElement scene;
        final TextureElement textureElement;
        final GroupElement group;
        final DrawingElement drawing;

        private final ShaderEffectElement shaderEffect;
        private final ColorPaletteElement colorPalette;
        final StickerElement sticker;
        final TextRasterizer textRasterizer = new TextRasterizer();

        final ArrayList<TextLineElement> textLines = new ArrayList<>();
        final ArrayList<TextureElement> imageElements = new ArrayList<>();

        private int canvasWidth = 1;
        private int canvasHeight = 1;

        NativeComposition(AssetManager assets) {
            scene = new SceneElement();

            textureElement = new TextureElement();
            textureElement.setAlpha(Float.NaN);
            scene.appendChild(textureElement);

            group = new GroupElement();
            scene.appendChild(group);

            drawing = new DrawingElement();
            scene.appendChild(drawing);

            shaderEffect = new ShaderEffectElement();
            BeautifierShaperEffect effect = new BeautifierShaperEffect(assets);
            shaderEffect.setEffect(effect);
            scene.appendChild(shaderEffect);

            colorPalette = new ColorPaletteElement();
            scene.appendChild(colorPalette);

            sticker = new StickerElement();

            textureElement.setAlpha(Float.NaN);
        }

        public void setDrawingTrack(com.taobao.tixel.dom.nle.Track value) {
            drawing.setTrack(value);
            drawing.setVisible(null != value);
        }

        /**
         * Earlier image elements are removed on each call. Tracks with a null or empty path are
         * skipped, so three tracks with one empty path give two elements.
         */
        public void setImageTracks(ImageTrack[] imageTracks) {
            for (TextureElement e : imageElements) {
                scene.removeChild(e);
            }
            imageElements.clear();

            if (null != imageTracks) {
                for (ImageTrack t : imageTracks) {
                    String path = t.getPath();
                    if (TextUtils.isEmpty(path)) {
                        continue;
                    }

                    TextureElement element = new TextureElement();
                    scene.appendChild(element);
                    element.setBitmapPath(path);
                    element.setSize(t.getWidth(), t.getHeight());
                    element.setPosition(t.getPositionX(), t.getPositionY());

                    imageElements.add(element);
                }
            }
        }

        /**
         * Existing text lines are removed first. A null array leaves none.
         */
        public void setTextTracks(TextTrack[] textTracks, int shardMask) {
            for (TextLineElement e : textLines) {
                scene.removeChild(e);
            }
            textLines.clear();

            if (null == textTracks) {
                return;
            }

            for (TextTrack t : textTracks) {
                // A track is kept only if its mask shares a bit with shardMask; a track mask of 2
                // with shardMask 1 is skipped.
                if (0 == (t.getShardMask() & shardMask)) {
                    Log.verboseFormat(TAG, "ignored masked TextElement: %s", t.getName());
                    continue;
                }

                TextLineElement textElement = new TextLineElement(textRasterizer);
                textElement.setText(t.getText());
                textElement.setTextStyle(t.getFontSize(), t.getTextColor(), t.getTypeface());

                scene.appendChild(textElement);
                textElement.setInPoint(t.getInPoint());
                textElement.setOutPoint(t.getOutPoint());

                // Bounds are fractions of the canvas: on 720 by 1280, left 0.1 and top 0.25 give
                // 72 and 320. Before setCanvasSize the canvas is 1 by 1, so the raw fractions are
                // used.
                float width = canvasWidth;
                float height = canvasHeight;
                textElement.setBounds(
                    width * t.getLeftValue(),
                    height * t.getTopValue(),
                    width * t.getRightValue(),
                    height * t.getBottomValue()
                );

                textLines.add(textElement);
            }
        }

        public void setSticker(StickerRes1 res) {
            sticker.setSticker(res);
        }

        public void setColorPalette(String name, float weight) {
            // A new large palette description is created on every call and passed along with the
            // name.
            ColorPaletteDescription palid = ContentCompat.createLargePalette();
            colorPalette.setColorPalette(name, palid);
            colorPalette.setWeight(weight);
        }

        public void release() {
            scene.release();
        }

        /**
         * The shader effect element's visibility follows only the beautifier parameter set.
         */
        public void setBeautifierParameterSet(@Nullable float[] parameterSet) {
            BeautifierShaperEffect shader = (BeautifierShaperEffect) shaderEffect.getEffect();
            shader.setBeautifierParameterSet(parameterSet);
            shaderEffect.setVisible(null != parameterSet);
        }

        /**
         * Existing text lines keep their bounds; only later setTextTracks calls read the new
         * canvas size.
         */
        public void setCanvasSize(int width, int height) {
            canvasWidth = width;
            canvasHeight = height;
            drawing.setSurfaceSize(width, height);
        }

        public void setShaperParameterSet(@Nullable float[] parameterSet) {
            BeautifierShaperEffect shader = (BeautifierShaperEffect) shaderEffect.getEffect();
            shader.setShaperParameterSet(parameterSet);
        }
    }

    /**
     * Interface through which extensions feed sizes, schedules, outputs and data hosts into the
     * compositor.
     */
    private class ExtensionHostImpl extends ExtensionHost {
        @Override
        public void setCanvasSize(int width, final int height) {
            // Goes through setSurfaceSize, so it resizes the stage, canvas, device image host and
            // text lines.
            setSurfaceSize(width, height);
        }

        @Override
        public void setFrameSize(int width, int height) {
        }

        @Override
        public boolean submitSchedule(ScheduleData schedule) {
            // Returns false while a cycle is in progress so the extension can retry later.
            // Otherwise it copies gain and timestamp and starts layout, which deferLayout does not
            // block.
            if (NativeCompositorImpl.this.state != STATE_IDLE) {
                return false;
            }

            scheduleData.gain = schedule.gain;
            scheduleData.timestamp = schedule.timestamp;

            requestStart();
            return true;
        }

        @Override
        public boolean isPrepared() {
            // True from requestStart until the render returns the state to IDLE, including while
            // waiting for readiness.
            return NativeCompositorImpl.this.state != STATE_IDLE;
        }

        @Override
        public void bindRenderOutput(@Nullable RenderOutput output, int w, int h) {
            // Must run on the command queue's handler thread, which checkThread checks. A null
            // output calls beginRender with null; a non-null output adopts w and h as the surface
            // size.
            ThreadCompat.checkThread(commandQueue.getHandler());
            renderOutput = output;
            if (null == output) {
                commandQueue.beginRender((RenderOutput) null);
            } else {
                setSurfaceSize(w, h);
            }
        }

        @Override
        public void bindRenderOutputLayer(@Nullable RenderOutput output, int w, int h, int layer) {
        }

        @Override
        public BitmapLoader getBitmapLoader() {
            return bitmapLoader;
        }

        @Override
        public Context getContext() {
            return context;
        }

        @Override
        public DefaultCommandQueue getCommandQueue() {
            return commandQueue;
        }

        @Override
        public Tracker getTracker() {
            return tracker;
        }

        @Override
        public void addAlgorithmOutput(AlgorithmOutputLink output) {
        }

        @Override
        public void addDataHost(DataHost dataHost) {
            // A single data host is kept; a later call replaces the earlier one.
            NativeCompositorImpl.this.dataHost = dataHost;
        }

        @Override
        public void setDeviceImageHost(DeviceImageHost deviceImageHost) {
            NativeCompositorImpl.this.deviceImageHost = deviceImageHost;
        }

        @Override
        public void addTextureOutput(TextureOutputLink output) {
            // Checked like bindRenderOutput; only one link is held, and a null output stops the
            // texture write and the passes it forced.
            ThreadCompat.checkThread(commandQueue.getHandler());
            textureOutput = output;
        }

        @Override
        public void addRenderStateOutput(RenderStateOutputLink output) {
        }

        @Override
        public long getTimestamp() {
            return scheduleData.timestamp;
        }

        @Override
        public void refresh() {
            // Same effect as Stage.onReady: it retries layout only when waiting in WAIT_READY.
            doScheduleLayout();
        }

        @Override
        public void setLayerVisible(int layerIndex, boolean visible) {
        }
    }

    @Override
    public <T extends AbstractExtension> T createExtension(ObjectFactory1<ExtensionHost, T> factory) {
        // The factory receives the shared host, and the extension joins the list so lifecycle
        // hooks reach it.
        T extension = factory.create(extensionHost);
        extensions.add(extension);
        return extension;
    }

    protected void post(Runnable command) {
        commandQueue.post(command);
    }

    @Override
    public <T extends Extension> T getExtension(Class<T> type) {
        // Returns the first extension, in creation order, that is an instance of type, or null if
        // none is.
        for (AbstractExtension o : extensions) {
            if (type.isInstance(o)) {
                return type.cast(o);
            }
        }

        return null;
    }

    @Override
    public void setOutputMode(int mode) {
        renderMode = mode;
    }

    public void setStatistics(CompositorStatistics statistics) {
        this.statistics = statistics;
    }

    private void onBeginRender() {
        // Binds the current output and unbinds the array buffer and framebuffer so the stage
        // starts from known GL bindings.
        commandQueue.beginRender(renderOutput);

        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);

        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);

        if (null != statistics) {
            statistics.onBeginFrame();
        }
    }

    private void onRenderProgress(int stage) {
        if (null != statistics) {
            statistics.onRenderProgress(stage);
        }
    }

    private boolean canRender() {
        if (null == stage) {
            return false;
        }

        if (null == deviceImageHost) {
            return false;
        }

        if (null == composition) {
            return false;
        }

        if (!deviceImageHost.isReady()) {
            return false;
        }

        if (null != dataHost && !dataHost.isReady()) {
            return false;
        }

        // Stage time is set to gain before isReady is checked, so even a failed check has moved
        // the stage time. Without a data host, only the device image host and the stage must be
        // ready.
        float gain = scheduleData.gain;

        stage.setTime(gain);

        if (!stage.isReady()) {
            return false;
        }

        return true;
    }

    public void setCompositorTracker(CompositorTracker compositorTracker) {
        this.compositorTracker = compositorTracker;

        // When the given tracker is also a Tracker, it becomes the parent of this compositor's
        // tracker.
        if (this.compositorTracker instanceof Tracker) {
            tracker.setParent((Tracker) this.compositorTracker);
        }
    }

    @Override
    public void onResume() {
        // Posted so initialization runs through the command queue, where the EGL context check
        // applies.
        post(new Runnable() {
            @Override
            public void run() {
                ensureInitialized();
            }
        });
    }

    protected void releaseResources() {
        // Returns when stage is null, so a second call does nothing. Otherwise it tears down in
        // roughly the reverse order of doInitialize and releases the device acquired there;
        // failures are reported, not thrown.
        if (null == stage) {
            return;
        }

        if (null != draw2D) {
            draw2D.close();
            draw2D = null;
        }

        stage.release();
        stage = null;

        framebufferCache.close();
        composition.release();
        composition = null;

        for (int size = extensions.size(), i = 0; i < size; ++i) {
            extensions.get(i).onDestroy();
        }

        messageQueue.release();
        messageQueue = null;

        try {
            commandQueue.getDevice().release();
        } catch (IllegalStateException e) {
            tracker.reportThrowable(e);
        }
    }

    @Override
    public void realize() {
        // Runs inline, so the caller needs a current EGL context; unrealize likewise releases
        // inline.
        ensureInitialized();
    }

    @Override
    public void unrealize() {
        releaseResources();
    }

    @Override
    public void setVideoFrame(final int width, final int height) {
        // The size is stored by a posted runnable on the command queue.
        post(new Runnable() {
            @Override
            public void run() {
                setVideoSize(width, height);
            }
        });
    }

    @Override
    public void setVideoTransform(int width, int height, int rotationDegree, boolean mirror, float[] else_data) {
        // For 90 or 270 degrees width and height swap, so 1920 by 1080 becomes 1080 by 1920; 0 and
        // 180 keep their order.
        switch (rotationDegree) {
            case 90:
            case 270:
                int t = width;
                width = height;
                height = t;
                break;
            default:
                break;
        }

        setVideoFrame(width, height);
    }

    @Override
    public void setShardMask(int value) {
        // An unchanged value returns without posting. The field is written at once, so update
        // methods called before the posted runnable runs already use the new mask.
        if (shardMask != value) {
            shardMask = value;
        } else {
            return;
        }

        post(new Runnable() {
            @Override
            public void run() {
                onShardMaskChanged();
            }
        });
    }

    @Override
    public void onPause() {
        // Releases through the command queue; a later onResume rebuilds everything and replays the
        // stored tracks.
        post(new Runnable() {
            @Override
            public void run() {
                releaseResources();
            }
        });
    }

    @Override
    public void close() {
        // Only the extensions are released here; GL resources are released through onPause or
        // unrealize.
        post(new Runnable() {
            @Override
            public void run() {
                onClose();
            }
        });
    }

    private boolean hasTrackGroup() {
        // Null or empty collections count as absent and do not force the compose pass.
        return null != trackGroup && trackGroup.hasChildNodes();
    }

    private boolean hasTextTracks() {
        return null != textTracks && 0 < textTracks.length;
    }

    private boolean hasImageTracks() {
        return null != imageTracks && 0 < imageTracks.length;
    }

    @Override
    public void onRendered(Stage stage) {

    }

    @Override
    public final void onReady(Stage stage) {
        // Stage readiness callback that retries a layout parked in WAIT_READY.
        doScheduleLayout();
    }

    final void applySticker(String dir) {
        loadStickers(dir);
        if (null != compositorTracker) {
            compositorTracker.onAddSticker();
        }
    }

    private void loadStickers(String src) {
        // The path is stored first, so it survives even when composition is null or loading fails.
        // Any Throwable is reported with code 0 and not rethrown.
        stickerDir = src;

        try {
            loadStickerDocument(src);
        } catch (Throwable t) {
            TrackerFactory.create().reportException(0, t);
        }
    }

    private void loadStickerDocument(String src) throws Exception {
        if (null == composition) {
            return;
        }

        StickerRes1 stickerDocument = null;

        // A null path clears the sticker; the loaded document is cast to StickerRes1.
        if (null != src) {
            stickerDocument = (StickerRes1) StickerDocuments.loadStickerDocument(new File(src));
        }

        composition.setSticker(stickerDocument);
    }

    private void updateSticker(Project document) {
        // The lookup runs on the caller's thread with the current shardMask, and only the
        // resulting path is posted; no matching track posts null, which clears the sticker.
        StickerTrack track = ProjectCompat.findStickerTrack(document, shardMask);

        final String src;
        if (null != track) {
            src = track.getPath();
        } else {
            src = null;
        }

        post(new Runnable() {
            @Override
            public void run() {
                applySticker(src);
            }
        });
    }

    private void updateFilter(Project document) {
        final FilterTrack filterTrack = ProjectCompat.findFilterTrack(document.getDocument(), shardMask);

        post(new Runnable() {
            @Override
            public void run() {
                applyFilter(filterTrack);
            }
        });
    }

    private void updateImageTracks(Project document) {
        final ImageTrack[] imageTracks = ProjectCompat.findImageTracks(document, shardMask);

        post(new Runnable() {
            @Override
            public void run() {
                applyImageTracks(imageTracks);
            }
        });
    }

    private void updateTrack(Project document) {
        final Track track = ProjectCompat.findDrawingTrackGroup(document);

        post(new Runnable() {
            @Override
            public void run() {
                applyTrack(track);
            }
        });
    }

    private void updateTextTracks(Project document) {
        // Text tracks are looked up without shardMask, because NativeComposition.setTextTracks
        // filters them by mask. The caption tracker hears about it only for a non-empty array.
        final TextTrack[] textTracks = ProjectCompat.findTextTracks(document.getDocument());

        post(new Runnable() {
            @Override
            public void run() {
                setTextTracks(textTracks);

                if (null != compositorTracker && null != textTracks && 0 != textTracks.length) {
                    compositorTracker.onAddCaption();
                }
            }
        });
    }

    private void updateTrackGroup(Project document) {
        // The effect tracker is notified only when the found group has children.
        final TrackGroup trackGroup = ProjectCompat.findEffectTrackGroup(document, shardMask);

        post(new Runnable() {
            @Override
            public void run() {
                setTrackGroup(trackGroup);

                if (null != compositorTracker && null != trackGroup && trackGroup.hasChildNodes()) {
                    compositorTracker.onAddEffectTrack();
                }
            }
        });
    }

    private void updateFaceShaper(Project document) {
        final DefaultFaceShaperTrack track =
            ProjectCompat.findTrackByMask(
                document.getDocument().getDocumentElement(),
                DefaultFaceShaperTrack.class,
                shardMask);

        post(new Runnable() {
            @Override
            public void run() {
                applyFaceShaper(track);
            }
        });
    }

    private void updateSkinBeautifier(Project document) {
        final DefaultSkinBeautifierTrack track =
            ProjectCompat.findTrackByMask(
                document.getDocument().getDocumentElement(),
                DefaultSkinBeautifierTrack.class,
                shardMask);

        post(new Runnable() {
            @Override
            public void run() {
                applySkinBeautifier(track);
            }
        });
    }

    @Override
    public void notifyContentChanged(Project document, int mask) {
        if (0 != (mask & 1)) {
            updateFilter(document);
        }

        if (0 != (mask & 8)) {
            updateSticker(document);
        }

        if (0 != (mask & 2)) {
            updateSkinBeautifier(document);
        }

        if (0 != (mask & 4)) {
            updateFaceShaper(document);
        }

        if (0 != (mask & 0x80)) {
            updateTrackGroup(document);
        }

        if (0 != (mask & 0x40)) {
            updateTextTracks(document);
        }

        if (0 != (mask & 0x100)) {
            updateImageTracks(document);
        }

        if (0 != (mask & 0x400)) {
            updateTrack(document);
        }
    }
}
