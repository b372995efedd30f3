/*
 * Composites camera or video frames on a GL command queue and sends the result to a display
 * surface and, when one is attached, to a texture consumer. Extensions reach the compositor
 * through an inner host object: it supplies device images, face data, outputs and schedule times.
 * Each schedule it accepts runs one layout. The layout waits until every input source reports
 * ready, then renders the frame in up to four chained passes: beautify and sticker, overlay scene,
 * color filter, and display. Project edits arrive through notifyContentChanged, which looks up
 * tracks on the caller's thread and posts setters to the queue. Each setter stores its track and
 * applies it once the beauty composition exists. GL objects are built by doInitialize only while
 * an EGL context is current and are freed by releaseResources; the stored tracks and sizes are
 * replayed on the next initialization.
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
import com.taobao.taopai.opengl.Sampler;
import com.taobao.taopai.opengl.Texture;
import com.taobao.taopai.ref.AtomicRefCounted;
import com.taobao.taopai.ref.PassRef;
import com.taobao.taopai.stage.content.FaceActionDetector0;
import com.taobao.taopai.stage.content.ResourceView;
import com.taobao.taopai.tracking.CompositorStatistics;
import com.taobao.taopai.tracking.CompositorTracker;
import com.taobao.taopai.tracking.Tracker;
import com.taobao.taopai.tracking.TrackerFactory;
import com.taobao.taopai.util.ThreadCompat;
import com.taobao.tixel.android.graphics.TypefaceResolver;
import com.taobao.tixel.api.content.StickerDocuments;
import com.taobao.tixel.api.media.android.BitmapLoader;
import com.taobao.tixel.api.stage.Extension;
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

/**
 * Registers itself as the stage callback in doInitialize, so onReady can resume a layout that
 * stalled while waiting for resources.
 */
public final class LegacyCompositorImpl extends AbstractCompositor implements Stage.Callback {
    static {
        // Runs once at class load, so engine setup precedes every constructor call and every
        // native object built in doInitialize.
        EngineModule.initialize();
    }

    /**
     * Pass bits for renderFrame's mask: stage is beautify plus stickers, overlay is the scene
     * graph, filter is the color palette pass, and display is the final draw to the surface. The
     * bit count gives the number of passes.
     */
    private static final int FLAG_STAGE = 1 << 0;
    private static final int FLAG_OVERLAY = 1 << 1;
    private static final int FLAG_FILTER = 1 << 2;
    private static final String TAG = "LegacyCompositor";
    /**
     * Layout state machine. IDLE accepts a new schedule. LAYOUT_PENDING means startLayout is
     * posted. READY means runLayout may proceed. WAITING means an input was not ready, and onReady
     * or the host's refresh must resume it. RENDERING covers renderFrame. No state uses the value
     * 1.
     */
    private static final int STATE_IDLE = 0;
    private static final int STATE_LAYOUT_PENDING = 2; // layout posted
    private static final int STATE_READY = 3; // layout runs
    private static final int STATE_WAITING = 4; // layout blocks for resources
    private static final int STATE_RENDERING = 5;
    private static final int FLAG_DISPLAY = 1 << 3;

    /**
     * When true, the track setters never schedule a layout themselves, and frames start only
     * through submitSchedule.
     */
    private final boolean liveMode;

    protected final DefaultCommandQueue commandQueue;
    protected BeautyComposition beautyComposition;
    protected Stage stage;
    protected FramebufferCache framebufferCache;
    protected StickerDisplayLayer stickerLayer;

    private Context context;
    private final TypefaceResolver typefaceResolver;
    private final Tracker tracker;
    private final BitmapLoader bitmapLoader;
    private final ArrayList<AbstractExtension> extensions;
    private DataHost dataHost;
    private DeviceImageHost deviceImageHost;
    private final ExtensionHostImpl extensionHost;
    private final FrameContext frameContext;
    private final ScheduleData scheduleData;
    private Draw2DContext draw2D;
    /**
     * Reused Draw2DContext parameter block for the display pass. Output layout and image texture
     * are rewritten every frame, but display modes other than -1 and 25 keep the rectangles as
     * last written.
     */
    private ByteBuffer parameterSet;

    private final FaceActionDetector0 faceActionDetector = new FaceActionDetector0();

    protected TextureOutputLink textureOutput;

    /**
     * Written by setShardMask and read by the track lookups on caller threads; volatile so a new
     * value is seen there. -1 has every bit set.
     */
    private volatile int shardMask = -1;

    /**
     * At -1, whether a display pass runs depends only on textureOutput; any other value forces a
     * display pass.
     */
    private int displayMode = -1;

    private RenderOutput renderOutput;
    private int layoutState = STATE_IDLE;
    private MessageQueue messageQueue;
    private String stickerDir;

    /**
     * Cached so doInitialize can replay sizes that were set before the GL objects existed or after
     * a release.
     */
    private int videoWidth;
    private int videoHeight;
    protected int surfaceWidth;
    protected int surfaceHeight;

    /**
     * Latest values handed to the setters. They survive releaseResources and are re-applied by
     * doInitialize.
     */
    private TrackGroup effectGroup = null;
    private TextTrack[] textTracks;
    private ImageTrack[] imageTracks;
    private DefaultSkinBeautifierTrack skinBeautifierTrack;
    private DefaultFaceShaperTrack faceShaperTrack;
    protected FilterTrack filterTrack;
    private Track track;

    private CompositorStatistics statistics;

