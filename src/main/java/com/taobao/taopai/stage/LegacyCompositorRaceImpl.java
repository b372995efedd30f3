/*
 * Composites camera or video frames through a MediaChainEngine on the thread of a
 * DefaultCommandQueue. notifyContentChanged resolves the project's tracks on the calling thread
 * and posts them to the queue, where setters store them, set dirty flags and may schedule a
 * layout. scheduleRender moves layoutState from idle to scheduled and posts beginLayout.
 * beginLayout either renders one frame or parks in the failed state until onReady or an
 * extension's refresh posts a retry. renderFrame creates the engine lazily, pushes the input
 * texture and buffer, applies dirty parameters and time-ranged overlays, then renders to the bound
 * output or to a new texture for the texture output link. Extensions attach through
 * ExtensionHostImpl and get lifecycle callbacks, and onPause and unrealize release the engine,
 * materials and device.
 */
package com.taobao.taopai.stage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.hardware.Camera.CameraInfo;
import android.opengl.EGL14;
import android.opengl.EGLContext;
import android.opengl.GLES20;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.taobao.android.librace.MediaChainEngine;
import com.taobao.android.librace.StickerMaterial;
import com.taobao.android.librace.exception.InitializationException;
import com.taobao.android.librace.resource.RaceResourceManager;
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
import com.taobao.taopai.opengl.GlUtil;
import com.taobao.taopai.opengl.RenderOutput;
import com.taobao.taopai.opengl.Texture;
import com.taobao.taopai.ref.AtomicRefCounted;
import com.taobao.taopai.stage.content.FaceActionDetector0;
import com.taobao.taopai.stage.text.TextRasterizer;
import com.taobao.taopai.tracking.CompositorStatistics;
import com.taobao.taopai.tracking.CompositorTracker;
import com.taobao.taopai.tracking.Tracker;
import com.taobao.taopai.tracking.TrackerFactory;
import com.taobao.taopai.util.ThreadCompat;
import com.taobao.tixel.android.drawable.DefaultDocumentDrawable;
import com.taobao.tixel.android.graphics.TypefaceResolver;
import com.taobao.tixel.api.media.android.BitmapLoader;
import com.taobao.tixel.api.stage.Extension;
import com.taobao.tixel.dom.Node;
import com.taobao.tixel.dom.v1.DrawingTrack;
import com.taobao.tixel.dom.v1.EditableMaterialTrack;
import com.taobao.tixel.dom.v1.EffectTrack;
import com.taobao.tixel.dom.v1.FaceShaperTrack;
import com.taobao.tixel.dom.v1.FilterTrack;
import com.taobao.tixel.dom.v1.ImageTrack;
import com.taobao.tixel.dom.v1.SkinBeautifierTrack;
import com.taobao.tixel.dom.v1.StickerTrack;
import com.taobao.tixel.dom.v1.TextTrack;
import com.taobao.tixel.dom.v1.Track;
import com.taobao.tixel.dom.v1.TrackGroup;
import com.taobao.tixel.logging.Log;
import com.taobao.tixel.nle.ProjectCompat;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * As a Stage.Callback, only onReady does work: it retries a layout that failed because the source
 * was not ready.
 */
public final
class LegacyCompositorRaceImpl extends AbstractCompositor implements Stage.Callback {
    public static final int FORMAT_UNKNOWN = 0;
    public static final int FORMAT_YUV420SP_NV21 = 6;

    private static final String TAG = "LegacyCompositorImplRace";

    private static final int FLAG_SOURCE = 1;
    private static final int FLAG_COLOR_PALETTE = 4;
    private static final int FLAG_TEXT = 2;
    private static final int FLAG_FACE = 3;
    private static final int FLAG_EFFECT = 8;

    /**
     * Text overlays are named with this prefix plus the track's 1-based position in the text track
     * array, e.g. "name_3" for the third track; image overlays use this prefix plus the track
     * name.
     */
    private static final String TEXT_NAME_PREFIX = "name_";
    /**
     * Card overlays are named with this prefix plus the drawing track's name, so the same name can
     * be checked and removed later.
     */
    private static final String CARD_NAME_PREFIX = "name_editablecard_";
    /**
     * Layout cycle: IDLE to SCHEDULED in scheduleRender, to LAYOUT in beginLayout, then to
     * RENDERING and back to IDLE, or to LAYOUT_FAILED when the source is not ready.
     */
    private final static int STATE_IDLE = 0;
    private final static int STATE_SCHEDULED = 2;
    private final static int STATE_LAYOUT = 3;
    private final static int STATE_LAYOUT_FAILED = 4;
    private final static int STATE_RENDERING = 5;
    /**
     * When true, the track setters do not schedule a render themselves; frames come only from
     * submitSchedule or other callers of scheduleRender.
     */
    private final boolean deferLayout;
    protected int videoRotation;
    protected int facing;
    private TrackGroup effectGroup = null;
    private TrackGroup materialGroup = null;
    /**
     * Stays -1 until setOutputMode is called. With no texture output, only -1 makes the engine
     * render to its default output; 25 prepares shot mode when the engine is created.
     */
    private int renderMode = -1;
    /**
     * Sticker materials keyed by the editable track's mask, so each track loads its material once
     * until the material group changes.
     */
    private Map<String, StickerMaterial> materialCache;
    private boolean mirrored;
    private float[] videoMatrix;
    protected int surfaceWidth;
    protected int surfaceHeight;
    private final TextRasterizer textRasterizer = new TextRasterizer();
    ByteBuffer sourceBuffer;
    private DataHost dataHost;
    /**
     * Each dirty flag is set by its setter and cleared by the matching apply method once the
     * values reach the engine, so unchanged parameters are not resent every frame.
     */
    private boolean skinDirty = false;
    private boolean faceDirty = false;
    private boolean filterDirty = false;
    private boolean stickerDirty = false;
    private boolean materialDirty = false;
    private int videoWidth;
    private int videoHeight;
    private final FaceActionDetector0 faceActionDetector = new FaceActionDetector0();
    /**
     * Filled by submitSchedule; gain times 1e9 becomes the frame time in renderFrame, and
     * timestamp is returned by the host's getTimestamp.
     */
    private final ScheduleData scheduleData;
    private final ExtensionHostImpl extensionHost;
    private final DefaultDocumentDrawable documentDrawable;
    private final Canvas canvas;
    private final TypefaceResolver typefaceResolver;
    protected final DefaultCommandQueue commandQueue;
    private final BitmapLoader bitmapLoader;
    private final Tracker tracker;
    private final ArrayList<AbstractExtension> extensions;
    /**
     * Cleared to zeros at the start of every applyEffectTrack call.
     */
    private int[] effectCounts = new int[3];
    protected AlgorithmOutputLink algorithmOutputLink;
    protected RenderStateOutputLink renderStateOutputLink;
    protected TextureOutputLink textureOutputLink;
    /**
     * shard mask from the stage; a track is only applied if its own shard mask shares a bit with it
     */
    private volatile int shardMask = -1;
    /**
     * current state for expected layout op, it will schedule the layout op when it's STATE_IDLE
     */
    private int layoutState = STATE_IDLE;
    private MessageQueue messageQueue;
    private Context context;
    private FaceShaperTrack faceShaperTrack;
    private SkinBeautifierTrack skinBeautifierTrack;
    @Nullable
    protected FilterTrack filterTrack;
    private TextTrack[] textTracks;
    private DeviceImageHost deviceImageHost;
    /**
     * Slot 0 is the main output the engine renders into; slot 1 receives the edit-state sticker
     * drawn by renderStickerOverlay. Both are bound through the extension host.
     */
    private RenderOutput[] renderOutputs = new RenderOutput[2];
    /**
     * The material whose track is in edit state. It is also a value in materialCache, which is why
     * cache clean-up skips it and destroys it separately.
     */
    private StickerMaterial stickerMaterial;
    /**
     * Sticker directory last added to the engine, removed before a new one is added.
     */
    private String lastStickerDir;
    private Track cardTrack;
    private MediaChainEngine mediaChainEngine;
    private StickerMaterial previousStickerMaterial;
    private CompositorStatistics statistics;
    private CompositorTracker compositorTracker;
    private String stickerDir;
    private ImageTrack[] imageTracks;