    private SurfaceTextureRender surfaceRender;

    private CompositorTracker compositorTracker;

    /**
     * Builds only plain Java state; no GL object is created until initializeIfNeeded runs with a
     * current EGL context.
     */
    public LegacyCompositorImpl(
        Context context,
        DefaultCommandQueue commandQueue,
        TypefaceResolver typefaceResolver,
        boolean liveMode,
        CompositorStatistics statistics,
        CompositorTracker compositorTracker
    ) {
        this.extensions = new ArrayList<>();
        this.scheduleData = new ScheduleData();
        this.frameContext = new FrameContext();
        this.extensionHost = new ExtensionHostImpl();
        this.tracker = TrackerFactory.create();

        this.context = context;
        this.commandQueue = commandQueue;
        this.context = context;

        this.typefaceResolver = typefaceResolver;
        this.liveMode = liveMode;

        this.bitmapLoader = createBitmapLoader();

        this.statistics = statistics;

        // mount custom compositor tracker
        if (compositorTracker != null) {
            this.compositorTracker = compositorTracker;
            // A compositor tracker that also implements Tracker becomes the parent of the tracker
            // handed to extensions.
            if (this.compositorTracker instanceof Tracker) {
                ((Tracker) this.tracker).setParent((Tracker) this.compositorTracker);
            }
        }
    }

    /**
     * Returns false until the stage, device image host, composition and sticker layer all exist.
     * With rebindTime it moves the stage clock to gain and the sticker clock to gain times 1000
     * (gain 1.5 gives 1.5 and 1500). It then requires the device image, the optional data host and
     * the stage to be ready.
     */
    private boolean syncAndCheckReady(boolean rebindTime) {
        if (null == stage
            || null == deviceImageHost
            || null == beautyComposition
            || null == stickerLayer) {
            return false;
        }
        // Only the first attempt of a layout rebinds time; a layout resumed after WAITING calls
        // this with false and skips setTime.
        if (rebindTime) {
            float gain = scheduleData.gain;
            stage.setTime(gain);
            if (null != stickerLayer) {
                stickerLayer.setCurrentTime((long)(gain * 1000));
            }
        }
        return deviceImageHost.isReady() && (null == dataHost || dataHost.isReady()) && stage.isReady();
    }

    private void releaseExtensions() {
        for (AbstractExtension extension : this.extensions) {
            extension.release();
        }
        this.extensions.clear();
    }

    private void onRebindTextTracks() {
        setTextTracks(textTracks);
    }

    private void scheduleLayoutUnlessLive() {
        if (liveMode) {
            return;
        }

        scheduleLayout();
    }

    /**
     * Queue entry points used as method references, so posted work runs when the command queue
     * executes it.
     */
    final void onLayoutPosted() {
        startLayout();
    }

    final void onReleaseExtensions() {
        releaseExtensions();
    }

    final void onContinueLayoutPosted() {
        onContinueLayout();
    }

    /**
     * Extensions get onStart before the readiness check; the matching onStop comes only after a
     * frame is rendered in runLayout.
     */
    private void startLayout() {
        for (AbstractExtension extension : this.extensions) {
            extension.onStart();
        }

        this.layoutState = STATE_READY;
        runLayout(true);
    }

    private void onContinueLayout() {
        runLayout(false);
    }

    /**
     * Moves a WAITING layout back to READY and posts a continuation that re-runs the readiness
     * check without rebinding time. Any other state is only logged.
     */
    private void resumeLayoutAfterReady() {
        switch (layoutState) {
            case STATE_WAITING:
                postToQueue(this::onContinueLayoutPosted);
                layoutState = STATE_READY;
                break;
            default:
                Log.errorFormat(TAG, "doScheduleLayoutChecked: unexpected state %d", layoutState);
                break;
        }
    }

    /**
     * Starts a layout only from IDLE and drops calls in any other state, so at most one
     * startLayout is posted at a time.
     */
    protected void scheduleLayout() {
        switch (this.layoutState) {
            case STATE_IDLE:
                this.layoutState = STATE_LAYOUT_PENDING;
                postToQueue(this::onLayoutPosted);
                break;
            default:
                break;
        }
    }

    /**
     * Does nothing without a current EGL context or when the stage already exists, so it can run
     * on every resume. A failed device acquire leaves stage null, and the next call tries again.
     */
    protected void initializeIfNeeded() {
        if (EGL14.eglGetCurrentContext().equals(EGL14.EGL_NO_CONTEXT)) {
            return;
        }
        if (null == this.stage) {
            doInitialize();
        }
    }

    private void notifyEndFrame() {
        final CompositorStatistics statistics = this.statistics;
        if (statistics != null) {
            statistics.onEndFrame();
        }
    }

    /**
     * Builds a bit mask of passes for this frame, then runs them in order; each pass reads the
     * texture the previous one left in frameContext. Depth starts at the pass count minus one, so
     * every pass but the last renders into a fresh offscreen texture and the last renders straight
     * to renderOutput. Example: beautifier on, no overlays, no palette, no texture output and
     * displayMode -1 give mask 1, one pass and depth 0, so the beautify pass draws directly to the
     * output.
     */
    private void renderFrame() {
        if (null == stage
            || null == beautyComposition
            || null == deviceImageHost) {
            return;
        }

        // The frame timestamp is gain times 1e9; gain 0.5 gives 500000000.
        final long timestamp = (long) (scheduleData.gain * 1E9f);

        this.onBeginRender();

        int mask = 0;
        if (this.beautyComposition.skinBeautifier.enabled || this.beautyComposition.faceShaper.enabled) {
            mask |= FLAG_STAGE;
        }
        if (this.stickerLayer.isActive()) {
            mask |= FLAG_STAGE;
        }

        // A drawing track alone is enough for the overlay pass; without it, the overlay runs only
        // for effects, text or images.
        boolean hasColorFilterTrack = null != this.beautyComposition.drawing.getTrack();
        if (hasEffectGroup() || hasTextTracks() || hasImageTracks()) {
            mask |= FLAG_OVERLAY;
        } else if (hasColorFilterTrack) {
            mask |= FLAG_OVERLAY;
        }
        if (hasColorPalette()) {
            mask |= FLAG_FILTER;
        }

        // With a texture consumer and no other work, the overlay pass is added so there is a
        // rendered texture to write. textureOutput alone gives mask 2, which becomes 10 once the
        // display bit below is added: two passes.
        if (null != textureOutput
            && 0 == (mask & (FLAG_STAGE | FLAG_OVERLAY | FLAG_FILTER))
        ) {
            mask |= FLAG_OVERLAY;
        }
        if (-1 != displayMode) {
            mask |= FLAG_DISPLAY;
        }
        if (null != textureOutput) {
            mask |= FLAG_DISPLAY;
        }
        // With no work at all, the input is still drawn once through the stage pass. A
        // display-only mask gets an overlay pass first, so the display pass draws a rendered
        // image.
        if (mask == 0) {
            mask |= FLAG_STAGE;
        }
        if (mask == FLAG_DISPLAY) {
            mask |= FLAG_OVERLAY;
        }
        final int rendererCount = Integer.bitCount(mask);

        // The detector is updated first, so the sticker layer receives this frame's face data
        // together with the detector's state.
        if (dataHost != null) {
            ResourceView faceData = dataHost.getResource();

            faceActionDetector.update(faceData);
            if (surfaceRender != null) {
                surfaceRender.updateFaceData(faceData);
            }
            if (stickerLayer != null) {
                stickerLayer.applyFaceData(faceData, faceActionDetector);
            }
        }

        this.frameContext.width = surfaceWidth;
        this.frameContext.height = surfaceHeight;
        this.frameContext.commandQueue = commandQueue;
        this.frameContext.output = renderOutput;
        this.frameContext.timestamp = timestamp;
        // depth counts the passes left after the current one; each beginPass decrements it.
        this.frameContext.initialize(rendererCount - 1);
        // The chain starts from the device image and its transform; each offscreen endPass
        // replaces this texture and releases the old one.
        this.frameContext.setTexture(deviceImageHost.acquireTexture(), deviceImageHost.getTransformMatrix());

        // beautifier and sticker render
        if ((mask & FLAG_STAGE) != 0) {
            this.frameContext.beginPass();
            this.renderToTarget(this.frameContext);
            this.frameContext.endPass();
        }

        this.onRenderProgress(0);

        this.onRenderProgress(1);

        // composite render
        if ((mask & FLAG_OVERLAY) != 0) {
            this.frameContext.beginPass();
            // bind video frame texture to background
            if (null != this.beautyComposition.backgroundTexture) {
                Texture image = this.frameContext.texture.get();
                this.beautyComposition.backgroundTexture.setTexture(image.target, image.id, this.frameContext.textureMatrix);
            }
            this.stage.render(this.frameContext.getOffscreenId());
            this.frameContext.endPass();
        }

        this.onRenderProgress(2);

        // filter render
        if ((mask & FLAG_FILTER) != 0) {
            this.frameContext.beginPass();
            renderToTexture(this.frameContext);
            this.frameContext.endPass();
        }

        // Cached framebuffers attached by this frame's passes are reset before the display pass,
        // which draws through draw2D instead.
        this.framebufferCache.reset();

        // The consumer gets its own retained reference to the latest texture, taken before the
        // display pass; finish later drops only frameContext's reference.
        if (null != this.textureOutput) {
            AtomicRefCounted<Texture> frame = this.frameContext.texture.retain();
            this.textureOutput.write(this.commandQueue, frame, timestamp);
        }

        if ((mask & FLAG_DISPLAY) != 0) {
            this.frameContext.beginPass();
            Texture image = this.frameContext.texture.get();
            ByteBuffer dst = this.parameterSet;
            Draw2DContext.setOutputLayout(dst, image.target, this.surfaceWidth, this.surfaceHeight);
            // -1 and 25 differ only in the layout hint, 1 versus 2, and both map the full surface
            // rectangle onto itself. Other modes keep the rectangles left in parameterSet.
            switch (displayMode) {
                case -1:
                    draw2D.setLayoutHint(1, surfaceWidth, surfaceHeight);
                    Draw2DContext.setSrcRect(dst, 0, 0, surfaceWidth, surfaceHeight);
                    Draw2DContext.setDstRect(dst, 0, 0, surfaceWidth, surfaceHeight);
                    break;
                case 25:
                    draw2D.setLayoutHint(2, surfaceWidth, surfaceHeight);
                    Draw2DContext.setSrcRect(dst, 0, 0, surfaceWidth, surfaceHeight);
                    Draw2DContext.setDstRect(dst, 0, 0, surfaceWidth, surfaceHeight);
                    break;
                default:
                    break;
            }

            Draw2DContext.setImageTexture(dst, 0, image.id, Matrix4.IDENTITY);
            draw2D.drawImage(dst);

            this.frameContext.endPass();
        }

        DrawPass.unbindAll();

        this.onRenderProgress(3);

        // Releases frameContext's last texture reference; a texture written to textureOutput lives
        // on through its own retain.
        this.frameContext.finish();

        this.notifyEndFrame();
    }