    /**
     * Shares the command queue and typeface resolver it is given. When the compositor tracker is
     * itself a Tracker, it becomes the parent of this instance's tracker so throwables reported
     * here also reach it.
     */
    public LegacyCompositorRaceImpl(Context context, DefaultCommandQueue commandQueue, TypefaceResolver typefaceResolver, boolean deferLayout, CompositorStatistics statistics, CompositorTracker compositorTracker) {
        this.scheduleData = new ScheduleData();
        this.extensionHost = new ExtensionHostImpl();
        this.extensions = new ArrayList<>();
        this.documentDrawable = new DefaultDocumentDrawable();
        this.canvas = new Canvas();
        this.materialCache = new HashMap<>();


        this.context = context;
        this.commandQueue = commandQueue;
        this.context = context;
        this.typefaceResolver = typefaceResolver;
        this.deferLayout = deferLayout;
        this.tracker = TrackerFactory.create();
        this.bitmapLoader = createBitmapLoader();
        this.statistics = statistics;
        if (null != compositorTracker) {
            this.compositorTracker = compositorTracker;
            if (compositorTracker instanceof Tracker) {
                tracker.setParent((Tracker) compositorTracker);
            }
        }
    }

    static {
        // Runs once when the class is loaded, before any instance can create a MediaChainEngine.
        EngineModule.initialize();
    }

    /**
     * Releases every extension and empties the list; close posts this to the command queue.
     */
    private void releaseExtensions() {
        for (AbstractExtension extension : extensions) {
            extension.release();
        }
        extensions.clear();
    }

    /**
     * Runs after a shard mask change. Passing the current array to setTextTracks removes the
     * existing text overlays, so the next frame re-adds them under the new mask.
     */
    private void reapplyTextLayers() {
        if (mediaChainEngine == null) {
            return;
        }
        setTextTracks(textTracks);
    }

    /**
     * Setters call this so that, unless layout is deferred, a change shows up in a new frame;
     * scheduleRender drops the request if a layout is already pending.
     */
    private void scheduleLayoutIfAllowed() {
        if (deferLayout) {
            return;
        }
        scheduleRender();
    }