    /**
     * Any Throwable from the preferred loader's getInstance, linkage errors included, selects the
     * default loader instead.
     */
    private static BitmapLoader createBitmapLoader() {
        try {
            return PhenixBitmapLoader.getInstance();
        } catch (final Throwable ex) {
            // fall back to the default loader
            return DefaultBitmapLoader.getInstance();
        }
    }

    /**
     * Beautify and sticker pass. surfaceRender draws the current texture into the pass target,
     * then stickers draw on top of it. This pass always runs first, so the texture is still the
     * device image and the device transform applies. A GL_TEXTURE_2D target is wrapped in a cached
     * framebuffer of surface size. GL_FRAMEBUFFER with id 0 means the default framebuffer of the
     * final pass. Any other target falls back to 0.
     */
    private void renderToTarget(FrameContext context) {
        DrawPass.bindTextureSampler(context.texture.get(), Sampler.LINEAR_CLAMP_TO_EDGE);
        final int attachmentTarget = context.getOffscreenTarget();
        int framebuffer = context.getOffscreenId();
        switch (attachmentTarget) {
            case GLES20.GL_FRAMEBUFFER:
                break;
            case GLES20.GL_TEXTURE_2D:
                framebuffer = this.framebufferCache.attachTexture(surfaceWidth, surfaceHeight, framebuffer);
                break;
            default:
                framebuffer = 0;
        }
        this.surfaceRender.render(true, context.getTextureTarget(), context.getTextureId(), GLES20.GL_FRAMEBUFFER,
            framebuffer, deviceImageHost.getTransformMatrix(), this.beautyComposition);
        // Binds the pass framebuffer so the stickers draw into the same target as the beautified
        // frame.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffer);
        this.stickerLayer.draw();
        DrawPass.unbindAll();
    }

    private void setBeautifierTrack(DefaultSkinBeautifierTrack beautifierTrack) {
        this.skinBeautifierTrack = beautifierTrack;
        if (null == this.beautyComposition) {
            return;
        }
        this.beautyComposition.skinBeautifier.applyTrack(skinBeautifierTrack);
    }

    /**
     * Stores the tracks and, once the composition exists, applies them filtered by the current
     * shard mask; setShardMask re-runs this to apply a new mask.
     */
    private void setTextTracks(TextTrack[] tracks) {
        this.textTracks = tracks;

        if (null == this.beautyComposition) {
            return;
        }

        this.beautyComposition.setTextTracks(this.textTracks, this.shardMask);
        this.scheduleLayoutUnlessLive();
    }

    /**
     * Pushes the new canvas size to each GL object that exists, then re-applies the text tracks
     * against the new size.
     */
    private void updateSurfaceSize(int width, int height) {
        this.surfaceWidth = width;
        this.surfaceHeight = height;

        if (null != this.stage) {
            this.stage.setSize(surfaceWidth, surfaceHeight);
        }

        if (null != this.beautyComposition) {
            this.beautyComposition.setCanvasSize(surfaceWidth, surfaceHeight);
        }

        if (null != this.surfaceRender) {
            this.surfaceRender.onSurfaceChanged(surfaceWidth, surfaceHeight);
        }

        if (null != this.deviceImageHost) {
            this.deviceImageHost.onSizeChanged(surfaceWidth, surfaceHeight);
        }

        setTextTracks(textTracks);
    }

    /**
     * The video size reaches only the sticker layer; the render passes use the surface size.
     */
    private void updateVideoSize(int w, int h) {
        this.videoWidth = w;
        this.videoHeight = h;

        if (null != this.stickerLayer) {
            stickerLayer.configureSize(w, h);
        }
    }

    /**
     * Filter pass: surfaceRender runs with false as its first argument and samples the current
     * texture through its matrix. After any earlier offscreen pass that matrix is null, so the
     * identity matrix is used.
     */
    private void renderToTexture(FrameContext context) {
        DrawPass.bindTextureSampler(context.texture.get(), Sampler.LINEAR_CLAMP_TO_EDGE);
        final int attachmentTarget = context.getOffscreenTarget();
        int framebuffer = context.getOffscreenId();
        switch (attachmentTarget) {
            case GLES20.GL_FRAMEBUFFER:
                break;
            case GLES20.GL_TEXTURE_2D:
                framebuffer = this.framebufferCache.attachTexture(surfaceWidth, surfaceHeight, framebuffer);
                break;
            default:
                framebuffer = 0;
                break;
        }
        this.surfaceRender.render(false, context.getTextureTarget(), context.getTextureId(), GLES20.GL_FRAMEBUFFER,
            framebuffer, null != context.textureMatrix ? context.textureMatrix : Matrix4.IDENTITY, this.beautyComposition);
    }

    private void setFaceShaperTrack(DefaultFaceShaperTrack faceShaperTrack) {
        this.faceShaperTrack = faceShaperTrack;

        if (null == this.beautyComposition) {
            return;
        }

        this.beautyComposition.faceShaper.applyTrack(faceShaperTrack);
    }

    /**
     * With no track, the palette path is cleared and the weight is set to 1.0.
     */
    private void setFilterTrack(FilterTrack track) {
        this.filterTrack = track;

        if (null == this.beautyComposition) {
            return;
        }

        String colorPaletteURL = this.filterTrack == null ? null : this.filterTrack.getColorPalettePath();
        float weight = this.filterTrack == null ? 1.0f : this.filterTrack.getWeight();

        this.beautyComposition.colorFilter.setColorPalettePath(colorPaletteURL);
        this.beautyComposition.colorFilter.setWeight(weight);

        this.scheduleLayoutUnlessLive();
    }

    private void setTrack(Track track) {
        this.track = track;

        if (null == this.beautyComposition) {
            return;
        }

        this.beautyComposition.setDrawingTrack(track);
        this.scheduleLayoutUnlessLive();
    }

    /**
     * Rebuilds the overlay group from scratch on each call. Every child node is cast to
     * EffectTrack and becomes one effect element carrying that track's in and out points. A null
     * group leaves the overlay empty.
     */
    private void setEffectGroup(TrackGroup group) {
        this.effectGroup = group;

        if (null == this.beautyComposition) {
            return;
        }

        GroupElement effectLayer = this.beautyComposition.overlayGroup;
        effectLayer.removeAllChildren();

        if (null != group) {
            for (Node childNode : group.getChildNodes()) {
                EffectTrack effectTrack = (EffectTrack)childNode;
                LegacyEffectElement effect = new LegacyEffectElement();
                effectLayer.addChild(effect);
                effect.setEffect(effectTrack.getEffect());
                effect.setInPoint(effectTrack.getInPoint());
                effect.setOutPoint(effectTrack.getOutPoint());
            }
        }

        this.scheduleLayoutUnlessLive();
    }

    private void setImageTracks(ImageTrack[] tracks) {
        this.imageTracks = tracks;

        if (null == this.beautyComposition) {
            return;
        }

        this.beautyComposition.setImageTracks(this.imageTracks);
        this.scheduleLayoutUnlessLive();
    }

    /**
     * Acquires the device, builds every GL-side object, then replays the cached sizes and tracks,
     * because setters called earlier only stored their values. If acquire throws
     * IllegalStateException, the error is reported and nothing is built, so stage stays null.
     */
    private void doInitialize() {
        try {
            this.commandQueue.getDevice().acquire();
        } catch (IllegalStateException ex) {
            tracker.reportThrowable(ex);
            return;
        }

        this.messageQueue = new MessageQueue();
        for (AbstractExtension extension : this.extensions) {
            extension.onCreate();
        }

        AssetManager assets = this.context.getApplicationContext().getAssets();

        this.draw2D = new Draw2DContext(assets);
        this.parameterSet = Draw2DContext.createParameterSet();
        this.framebufferCache = new FramebufferCache();

        {
            this.stickerLayer = new StickerDisplayLayer(assets, bitmapLoader);
            this.stickerLayer.createPipelines();
        }

        this.stage = new Stage(this.messageQueue, this.context.getAssets());
        this.stage.setRenderer(1);
        this.stage.setCallback(this);

        this.beautyComposition = new BeautyComposition();
        this.beautyComposition.drawing.setTypefaceResolver(typefaceResolver);
        this.surfaceRender = new SurfaceTextureRender(this.context);
        // Runs after the composition and surface renderer exist, so the size reaches both; it also
        // applies the text tracks once.
        updateSurfaceSize(this.surfaceWidth, this.surfaceHeight);
        this.stage.setScene(this.beautyComposition.scene);

        updateVideoSize(videoWidth, videoHeight);

        // Replays the stored tracks. In non-live mode these calls may post a layout, but only one,
        // since scheduleLayout posts only from IDLE.
        setEffectGroup(this.effectGroup);
        setTextTracks(this.textTracks);
        setImageTracks(this.imageTracks);
        setStickerDir(this.stickerDir);
        setBeautifierTrack(this.skinBeautifierTrack);
        setFaceShaperTrack(this.faceShaperTrack);
        setFilterTrack(this.filterTrack);
        setTrack(this.track);

        this.stage.setTime(0.f);
    }

    /**
     * Only READY may run. A failed readiness check parks the layout in WAITING without calling
     * onStop. A success renders the frame, returns to IDLE and then calls onStop on each
     * extension.
     */
    private void runLayout(boolean rebindTime) {
        switch (this.layoutState) {
            case STATE_READY:
                if (!syncAndCheckReady(rebindTime)) {
                    this.layoutState = STATE_WAITING;
                    return;
                }
                this.layoutState = STATE_RENDERING;
                renderFrame();
                this.layoutState = STATE_IDLE;

                for (AbstractExtension extension : this.extensions) {
                    extension.onStop();
                }
                break;
            default:
                Log.errorFormat(TAG, "doLayoutChecked: unexpected state %d", layoutState);
                break;
        }
    }

    /**
     * Looks the group up on the calling thread with the shard mask of that moment, then applies it
     * on the queue. The tracker hears of effects only when the group has children.
     */
    private void queueEffectGroupUpdate(final Project projectSession) {
        TrackGroup group = ProjectCompat.findEffectTrackGroup(projectSession, this.shardMask);

        postToQueue(new Runnable() {
            @Override
            public void run() {
                LegacyCompositorImpl.this.setEffectGroup(group);
                if (compositorTracker != null && group != null && group.hasChildNodes()) {
                    compositorTracker.onAddEffectTrack();
                }
            }
        });
    }