    /**
     * Called only from doLayoutChecked with a ready source and a non-zero surface size. The device
     * image texture must exist, because its id is both the engine's input and the condition for
     * creating the engine.
     */
    private void renderFrame() {
        if (deviceImageHost == null) {
            Log.v(TAG, "sourceImage is null");
            return;
        }
        if (deviceImageHost.acquireTexture() == null) {
            Log.v(TAG, "sourceImage acquireImage is null");
            return;
        }
        // The output texture matches the surface size, which is also the viewport and the size of
        // the input buffer.
        int textureWidth = surfaceWidth;
        int textureHeight = surfaceHeight;
        // Frame time in nanoseconds from the schedule gain: a gain of 1.5 gives t = 1,500,000,000,
        // which the apply methods compare with track in and out points times 1e9.
        long t = (long) (scheduleData.gain * 1000000000f);
        {
            int mask = 0;
            if (skinBeautifierTrack == null || faceShaperTrack == null) {
                mask |= FLAG_SOURCE;
            }
            mask |= FLAG_SOURCE;
            if (hasColorPalette()) {
                mask |= FLAG_COLOR_PALETTE;
            }
            if (textureOutputLink != null && 0 == (mask & (FLAG_SOURCE | FLAG_FACE | FLAG_COLOR_PALETTE))) {
                mask |= FLAG_TEXT;
            }

            if (-1 != renderMode) {
                mask |= FLAG_EFFECT;
            }
            if (textureOutputLink != null) {
                mask |= FLAG_EFFECT;
            }

            if (mask == 0) {
                mask = FLAG_SOURCE;
            }
        }
        // The engine is built on the first frame whose input texture has a positive id. If
        // construction fails it stays null, nothing is drawn, and the next frame tries again.
        if (mediaChainEngine == null && deviceImageHost.acquireTexture().get().id > 0) {
            //init media chain engine
            try {
                // When loading finishes, the work is posted back to the command queue so the
                // engine is touched on that queue's thread. There it switches the face and skin
                // filters on again if those tracks exist.
                RaceResourceManager.loadResources(context, new RaceResourceManager.RaceDownLoaderListener() {
                    @Override
                    public void onRaceDownLoaderFinish(boolean success, String msg) {
                        postToCommandQueue(new Runnable() {
                            @Override
                            public void run() {
                                if (mediaChainEngine != null) {
                                    if (skinBeautifierTrack != null) {
                                        mediaChainEngine.setFilterSwitch(4, true);
                                    }
                                    if (faceShaperTrack != null) {
                                        mediaChainEngine.setFilterSwitch(3, true);
                                    }
                                }
                            }
                        });
                    }
                });
                mediaChainEngine = new MediaChainEngine(context, true);
                mediaChainEngine.setIntParameter(2, 0);
                mediaChainEngine.setOptions(false, false, false);
                // The engine is bound to the current input texture id and surface size; later
                // frames only swap the texture with setInputTexture.
                mediaChainEngine.prepareInput(deviceImageHost.acquireTexture().get().id, surfaceWidth, surfaceHeight, true);

                // Shot mode is prepared only if setOutputMode(25) happened before the engine was
                // created; a later mode change does not reach this branch.
                if (renderMode == 25) {
                    if (mediaChainEngine != null) {
                        if (!mediaChainEngine.isShotModeReady()) {
                            mediaChainEngine.prepareShotMode();
                        }
                    }
                }
                mediaChainEngine.setViewport(0, 0, surfaceWidth, surfaceHeight);

                mediaChainEngine.setFilterSwitch(6, true);
                mediaChainEngine.setOptionEnabled(false);

                // Tells the render state listener that the engine has just been created.
                if (renderStateOutputLink != null) {
                    renderStateOutputLink.renderStateNotify(10087, null);
                }
            } catch (InitializationException e) {
                Log.e(TAG, e.getMessage());
            }
        }
        if (mediaChainEngine != null) {
            commandQueue.beginRender(renderOutputs[0]);
            mediaChainEngine.setInputTexture(deviceImageHost.acquireTexture().get().id);
            // The CPU-side frame from the data host goes in with the surface size. A null storage
            // still goes through setInputBuffer(null, ...) before the commit.
            if (dataHost != null) {
                sourceBuffer = dataHost.getResource().getStorage();
                if (sourceBuffer == null) {
                    mediaChainEngine.setInputBuffer(null, surfaceWidth, surfaceHeight);
                } else {
                    mediaChainEngine.setInputBuffer(sourceBuffer, surfaceWidth, surfaceHeight);
                }
                mediaChainEngine.commitInputBuffer();
            }

            // The engine receives milliseconds: t = 1,500,000,000 ns becomes 1500.
            mediaChainEngine.setTimestamp(t / 1000000L);

            // Each apply method sends something only when its dirty flag is set or its overlays
            // enter or leave their time range, so frames without changes do little work here.
            applyEffectTrack(t);
            applyTextLayers(t);
            applySkinBeautifier();
            applyFilterPalette();
            applyFaceShaper();
            applyStickerDir();
            applyEditableMaterials();
            applyCardLayers(t);
            syncTimeline(t);

            AtomicRefCounted<Texture> outputTexture = null;
            // With a texture output, each frame renders into a new RGBA texture of surface size.
            // The texture is wrapped in a ref-counted holder whose recycler frees it once the link
            // drops its references.
            if (textureOutputLink != null) {
                Texture texture = GlUtil.createEmptyTexture(textureWidth, textureHeight, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE);
                GLES20.glTexParameterf(texture.target, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);
                GLES20.glTexParameterf(texture.target, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
                GLES20.glTexParameterf(texture.target, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
                GLES20.glTexParameterf(texture.target, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
                outputTexture = new AtomicRefCounted<>(texture, Texture.RECYCLER);
                mediaChainEngine.setOutputTexture(texture.id, textureWidth, textureHeight);
            } else if (renderMode == -1) {
                mediaChainEngine.setDefaultOutput();
            }
            mediaChainEngine.render();
            // The device image's transform matrix is applied right after render.
            mediaChainEngine.applyImageTransform(deviceImageHost.getTransformMatrix());

            // The main output gets this frame's timestamp and is closed before the sticker overlay
            // opens the second output.
            if (renderOutputs[0] != null) {
                renderOutputs[0].setTimestamp(t);
                commandQueue.endRender(renderOutputs[0]);
            }
            renderStickerOverlay(t);
            if (textureOutputLink != null) {
                // The texture goes to the link with the same frame time t, and the link takes the
                // holder created above.
                textureOutputLink.write(commandQueue, outputTexture, t);
                return;
            }
        }
    }

    private void applyEditableMaterials() {
        // A new material group invalidates every cached material. stickerMaterial points into the
        // cache, so the loop skips it and it is destroyed once below.
        if (materialDirty) {
            for (String key : materialCache.keySet()) {
                if (materialCache.get(key) != stickerMaterial) {
                    materialCache.get(key).destroy();
                }
            }
            materialCache.clear();
            if (stickerMaterial != null) {
                stickerMaterial.destroy();
                stickerMaterial = null;
            }
            materialDirty = false;
        }
        // Every frame, each child track is mapped to its cached material. An edit-state track's
        // material becomes stickerMaterial: it is drawn untransformed at its own size through
        // renderStickerOverlay rather than by the engine. Every other material gets its track's
        // rotation, scale, position and time range.
        if (materialGroup != null && mediaChainEngine != null) {
            for (Node node : materialGroup.getChildNodes()) {
                // The cast assumes every child of the material group is an EditableMaterialTrack.
                EditableMaterialTrack track = (EditableMaterialTrack) node;
                StickerMaterial material = getOrCreateMaterial(track);
                if (track.isEditState()) {
                    // apply edit state
                    stickerMaterial = material;
                    stickerMaterial.setRenderEnabled(false);
                    stickerMaterial.setFrame(0, material.getSize().x, material.getSize().y, 0);
                    stickerMaterial.setPosition(material.getSize().x / 2, material.getSize().y / 2);
                    stickerMaterial.setRotation(0);
                    stickerMaterial.setScale(1, 1);
                    stickerMaterial.setTransformEnabled(false);
                    stickerMaterial.setTimeRangeEnabled(false);
                } else {
                    material.setRenderEnabled(true);
                    material.reset();
                    material.setRotation(track.getRotation());
                    material.setScale(track.getScale()[0], track.getScale()[1]);
                    material.setPosition(track.getPosition()[0], track.getPosition()[1]);
                    // In and out points are multiplied by 1000, so a track from 2.5 to 4.0 gets
                    // the range 2500 to 4000.
                    material.setTimeRange((long) (track.getInPoint() * 1000), (long) (track.getOutPoint() * 1000));
                    material.setTransformEnabled(true);
                    material.setTimeRangeEnabled(true);
                }
            }
            // The notification is sent on every frame while a material group exists, not only when
            // something changed.
            if (null != renderStateOutputLink) {
                renderStateOutputLink.renderStateNotify(10086, null);
            }
        }
    }

    /**
     * Image overlay names combine the text prefix with each image track's name; only overlays the
     * engine reports as present are removed.
     */
    private void removeImageLayers() {
        if (mediaChainEngine == null || imageTracks == null) {
            return;
        }
        for (ImageTrack track : imageTracks) {
            String name = TEXT_NAME_PREFIX + track.getName();
            if (mediaChainEngine.hasOverlay(name)) {
                mediaChainEngine.removeOverlay(name);
            }
        }
    }

    /**
     * Runs only after setSkinBeautifierTrack marked a change and once the engine exists. Track
     * attribute 1 goes to float parameter 1 and attribute 0 to float parameter 3, both after the
     * two filter switches are enabled.
     */
    private void applySkinBeautifier() {
        if (skinDirty && mediaChainEngine != null && skinBeautifierTrack != null) {
            mediaChainEngine.setFilterSwitch(0, true);
            mediaChainEngine.setFilterSwitch(4, true);
            float mSkinWhite = skinBeautifierTrack.getAttribute(1);
            mediaChainEngine.setFloatParameter(1, mSkinWhite);
            float mSkinWear = skinBeautifierTrack.getAttribute(0);
            mediaChainEngine.setFloatParameter(3, mSkinWear);
            skinDirty = false;
        }
    }

    /**
     * Each face shaper attribute is sent under the same index as a face-shape parameter. The flag
     * is cleared only after all six values are sent.
     */
    private void applyFaceShaper() {
        if (faceDirty && mediaChainEngine != null && faceShaperTrack != null) {
            mediaChainEngine.setFilterSwitch(3, true);
            final float bigEye = faceShaperTrack.getAttribute(8);
            final float shrinkFace = faceShaperTrack.getAttribute(3);
            final float eyeCorner = faceShaperTrack.getAttribute(1);
            final float shrinkJaw = faceShaperTrack.getAttribute(2);
            final float whiteningTeeth = faceShaperTrack.getAttribute(4);
            final float facePoint = faceShaperTrack.getAttribute(18);

            mediaChainEngine.setFaceShapeParameter(8, bigEye);
            mediaChainEngine.setFaceShapeParameter(3, shrinkFace);
            mediaChainEngine.setFaceShapeParameter(1, eyeCorner);
            mediaChainEngine.setFaceShapeParameter(2, shrinkJaw);
            mediaChainEngine.setFaceShapeParameter(4, whiteningTeeth);
            mediaChainEngine.setFaceShapeParameter(18, facePoint);
            faceDirty = false;
        }
    }

    /**
     * Extensions get onStart once per layout. onStop comes only when the layout completes, so
     * after a failed attempt it waits until the retry renders.
     */
    private void beginLayout() {
        for (AbstractExtension extension : extensions) {
            extension.onStart();
        }
        layoutState = STATE_LAYOUT;
        doLayoutChecked();
    }

    /**
     * Only valid in STATE_LAYOUT. A source that is not ready moves to LAYOUT_FAILED and waits for
     * doScheduleLayoutChecked to retry; otherwise it renders and returns to IDLE.
     */
    private void doLayoutChecked() {
        switch (layoutState) {
            case STATE_LAYOUT:
                if (!isSourceReady()) {
                    // skipped frame
                    Log.e(TAG, "doLayout is false");
                    layoutState = STATE_LAYOUT_FAILED;
                    return;
                }

                layoutState = STATE_RENDERING;

                // A zero surface size skips drawing and statistics, but the state still returns to
                // IDLE and extensions still get onStop.
                if (surfaceWidth > 0 && surfaceHeight > 0) {
                    onBeginRender();
                    renderFrame();
                    endFrameStatistics();
                }
                layoutState = STATE_IDLE;

                for (AbstractExtension extension : extensions) {
                    extension.onStop();
                }

                break;
            default:
                Log.errorFormat(TAG, "doLayoutChecked: unexpected state %d", layoutState);
                break;
        }
    }

    /**
     * retries a layout that failed because the source was not ready
     */
    private void doScheduleLayoutChecked() {
        switch (layoutState) {
            case STATE_LAYOUT_FAILED:
                postToCommandQueue(this::doLayoutTask);

                layoutState = STATE_LAYOUT;
                break;
            default:
                Log.errorFormat(TAG, "doScheduleLayoutChecked: unexpected state %d", layoutState);
                break;
        }
    }

    /**
     * reports the end of a composition frame to the statistics
     */
    private void endFrameStatistics() {
        if (null != statistics) {
            statistics.onEndFrame();
        }
    }

    /**
     * Sends the filter's color palette path and its weight as float parameter 6, once per filter
     * change.
     */
    private void applyFilterPalette() {
        if (filterDirty && mediaChainEngine != null && filterTrack != null) {
            String imagePath = filterTrack.getColorPalettePath();
            mediaChainEngine.setColorPalette(imagePath, true);
            mediaChainEngine.setFloatParameter(6, filterTrack.getWeight());
            filterDirty = false;
        }
    }

    /**
     * The previous directory is removed before the new one is added. A null or empty stickerDir
     * therefore only removes the current sticker and leaves lastStickerDir unchanged.
     */
    private void applyStickerDir() {
        if (stickerDirty && mediaChainEngine != null) {
            mediaChainEngine.removeSticker(lastStickerDir);
            if (!TextUtils.isEmpty(stickerDir)) {
                mediaChainEngine.addSticker(stickerDir);
                lastStickerDir = stickerDir;
            }
            stickerDirty = false;
        }
    }

    /**
     * Needs a live engine, because the material is created on its handle; callers check
     * mediaChainEngine first. On first load, track fields still at -1 are filled from the
     * material's defaults, and the follow anchor takes the material's size.
     */
    private StickerMaterial getOrCreateMaterial(EditableMaterialTrack track) {
        if (!materialCache.containsKey(track.getMask())) {
            StickerMaterial material = new StickerMaterial(mediaChainEngine.getEngineHandle());
            material.load(track.getPath(), false);
            material.setZOrder(0);
            materialCache.put(track.getMask(), material);
            if (track.getPosition()[0] == -1 && track.getPosition()[1] == -1) {
                track.setPosition(material.getPosition().x, material.getPosition().y);
            }
            if (track.getRotation() == -1) {
                track.setRotatio(material.getRotation());
            }
            if (track.getScale()[0] == -1 && track.getScale()[1] == -1) {
                track.setScale(material.getScale().x, material.getScale().y);
            }
            if (track.getSize()[0] == -1 && track.getSize()[1] == -1) {
                track.setSize(material.getSize().x, material.getSize().y);
            }
            if (track.getFollowAnchor()[0] == -1 && track.getFollowAnchor()[1] == -1) {
                track.setFollowAnchor(material.getSize().x, material.getSize().y);
            }
        }
        return materialCache.get(track.getMask());
    }

    /**
     * Falls back to the default loader if obtaining the Phenix loader throws anything, including a
     * linkage error when that class is absent.
     */
    private static BitmapLoader createBitmapLoader() {
        try {
            return PhenixBitmapLoader.getInstance();
        } catch (Throwable e) {
            return DefaultBitmapLoader.getInstance();
        }
    }

    /**
     * Stores the video geometry for later reuse by doInitialize and derives the camera facing from
     * the mirror flag.
     */
    private void applyVideoParams(int videoWidth, int videoHeight, int rotation, boolean mirrored, float[] matrix) {
        this.videoWidth = videoWidth;
        this.videoHeight = videoHeight;
        this.videoRotation = rotation;
        this.mirrored = mirrored;
        this.videoMatrix = matrix;

        setFacing(mirrored);
    }

    /**
     * A null track is ignored, so the previous face shaper stays in effect; the same rule holds
     * for the skin beautifier and filter setters.
     */
    private void setFaceShaperTrack(FaceShaperTrack faceShaperTrack) {
        if (faceShaperTrack == null) {
            return;
        }
        this.faceShaperTrack = faceShaperTrack;
        faceDirty = true;
    }

    private void setSkinBeautifierTrack(SkinBeautifierTrack skinBeautifierTrack) {
        if (skinBeautifierTrack == null) {
            return;
        }
        this.skinBeautifierTrack = skinBeautifierTrack;
        skinDirty = true;
    }

    /**
     * Old overlays are removed while textTracks still holds the previous array, because their
     * names come from that array's indices. applyTextLayers rebuilds them on the next frame.
     */
    private void setTextTracks(TextTrack[] textTracks) {
        if (mediaChainEngine != null) {
            removeTextLayers();
        }
        this.textTracks = textTracks;
        scheduleLayoutIfAllowed();
    }

    /**
     * Also re-rasterizes text on the next frame, since text layout rectangles are fractions of the
     * surface size.
     */
    private void setSurfaceSize(int width, int height) {
        surfaceWidth = width;
        surfaceHeight = height;
        if (mediaChainEngine != null) {
            mediaChainEngine.setViewport(0, 0, surfaceWidth, surfaceHeight);
        }
        if (deviceImageHost != null) {
            deviceImageHost.onSizeChanged(width, height);
        }
        setTextTracks(textTracks);
    }

    /**
     * The timeline is in nanoseconds and in and out points are seconds, so a track from 1.0 to 3.0
     * shows for t from 1e9 through 3e9 inclusive.
     */
    private void applyTextLayers(float timeline) {
        if (mediaChainEngine == null || textTracks == null) {
            return;
        }
        for (int i = 0, n = 0; i < textTracks.length; ++i) {
            final TextTrack elem = textTracks[i];
            // n counts masked tracks too, so an overlay's name stays tied to its array position,
            // as removeTextLayers expects.
            ++n;
            if ((elem.getShardMask() & shardMask) == 0) {
                Log.verboseFormat(TAG, "ignored masked TextElement: %s", elem.getName());
                continue;
            }
            final String name = TEXT_NAME_PREFIX + n;
            if (timeline < elem.getInPoint() * 1e9f || timeline > elem.getOutPoint() * 1e9f) {
                // OutOfRange
                if (mediaChainEngine.hasOverlay(name)) {
                    mediaChainEngine.removeOverlay(name);
                }
                continue;
            }
            // InRange
            if (!mediaChainEngine.hasOverlay(name)) {
                final TextBitmap textBitmap = new TextBitmap(textRasterizer);
                textBitmap.setText(elem.getText());
                textBitmap.setTextStyle(elem.getFontSize(), elem.getTextColor(), elem.getTypeface());
                float surfaceWidth = this.surfaceWidth;
                float surfaceHeight = this.surfaceHeight;
                // Fractional bounds scale to pixels: with width 1080, left 0.1 and right 0.5 give
                // 108 and 540, so the overlay is centred at 324 and is 432 wide.
                float l = elem.getLeftValue() * surfaceWidth;
                float t = elem.getTopValue() * surfaceHeight;
                float rr = elem.getRightValue() * surfaceWidth;
                float bb = elem.getBottomValue() * surfaceHeight;
                textBitmap.setLayoutRect(l, t, rr, bb);
                Bitmap bitmap = textBitmap.getBitmap();
                mediaChainEngine.addOverlay(bitmap, name, (l + rr) / 2f, (t + bb) / 2f, rr - l, bb - t);
            }
        }
    }

    /**
     * Each drawing track becomes one full-surface overlay, added when its time range starts and
     * removed when it ends. Tracks outside the shard mask are skipped and left as they are.
     */
    private void applyCardLayers(float timeline) {
        if (cardTrack == null || mediaChainEngine == null) {
            return;
        }
        for (Node node : cardTrack.getChildNodes()) {
            DrawingTrack track = (DrawingTrack) node;
            if ((track.getShardMask() & shardMask) == 0) {
                Log.verboseFormat(TAG, "ignored masked TextElement: %s", track.getName());
                continue;
            }
            final String name = CARD_NAME_PREFIX + track.getName();
            if (timeline < track.getInPoint() * 1e9f || timeline > track.getOutPoint() * 1e9f) {
                // OutOfRange
                if (mediaChainEngine.hasOverlay(name)) {
                    mediaChainEngine.removeOverlay(name);
                }
                continue;
            }
            // InRange
            if (!mediaChainEngine.hasOverlay(name)) {
                documentDrawable.setRootNode(node);
                documentDrawable.setTypefaceResolver(typefaceResolver);
                int surfaceWidth = this.surfaceWidth;
                int surfaceHeight = this.surfaceHeight;
                int cx = (int) track.getViewBoxX();
                int cy = (int) track.getViewBoxY();
                // A new ARGB bitmap of surface size is cleared to transparent before the document
                // tree of this track draws into it through the shared canvas.
                Bitmap bitmap = Bitmap.createBitmap(surfaceWidth, surfaceHeight, Bitmap.Config.ARGB_8888);
                canvas.setBitmap(bitmap);
                documentDrawable.setBounds(0, 0, this.surfaceWidth, this.surfaceHeight);
                canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                documentDrawable.draw(canvas);
                // The overlay is centred at half the surface plus the view box offset: on 720x1280
                // with a view box at (0, 0) the centre is (360, 640).
                int x = cx + surfaceWidth / 2;
                int y = cy + surfaceHeight / 2;
                mediaChainEngine.addOverlay(bitmap, name, x, y, surfaceWidth, surfaceHeight);
            }
        }
    }

    private void syncTimeline(float timeline) {
    }

    /**
     * Marks the palette dirty so the next frame sends the path and weight again.
     */
    private void setFilterTrack(@Nullable FilterTrack filterTrack) {
        if (filterTrack == null) {
            return;
        }
        this.filterTrack = filterTrack;
        filterDirty = true;
        scheduleLayoutIfAllowed();
    }

    /**
     * Removes the overlays of the card track being replaced, since their names come from that
     * track's children.
     */
    private void setCardTrack(Track cardTrack) {
        if (null != this.cardTrack) {
            removeCardLayers();
        }
        this.cardTrack = cardTrack;
        scheduleLayoutIfAllowed();
    }

    private void setEffectGroup(TrackGroup effectGroup) {
        this.effectGroup = effectGroup;
        scheduleLayoutIfAllowed();
    }

    /**
     * When a new array arrives, overlays named after the previous array's tracks are removed
     * before it is replaced.
     */
    private void setImageTracks(ImageTrack[] tracks) {
        if (tracks != null) {
            removeImageLayers();
        }
        this.imageTracks = tracks;
        scheduleLayoutIfAllowed();
    }

    //===========================================================================

    private void renderStickerOverlay(long t) {
        if (stickerMaterial == null || renderOutputs[1] == null) {
            return;
        }
        commandQueue.beginRender(renderOutputs[1]);
        GLES20.glClearColor(0, 0, 0, 0);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        GLES20.glViewport(0, 0, stickerMaterial.getSize().x, stickerMaterial.getSize().y);
        stickerMaterial.setRenderEnabled(true);
        stickerMaterial.draw();
        if (renderOutputs[1] != null) {
            renderOutputs[1].setTimestamp(t);
        }
        commandQueue.endRender(renderOutputs[1]);
    }

    /**
     * 设置Effect相关特效
     */
    private void applyEffectTrack(long videoTimestamp) {
        // The counts are reset at the start of every frame.
        for (int i = 0; i < 3; i++) {
            effectCounts[i] = 0;
        }

        // If several effect tracks cover the frame time, the last one in child order wins. The
        // bounds are strict, so a frame exactly at an in or out point has no effect.
        int effectId = -1;
        if (effectGroup != null && mediaChainEngine != null) {
            for (Node node : effectGroup.getChildNodes()) {
                EffectTrack track = (EffectTrack) node;
                if (videoTimestamp > (long) (track.getInPoint() * 1000000000) && videoTimestamp < (long) (track.getOutPoint() * 1000000000)) {
                    // Effect codes map to slots 0 to 2 by subtracting 401: an effect of 402 gives
                    // id 1, which is sent to the engine as 2. Out-of-range codes are logged and
                    // ignored.
                    int id = track.getEffect() - 1 - 400;
                    if (id >= 0 && id < 3) {
                        effectId = id;
                    } else {
                        Log.e(TAG, "effectId is wrong! effctId=" + id);
                    }
                }
            }
        }

        // With no active effect, effect 0 is disabled. Without the early return, setEffect would
        // receive 0.
        if (effectId == -1) {
            mediaChainEngine.setEffectEnabled(0, false);
            return;
        }

        mediaChainEngine.setEffect(effectId + 1);
        mediaChainEngine.setEffectEnabled(effectId + 1, true);
    }

    /**
     * Marking materials dirty makes the next frame destroy every cached material and reload from
     * the new group.
     */
    private void setMaterialGroup(TrackGroup materialGroup) {
        this.materialGroup = materialGroup;
        materialDirty = true;
        scheduleLayoutIfAllowed();
    }

    /**
     * Acquires the GPU device and gives up without initializing if that throws. It then creates
     * the message queue, runs extension onCreate, and passes each stored value back through its
     * setter so dirty flags are set for the engine created on the next frame.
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
        context.getApplicationContext().getAssets();
        // Reapplies the surface size, which also updates the viewport and text tracks when an
        // engine exists.
        setSurfaceSize(surfaceWidth, surfaceHeight);
        applyVideoParams(videoWidth, videoHeight, videoRotation, mirrored, videoMatrix);
        setEffectGroup(effectGroup);
        setTextTracks(textTracks);
        setStickerDir(stickerDir);
        setSkinBeautifierTrack(skinBeautifierTrack);
        setFaceShaperTrack(faceShaperTrack);
        setFilterTrack(filterTrack);
        setCardTrack(cardTrack);
        setImageTracks(imageTracks);
    }

    /**
     * Mirrored video counts as the front camera, anything else as the back camera.
     */
    private void setFacing(boolean mirror) {
        if (mirror) {
            facing = CameraInfo.CAMERA_FACING_FRONT;
        } else {
            facing = CameraInfo.CAMERA_FACING_BACK;
        }
    }

    /**
     * The effect group is looked up with the shard mask current on the calling thread; storing it
     * and notifying the tracker happen on the command queue.
     */
    private void applyEffectProject(Project project) {
        final TrackGroup effectTrackGroup = ProjectCompat.findEffectTrackGroup(project, shardMask);
        postToCommandQueue(new Runnable() {
            @Override
            public void run() {
                setEffectGroup(effectTrackGroup);
                if (null != compositorTracker && null != effectTrackGroup && effectTrackGroup.hasChildNodes()) {
                    compositorTracker.onAddEffectTrack();
                }
            }
        });
    }

    /**
     * Text tracks are found without the shard mask; masking happens per frame in applyTextLayers.
     */
    private void applyCaptionProject(Project project) {
        final TextTrack[] textTracks = ProjectCompat.findTextTracks(project.getDocument());
        postToCommandQueue(new Runnable() {
            @Override
            public void run() {
                setTextTracks(textTracks);
                if (null != compositorTracker && null != textTracks && textTracks.length != 0) {
                    compositorTracker.onAddCaption();
                }
            }
        });
    }

    /**
     * These project handlers all follow one pattern: look the track up on the calling thread, then
     * post a change handler to the command queue.
     */
    private void applyImageProject(Project project) {
        ImageTrack[] tracks = ProjectCompat.findImageTracks(project, shardMask);
        postToCommandQueue(() -> onImageTracksChanged(tracks));
    }

    private void applyTrackProject(Project project) {
        Track track = ProjectCompat.findDrawingTrackGroup(project);
        postToCommandQueue(() -> onDrawingTrackChanged(track));
    }

    private void applySkinProject(Project project) {
        final SkinBeautifierTrack track = ProjectCompat.findTrackByMask(project.getDocument().getDocumentElement(), SkinBeautifierTrack.class, shardMask);
        postToCommandQueue(() -> onSkinBeautifierChanged(track));
    }

    private void applyFaceShaperProject(Project project) {
        final FaceShaperTrack faceShaperTrack = ProjectCompat.findTrackByMask(project.getDocument().getDocumentElement(), FaceShaperTrack.class, shardMask);
        postToCommandQueue(() -> onFaceShaperChanged(faceShaperTrack));
    }

    private void applyFilterProject(Project project) {
        final FilterTrack filterTrack = ProjectCompat.findFilterTrack(project.getDocument(), shardMask);
        postToCommandQueue(() -> onFilterChanged(filterTrack));
    }

    /**
     * Only marks the sticker dirty and does not schedule a render; the directory change reaches
     * the engine on the next frame.
     */
    private void setStickerDir(String path) {
        this.stickerDir = path;
        stickerDirty = true;
    }

    /**
     * A project without a sticker track posts a null path, which removes the current sticker on
     * the next frame.
     */
    private void applyStickerProject(Project project) {
        final StickerTrack stickerTrack = ProjectCompat.findStickerTrack(project, shardMask);
        String path = (stickerTrack != null) ? stickerTrack.getPath() : null;
        postToCommandQueue(() -> onStickerChanged(path));
    }

    /**
     * Uses the same 1-based naming as applyTextLayers, so every overlay created from the current
     * array can be found, masked or not.
     */
    private void removeTextLayers() {
        if (mediaChainEngine == null || textTracks == null) {
            return;
        }
        for (int i = 0, n = 0; i < textTracks.length; ++i) {
            ++n;
            final String name = TEXT_NAME_PREFIX + n;
            if (mediaChainEngine.hasOverlay(name)) {
                mediaChainEngine.removeOverlay(name);
            }
        }
    }

    /**
     * Binds the main output and resets the array buffer and framebuffer bindings to 0 before the
     * engine draws, then starts frame statistics.
     */
    private void onBeginRender() {
        commandQueue.beginRender(renderOutputs[0]);
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        if (null != statistics) {
            statistics.onBeginFrame();
        }
    }

    /**
     * track current rendering progress
     *
     * @param percentage the progress passed on to the statistics
     */
    private void onRenderProgress(int percentage) {
        if (null != statistics) {
            statistics.onRenderProgress(percentage);
        }
    }

    /**
     * The material group is resolved with the current shard mask and its tracker notice is sent
     * only when the group has children.
     */
    private void applyMaterialProject(Project project) {
        final TrackGroup materialTrackGroup = ProjectCompat.findEditableMaterialTrackGroup(project, shardMask);
        postToCommandQueue(new Runnable() {
            @Override
            public void run() {
                setMaterialGroup(materialTrackGroup);
                if (null != compositorTracker && null != materialTrackGroup && materialTrackGroup.hasChildNodes()) {
                    compositorTracker.onAddEditableMaterialTrack();
                }
            }
        });
    }

    /**
     * The device image host is required and must be ready; the data host is optional, but if one
     * is attached it must be ready too.
     */
    private boolean isSourceReady() {
        if (deviceImageHost == null) {
            Log.w(TAG, "sourceImage is null!");
            return false;
        }
        if (!deviceImageHost.isReady()) {
            Log.w(TAG, "sourceImage.is not ready!");
            return false;

        }
        if (dataHost != null && !dataHost.isReady()) {
            Log.w(TAG, "sourceData is null or sourceData is not ready!");
            return false;
        }
        return true;
    }

    /**
     * A filter counts as having a palette only when its palette path is non-empty.
     */
    private boolean hasColorPalette() {
        return filterTrack != null && !TextUtils.isEmpty(filterTrack.getColorPalettePath());
    }

    @SuppressWarnings("unused")
    private boolean hasEffectTracks() {
        return effectGroup != null && effectGroup.hasChildNodes();
    }

    private boolean hasTextTracks() {
        return textTracks != null && textTracks.length > 0;
    }

    private boolean hasImageTracks() {
        return imageTracks != null && imageTracks.length > 0;
    }

    /**
     * Removes each card overlay of the current card track that the engine still holds. Names come
     * from the child tracks, so this must run before cardTrack is replaced.
     */
    public void removeCardLayers() {
        if (mediaChainEngine == null || cardTrack == null) {
            return;
        }
        for (Node node : cardTrack.getChildNodes()) {
            DrawingTrack track = (DrawingTrack) node;
            final String name = CARD_NAME_PREFIX + track.getName();
            if (mediaChainEngine.hasOverlay(name)) {
                mediaChainEngine.removeOverlay(name);
            }
        }
    }

    //===========================================================================


    protected void scheduleRender() {
        switch (layoutState) {
            case STATE_IDLE:
                layoutState = STATE_SCHEDULED;

                postToCommandQueue(this::beginLayoutTask);
                break;
            default:
                break;
        }
    }

    /**
     * Initialization runs only when an EGL context is current on this thread, because it acquires
     * the GL device.
     */
    protected void initializeWithContext() {
        final EGLContext context = EGL14.eglGetCurrentContext();
        if (!context.equals(EGL14.EGL_NO_CONTEXT)) {
            doInitialize();
        }
    }

    /**
     * These wrappers give the private steps a form that can be posted to the command queue as
     * method references.
     */
    final void reapplyTextLayersTask() {
        reapplyTextLayers();
    }

    final void beginLayoutTask() {
        beginLayout();
    }

    final void releaseExtensionsTask() {
        releaseExtensions();
    }

    final void doLayoutTask() {
        doLayoutChecked();
    }

    /**
     * Every deferred step goes through this queue, which keeps engine and GL work on one thread.
     */
    protected void postToCommandQueue(Runnable runnable) {
        commandQueue.post(runnable);
    }

    @Override
    public <T extends AbstractExtension> T createExtension(ObjectFactory1<ExtensionHost, T> factory) {
        T extension = factory.create(extensionHost);
        extensions.add(extension);
        return extension;
    }

    /**
     * Stores the track, then tells the tracker that shape data changed, even when a null track
     * left the old one in place.
     */
    final void onFaceShaperChanged(final FaceShaperTrack faceShaperTrack) {
        setFaceShaperTrack(faceShaperTrack);
        if (null != compositorTracker) {
            compositorTracker.updateShapeData();
        }
    }

    final void onSkinBeautifierChanged(final SkinBeautifierTrack skinBeautifierTrack) {
        setSkinBeautifierTrack(skinBeautifierTrack);
        if (null != compositorTracker) {
            compositorTracker.updateBeautyData();
        }
    }

    /**
     * Materials are destroyed before the engine they were created on is released. The device
     * release at the end balances the acquire in doInitialize, and a failure there is reported
     * rather than thrown.
     */
    protected void releaseResources() {
        if (previousStickerMaterial != null) {
            previousStickerMaterial.destroy();
            previousStickerMaterial = null;
        }
        // stickerMaterial is also a value in the cache, so it is skipped here and destroyed once
        // below.
        for (String key : materialCache.keySet()) {
            if (materialCache.get(key) != stickerMaterial) {
                materialCache.get(key).destroy();
            }
        }
        materialCache.clear();
        if (stickerMaterial != null) {
            stickerMaterial.destroy();
            stickerMaterial = null;
        }
        if (mediaChainEngine != null) {
            mediaChainEngine.release();
            mediaChainEngine = null;
        }
        for (AbstractExtension extension : extensions) {
            extension.onDestroy();
        }
        if (null != messageQueue) {
            messageQueue.release();
            messageQueue = null;
        }
        try {
            commandQueue.getDevice().release();
        } catch (IllegalStateException e) {
            tracker.reportThrowable(e);
        }
    }

    @Override
    public void close() {
        postToCommandQueue(this::releaseExtensionsTask);
    }

    /**
     * Reports a filter to the tracker even when the track is null and ignored.
     */
    final void onFilterChanged(FilterTrack filterTrack) {
        setFilterTrack(filterTrack);
        if (null != compositorTracker) {
            compositorTracker.onAddFilter();
        }
    }

    final void onDrawingTrackChanged(Track track) {
        setCardTrack(track);
    }

    final void onImageTracksChanged(ImageTrack[] tracks) {
        setImageTracks(tracks);
    }

    @Override
    public Composition0 getComposition() {
        return this;
    }

    @Override
    public <T extends Extension> T getExtension(Class<T> type) {
        for (AbstractExtension extension : extensions) {
            if (type.isInstance(extension)) {
                return type.cast(extension);
            }
        }
        return null;
    }

    @Override
    public void setOutputMode(int mode) {
        renderMode = mode;
    }

    final void onStickerChanged(String path) {
        setStickerDir(path);
        if (null != compositorTracker) {
            compositorTracker.onAddSticker();
        }
    }

    @Override
    public void notifyContentChanged(Project project, int contentMask) {

        if ((contentMask & 1) != 0) {
            applyFilterProject(project);
        }
        if ((contentMask & 8) != 0) {
            applyStickerProject(project);
        }
        if ((contentMask & 0x800) != 0) {
            applyMaterialProject(project);
        }

        if ((contentMask & 2) != 0) {
            applySkinProject(project);
        }
        if ((contentMask & 4) != 0) {
            applyFaceShaperProject(project);
        }
        if ((contentMask & 0x80) != 0) {
            applyEffectProject(project);
        }
        if ((contentMask & 0x40) != 0) {
            applyCaptionProject(project);
        }
        if ((contentMask & 0x100) != 0) {
            applyImageProject(project);
        }
        if ((contentMask & 0x400) != 0) {
            applyTrackProject(project);
        }
    }

    @Override
    public void onPause() {
        postToCommandQueue(this::releaseResources);
    }

    @Override
    public final void onReady(Stage stage) {
        doScheduleLayoutChecked();
    }

    @Override
    public void onRendered(Stage stage) {

    }

    @Override
    public void onResume() {
        postToCommandQueue(this::initializeWithContext);
    }

    @Override
    public void realize() {
        initializeWithContext();
    }

    @Override
    public void setShardMask(int shardMask) {
        if (this.shardMask == shardMask) {
            return;
        }
        this.shardMask = shardMask;
        postToCommandQueue(this::reapplyTextLayersTask);
    }

    @Override
    public void setVideoFrame(int width, int height) {
        setVideoTransform(width, height, 0, false, null);
    }

    @Override
    public void setVideoTransform(final int width, final int height, final int displayRotation, final boolean mirrored, final float[] matrix) {
        postToCommandQueue(new Runnable() {
            @Override
            public void run() {
                applyVideoParams(width, height, displayRotation, mirrored, matrix);
            }
        });
    }

    @Override
    public void unrealize() {
        releaseResources();
    }

    /**
     * Gives extensions access to this compositor's queue, tracker, bitmap loader, outputs, sources
     * and scheduling.
     */
    private class ExtensionHostImpl extends ExtensionHost {
        @Override
        public void refresh() {
            doScheduleLayoutChecked();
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
            algorithmOutputLink = link;
        }

        @Override
        public void addRenderStateOutput(RenderStateOutputLink link) {
            renderStateOutputLink = link;
        }

        @Override
        public void addTextureOutput(TextureOutputLink link) {
            ThreadCompat.checkThread(commandQueue.getHandler());
            textureOutputLink = link;
        }

        @Override
        public void bindRenderOutput(@Nullable RenderOutput output, int width, int height) {
            ThreadCompat.checkThread(commandQueue.getHandler());
            renderOutputs[0] = output;
            if (renderOutputs[0] == null) {
                commandQueue.beginRender((RenderOutput) null);
            } else {
                setSurfaceSize(width, height);
            }
        }

        @Override
        public void bindRenderOutputLayer(@Nullable RenderOutput output, int layer, int width, int height) {
            if (layer < 0 || layer >= 2) {
                return;
            }
            ThreadCompat.checkThread(commandQueue.getHandler());
            renderOutputs[layer] = output;
            if (layer == 0) {
                if (renderOutputs[layer] == null) {
                    commandQueue.beginRender((RenderOutput) null);
                } else {
                    setSurfaceSize(width, height);
                }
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

        @Override
        public boolean submitSchedule(ScheduleData data) {
            if (layoutState != STATE_IDLE) {
                return false;
            }
            scheduleData.gain = data.gain;
            scheduleData.timestamp = data.timestamp;
            scheduleRender();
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
            setSurfaceSize(width, height);
        }

        @Override
        public boolean isPrepared() {
            // Reports true while a layout is scheduled, running or waiting to retry, and false
            // only when idle.
            if (layoutState != STATE_IDLE) {
                return true;
            }
            return false;
        }


    }
}