    private void queueTextUpdate(Project projectSession) {
        // The text lookup ignores the shard mask; the mask is applied in setTextTracks, and
        // setShardMask re-applies only text tracks.
        TextTrack[] textTracks = ProjectCompat.findTextTracks(projectSession.getDocument());
        postToQueue(new Runnable() {
            @Override
            public void run() {
                LegacyCompositorImpl.this.setTextTracks(textTracks);
                if (compositorTracker != null && textTracks != null && textTracks.length != 0) {
                    compositorTracker.onAddCaption();
                }
            }
        });
    }

    private void queueImageUpdate(Project projectSession) {
        ImageTrack[] imageTracks = ProjectCompat.findImageTracks(projectSession, this.shardMask);
        postToQueue(() -> updateImageTracks(imageTracks));
    }

    private void queueTrackUpdate(Project projectSession) {
        Track track = ProjectCompat.findDrawingTrackGroup(projectSession);
        postToQueue(() -> updateTrack(track));
    }

    private void queueBeautifierUpdate(Project projectSession) {
        final DefaultSkinBeautifierTrack beautifierTrack = ProjectCompat.findTrackByMask(
            projectSession.getDocument().getDocumentElement(), DefaultSkinBeautifierTrack.class, this.shardMask);
        postToQueue(() -> updateBeautifier(beautifierTrack));
    }

    private void queueFaceShaperUpdate(Project projectSession) {
        final DefaultFaceShaperTrack faceShaperTrack = ProjectCompat.findTrackByMask(
            projectSession.getDocument().getDocumentElement(), DefaultFaceShaperTrack.class, this.shardMask);
        postToQueue(() -> updateFaceShaper(faceShaperTrack));
    }

    private void queueFilterUpdate(Project projectSession) {
        FilterTrack filterTrack = ProjectCompat.findFilterTrack(projectSession.getDocument(), this.shardMask);
        postToQueue(() -> updateFilter(filterTrack));
    }

    /**
     * Stores the path before loading, so doInitialize can replay it. Any load error is reported
     * with code 0, and a failed document load skips applySticker.
     */
    private void setStickerDir(String path) {
        this.stickerDir = path;
        try {
            loadStickerRes(stickerDir);
        } catch (Throwable ex) {
            TrackerFactory.create().reportException(0, ex);
        }
    }

    /**
     * Returns without a sticker layer and relies on doInitialize to replay the path later; a null
     * path applies null.
     */
    private void loadStickerRes(String stickerDir) throws Exception {
        if (stickerLayer == null) {
            return;
        }

        StickerRes1 res = null;
        if (stickerDir != null) {
            res = (StickerRes1) StickerDocuments.loadStickerDocument(new File(stickerDir));
        }

        stickerLayer.applySticker(res);
    }

    private void queueStickerUpdate(Project projectSession) {
        StickerTrack stickerTrack = ProjectCompat.findStickerTrack(projectSession, this.shardMask);
        String path = stickerTrack != null ? stickerTrack.getPath() : null;
        postToQueue(() -> applySticker(path));
    }

    /**
     * Resets the array buffer and framebuffer bindings to 0 after beginRender, so each frame's
     * passes start from the same binding state.
     */
    private void onBeginRender() {
        commandQueue.beginRender(this.renderOutput);

        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);

        final CompositorStatistics statistics = this.statistics;
        if (statistics != null) {
            statistics.onBeginFrame();
        }
    }

    private void onRenderProgress(int stage) {
        final CompositorStatistics statistics = this.statistics;
        if (statistics != null) {
            statistics.onRenderProgress(stage);
        }
    }

    /**
     * An empty palette path counts as no palette, so the filter pass is skipped.
     */
    private boolean hasColorPalette() {
        return this.filterTrack != null && !TextUtils.isEmpty(this.filterTrack.getColorPalettePath());
    }

    private boolean hasEffectGroup() {
        return this.effectGroup != null && this.effectGroup.hasChildNodes();
    }

    private boolean hasTextTracks() {
        return this.textTracks != null && this.textTracks.length > 0;
    }

    private boolean hasImageTracks() {
        return this.imageTracks != null && this.imageTracks.length > 0;
    }

    /**
     * Every extension receives the shared inner host. The list keeps creation order, which sets
     * the order of onCreate, onStart, onStop and onDestroy calls and of getExtension's search.
     */
    @Override
    public <T extends AbstractExtension> T createExtension(ObjectFactory1<ExtensionHost, T> factory) {
        T extension = factory.create(this.extensionHost);

        this.extensions.add(extension);
        return extension;
    }

    /**
     * Only posts the extension release; GL objects are freed through onPause or unrealize.
     */
    @Override
    public void close() {
        postToQueue(this::onReleaseExtensions);
    }

    @Override
    public void onPause() {
        postToQueue(this::releaseResources);
    }

    /**
     * realize and unrealize do their work on the calling thread, while onResume and onPause post
     * the same work to the queue.
     */
    @Override
    public void realize() {
        this.initializeIfNeeded();
    }

    @Override
    public void onResume() {
        postToQueue(this::initializeIfNeeded);
    }

    @Override
    public void unrealize() {
        this.releaseResources();
    }

    final void onRebindTextureTracks() {
        onRebindTextTracks();
    }

    /**
     * Each flag bit selects one lookup: 1 filter, 2 skin beautifier, 4 face shaper, 8 sticker,
     * 0x40 text, 0x80 effects, 0x100 images, 0x400 drawing track. Flags 0x41 queue the filter and
     * text updates, posted in the order of the checks here.
     */
    @Override
    public void notifyContentChanged(Project projectSession, int flags) {
        if ((flags & 1) != 0) {
            queueFilterUpdate(projectSession);
        }
        if ((flags & 8) != 0) {
            queueStickerUpdate(projectSession);
        }
        if ((flags & 2) != 0) {
            queueBeautifierUpdate(projectSession);
        }
        if ((flags & 4) != 0) {
            queueFaceShaperUpdate(projectSession);
        }
        if ((flags & 0x80) != 0) {
            queueEffectGroupUpdate(projectSession);
        }
        if ((flags & 0x40) != 0) {
            queueTextUpdate(projectSession);
        }
        if ((flags & 0x100) != 0) {
            queueImageUpdate(projectSession);
        }
        if ((flags & 0x400) != 0) {
            queueTrackUpdate(projectSession);
        }
    }

    @Override
    public Composition0 getComposition() {
        return this;
    }

    /**
     * An unchanged mask does nothing. A change posts a re-apply of the stored text tracks, while
     * other tracks pick up the mask at their next lookup.
     */
    @Override
    public void setShardMask(int mask) {
        if (this.shardMask == mask) {
            return;
        }
        this.shardMask = mask;
        postToQueue(this::onRebindTextureTracks);
    }

    @Override
    public void setVideoFrame(final int width, final int height) {
        postToQueue(new Runnable() {
            @Override
            public void run() {
                LegacyCompositorImpl.this.updateVideoSize(width, height);
            }
        });
    }

    /**
     * 90 and 270 swap the axes, so 1280x720 at 90 becomes 720x1280 before reaching setVideoFrame;
     * other angles pass through unchanged.
     */
    @Override
    public void setVideoTransform(int w, int h, int rotate, boolean mirrorY, float[] transform) {
        int width, height;
        switch (rotate) {
            case 90:
            case 270:
                width = h;
                height = w;
                break;
            default:
                width = w;
                height = h;
                break;
        }
        setVideoFrame(width, height);
    }

    final void updateBeautifier(DefaultSkinBeautifierTrack beautifierTrack) {
        this.setBeautifierTrack(beautifierTrack);
        if (this.compositorTracker != null) {
            this.compositorTracker.updateBeautyData();
        }
    }

    /**
     * Returns at once when stage is null, so a call before initialization, or a second call, does
     * nothing. Otherwise it frees the objects doInitialize built, calls onDestroy on the
     * extensions, and releases the device acquired there. Stored tracks and sizes are kept for the
     * next doInitialize.
     */
    protected void releaseResources() {
        if (null == this.stage) {
            return;
        }
        if (null != this.draw2D) {
            this.draw2D.close();
            this.draw2D = null;
        }
        this.stage.release();
        this.stage = null;
        this.framebufferCache.close();
        this.stickerLayer.close();
        this.beautyComposition.release();
        this.beautyComposition = null;
        if (null != this.surfaceRender) {
            this.surfaceRender.release();
            this.surfaceRender = null;
        }
        for (AbstractExtension extension : this.extensions) {
            extension.onDestroy();
        }
        this.messageQueue.release();
        this.messageQueue = null;
        try {
            this.commandQueue.getDevice().release();
        } catch (IllegalStateException ex) {
            tracker.reportThrowable(ex);
        }
    }

    protected void postToQueue(Runnable command) {
        this.commandQueue.post(command);
    }

    final void updateFaceShaper(DefaultFaceShaperTrack faceShaperTrack) {
        this.setFaceShaperTrack(faceShaperTrack);
        if (this.compositorTracker != null) {
            this.compositorTracker.updateShapeData();
        }
    }

    final void updateFilter(FilterTrack filterTrack) {
        this.setFilterTrack(filterTrack);
        if (this.compositorTracker != null) {
            this.compositorTracker.onAddFilter();
        }
    }

    @Override
    public void onRendered(Stage stage) {

    }

    /**
     * Only a layout parked in WAITING is resumed; ready signals in any other state are ignored.
     */
    @Override
    public final void onReady(Stage stage) {
        if (STATE_WAITING == this.layoutState) {
            resumeLayoutAfterReady();
        }
    }

    final void updateTrack(Track track) {
        this.setTrack(track);
    }

    final void updateImageTracks(ImageTrack[] tracks) {
        this.setImageTracks(tracks);
    }

    /**
     * Host handed to every extension; it writes the outputs, hosts, schedule and sizes straight
     * into the outer fields.
     */
    private class ExtensionHostImpl extends ExtensionHost {
        @Override
        public void refresh() {
            // Calls resumeLayoutAfterReady directly, so a refresh outside WAITING only logs an
            // error.
            resumeLayoutAfterReady();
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
        public BitmapLoader getBitmapLoader() {
            return bitmapLoader;
        }

        @Override
        public void addAlgorithmOutput(AlgorithmOutputLink link) {
        }

        @Override
        public void addRenderStateOutput(RenderStateOutputLink link) {
        }

        /**
         * Checked against the command queue's handler; renderFrame, which reads this field, runs
         * from that queue.
         */
        @Override
        public void addTextureOutput(TextureOutputLink output) {
            ThreadCompat.checkThread(commandQueue.getHandler());
            textureOutput = output;
        }

        @Override
        public void bindRenderOutput(@Nullable RenderOutput output, int width, int height) {
            ThreadCompat.checkThread(commandQueue.getHandler());
            renderOutput = output;
            // A null output is passed to beginRender and the surface size is left unchanged; a
            // real output resizes the whole pipeline.
            if (null == renderOutput) {
                commandQueue.beginRender((RenderOutput) null);
            } else {
                updateSurfaceSize(width, height);
            }
        }

        @Override
        public void bindRenderOutputLayer(@Nullable RenderOutput output, int layerId, int width, int height) {
            ThreadCompat.checkThread(commandQueue.getHandler());
            renderOutput = output;
            if (null == renderOutput) {
                commandQueue.beginRender((RenderOutput) null);
            } else {
                updateSurfaceSize(width, height);
            }
        }

        @Override
        public void addDataHost(DataHost host) {
            dataHost = host;
        }

        @Override
        public void setDeviceImageHost(DeviceImageHost host) {
            deviceImageHost = host;
        }

        /**
         * Accepted only in IDLE. While a layout is pending, waiting or rendering, the schedule is
         * refused with false and the caller must resubmit. On success the gain and timestamp are
         * copied, so the caller's ScheduleData is not kept.
         */
        @Override
        public boolean submitSchedule(ScheduleData data) {
            if (layoutState != STATE_IDLE) {
                return false;
            }

            scheduleData.gain = data.gain;
            scheduleData.timestamp = data.timestamp;
            scheduleLayout();

            return true;
        }

        @Override
        public void setFrameSize(int width, int height) {
        }

        @Override
        public long getTimestamp() {
            return scheduleData.timestamp;
        }

        @Override
        public Context getContext() {
            return context;
        }

        @Override
        public void setLayerVisible(int layer, boolean visible) {
        }

        @Override
        public void setCanvasSize(int width, int height) {
            updateSurfaceSize(width, height);
        }

        /**
         * True from the moment a layout is scheduled until it finishes rendering; a layout stuck
         * in WAITING keeps this true.
         */
        @Override
        public boolean isPrepared() {
            return layoutState != STATE_IDLE;
        }
    }

    /**
     * Returns the first extension, in creation order, that is an instance of type, or null when
     * none is.
     */
    @Override
    public <T extends Extension> T getExtension(Class<T> type) {
        for (AbstractExtension extension : extensions) {
            if (type.isInstance(extension)) {
                return type.cast(extension);
            }
        }
        return null;
    }

    /**
     * Not posted to the queue; renderFrame reads the new mode on its next frame.
     */
    @Override
    public void setOutputMode(int mode) {
        this.displayMode = mode;
    }

    final void applySticker(String path) {
        this.setStickerDir(path);
        if (this.compositorTracker != null) {
            this.compositorTracker.onAddSticker();
        }
    }

    /**
     * Pass-chain state for one frame. It holds the texture produced so far, counts the remaining
     * passes, and gives each pass either a fresh offscreen texture or the real output.
     */
    private static class FrameContext {
        int width;
        int height;
        DefaultCommandQueue commandQueue;
        @Nullable
        RenderOutput output;
        /**
         * Passes left after the current one; it drops below zero after the final pass.
         */
        int depth;

        /**
         * Owned reference to the latest image; setTexture replaces it and releases the old one.
         */
        AtomicRefCounted<Texture> texture;
        float[] textureMatrix;

        AtomicRefCounted<Texture> offscreenTexture;

        long timestamp;

        private void releaseTexture() {
            if (texture != null) {
                texture.release();
                texture = null;
            }
        }

        /**
         * Example with depth 1: the first pass creates a surface-sized RGBA texture, and depth
         * becomes 0. The second pass begins rendering on the output, binds the default
         * framebuffer, clears it to transparent black, and leaves depth at -1.
         */
        void beginPass() {
            if (depth > 0) {
                this.offscreenTexture = new AtomicRefCounted<>(
                    GlUtil.createEmptyTexture(this.width, this.height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE),
                    Texture.RECYCLER);
            } else {
                commandQueue.beginRender(output);
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
                GLES20.glClearColor(0, 0, 0, 0);
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            }
            --depth;
        }

        /**
         * An offscreen pass hands its texture over as the new current image with a null matrix.
         * The output pass stamps the frame time and ends rendering on the output. With no output,
         * nothing is submitted.
         */
        void endPass() {
            if (offscreenTexture != null) {
                setTexture(this.offscreenTexture, null);
                this.offscreenTexture = null;
            } else if (this.output != null) {
                this.output.setTimestamp(timestamp);
                commandQueue.endRender(output);
            }
        }

        /**
         * Takes over the caller's reference and releases the previous one, so callers must not
         * release what they pass in.
         */
        public void setTexture(@PassRef AtomicRefCounted<Texture> texture, float[] textureMatrix) {
            releaseTexture();
            this.texture = texture;
            this.textureMatrix = textureMatrix;
        }

        public void finish() {
            releaseTexture();
        }

        public void initialize(int depth) {
            this.depth = depth;
        }

        public boolean isLast() {
            return depth == 0;
        }

        public int getTextureTarget() {
            return this.texture.get().target;
        }

        public int getTextureId() {
            return this.texture.get().id;
        }

        /**
         * GL_FRAMEBUFFER here, with id 0 from getOffscreenId, tells the render helpers to draw
         * into the default framebuffer.
         */
        public int getOffscreenTarget() {
            if (offscreenTexture != null) {
                return this.offscreenTexture.get().target;
            }
            return GLES20.GL_FRAMEBUFFER;
        }

        public int getOffscreenId() {
            if (offscreenTexture != null) {
                return offscreenTexture.get().id;
            }
            return 0;
        }

    }
}
