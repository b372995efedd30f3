/*
 * Renders one bitmap through a compositor with optional filter, sticker, beauty, shape and
 * watermark effects, and hands the resulting bitmap to a callback. The constructor decides which
 * effects are on and then runs initComposition. initComposition creates the compositor from a
 * session bootstrap, submits the source bitmap through renderBitmap, writes each enabled effect
 * into a new project document and registers a consumer for rendered output. The caller then sets
 * the callback and calls start, which requests a render at the output size; the result comes back
 * through dispatchResult. release recycles the bitmap and closes the compositor.
 */
package com.taobao.taopai.business.image.task;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.text.TextUtils;

import com.ali.alihadeviceevaluator.AliHAHardware;
import com.taobao.taopai.beautysdk.BeautyData;
import com.taobao.taopai.beautysdk.ShapeData;
import com.taobao.taopai.business.beautysticker.json.FilterRes1;
import com.taobao.taopai.business.common.ObjectLocator;
import com.taobao.taopai.business.project.Project;
import com.taobao.taopai.business.project.ProjectCompat;
import com.taobao.taopai.business.session.SessionBootstrap;
import com.taobao.taopai.business.session.SessionClient;
import com.taobao.taopai.business.util.OrangeUtil;
import com.taobao.taopai.stage.BitmapExtension;
import com.taobao.taopai.stage.BitmapOutputExtension2;
import com.taobao.taopai.stage.Compositor;
import com.taobao.tixel.dom.PropertyId;
import com.taobao.tixel.dom.v1.DrawingTrack;
import com.taobao.tixel.dom.v1.StickerTrack;
import com.taobao.tixel.dom.v1.TrackGroup;

public class ImageExporter {

    /**
     * Receives the rendered bitmap, or null when submitting the source bitmap failed.
     */
    public interface Callback {
        void call(Bitmap output);
    }

    /**
     * Name of the track group that holds the watermark track; initComposition reuses an existing
     * child with this name instead of adding a second group.
     */
    public static final String WATER_TRACK_GROUP_NAME = "water-exporter-group";
    private Callback callback;

    private Rect region;
    private boolean beautyEnabled = false;
    private boolean shapeEnabled = false;
    private boolean stickerEnabled = false;
    private boolean filterEnabled = false;
    private boolean watermarkEnabled = false;

    private Context context;

    private SessionBootstrap bootstrap;
    private SessionClient session;
    private Compositor imageCompositor;
    private Bitmap bitmap;
    private int orientation;
    private float renderTimestamp;

    /**
     * Video and output sizes; a pair left at 0 by 0 is filled in by renderBitmap, the video size
     * from the bitmap and the output size from the video size.
     */
    int videoWidth;
    int videoHeight;
    int outputWidth;
    int outputHeight;

    private BeautyData beautyData;
    private ShapeData shapeData;
    private FilterRes1 filterRes;
    private StickerTrack stickerTrack;
    private DrawingTrack watermarkTrack;

    /**
     * Assigned at the end of initComposition and used by start; it stays null when initComposition
     * returned early on a missing bitmap, and start then returns early for the same reason.
     */
    private BitmapOutputExtension2 outputExtension;
    private String authCode;
    private int shardMask;
    /**
     * Set by renderBitmap when submitting the bitmap throws IllegalArgumentException; start then
     * reports null instead of requesting a render.
     */
    private boolean submitFailed;

    /**
     * Each effect is switched on only when its input is usable. A filter needs a non-null dir.
     * Beauty needs isEnabled and at least one of skinBeauty, skinType or whitenTeeth above 0.
     * Shape needs isEnabled. Stickers and watermark only need a non-null track.
     */
    public ImageExporter(Context context, SessionBootstrap bootstrap, SessionClient session,
                         FilterRes1 filterRes, StickerTrack stickerTrack, BeautyData beautyData,
                         ShapeData shapeData, DrawingTrack watermarkTrack, Bitmap bitmap,
                         int screenOrientation, Rect region,
                         int videoWidth, int videoHeight,
                         int outputWidth, int outputHeight,
                         String authCode, int shardMask, float renderTimestamp) {
        this.context = context;
        this.bootstrap = bootstrap;
        this.session = session;
        this.authCode = authCode;
        this.shardMask = shardMask;
        if (filterRes != null) {
            if (filterRes.dir != null) {
                filterEnabled = true;
                this.filterRes = filterRes;
            }
        }
        if (stickerTrack != null) {
            stickerEnabled = true;
            this.stickerTrack = stickerTrack;
        }
        if (beautyData != null) {
            if (beautyData.isEnabled && (beautyData.skinBeauty > 0.0f || beautyData.skinType > 0.0f
                    || beautyData.whitenTeeth > 0.0f)) {
                beautyEnabled = true;
                this.beautyData = beautyData;
            }
        }
        if (shapeData != null) {
            if (shapeData.isEnabled) {
                shapeEnabled = true;
                this.shapeData = shapeData;
            }
        }
        if (watermarkTrack != null) {
            watermarkEnabled = true;
            this.watermarkTrack = watermarkTrack;
        }
        this.bitmap = bitmap;
        this.orientation = screenOrientation;
        this.region = region;
        this.videoWidth = videoWidth;
        this.videoHeight = videoHeight;
        this.outputWidth = outputWidth;
        this.outputHeight = outputHeight;
        this.renderTimestamp = renderTimestamp;
        // Runs last because initComposition reads the bitmap, the sizes and the enabled flags
        // assigned above.
        initComposition();
    }

    /**
     * Sizes the compositor's video frame and submits the source bitmap at the configured
     * orientation, region and render timestamp; a null or recycled bitmap submits nothing.
     */
    private void renderBitmap() {
        // An IllegalArgumentException while submitting is printed and remembered, so start()
        // delivers a null output instead of rendering an empty frame.
        try {

            if (bitmap == null) {
                return;
            }
            if (bitmap.isRecycled()) {
                return;
            }

            // The bitmap's dimensions are used only when both values are 0. For example, a
            // 1080x1920 bitmap with no size set gives a 1080x1920 video frame, and the output size
            // below then also becomes 1080x1920. If only one value is 0, the pair is kept as
            // given.
            if (videoWidth == 0 && videoHeight == 0) {
                videoWidth = bitmap.getWidth();
                videoHeight = bitmap.getHeight();
            }

            if (outputWidth == 0 && outputHeight == 0) {
                outputWidth = videoWidth;
                outputHeight = videoHeight;
            }

            imageCompositor.setVideoFrame(videoWidth, videoHeight);

            imageCompositor
                    .getExtension(BitmapExtension.class)
                    .submitBitmapAt(
                            bitmap,
                            orientation,
                            region,
                            renderTimestamp);


        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            submitFailed = true;
        }
    }


    /**
     * Returns true only if the switch string parses as true, the level string is non-empty and
     * parses as an int, and the device level is non-zero and not above that int. For instance, a
     * configured "2" accepts levels 1 and 2 and rejects 3. Any exception, such as a non-numeric
     * level, yields false.
     */
    private boolean isHardwareSupported() {
        try {
            String enableString = OrangeUtil.getHardwareLimitSwitch();
            String deviceLevelString = OrangeUtil.getHardwareLimitLevel();

            if (TextUtils.isEmpty(enableString)) {
                return false;
            }
            if (!Boolean.parseBoolean(enableString)) {
                return false;
            }
            if (TextUtils.isEmpty(deviceLevelString)) {
                return false;
            }

            AliHAHardware.MemoryInfo meminfo = AliHAHardware.getInstance().getMemoryInfo();
            int minDeviceLevel = Integer.parseInt(deviceLevelString);
            if (meminfo.deviceLevel > minDeviceLevel) {
                return false;
            }
            // a device level of 0 is rejected
            return meminfo.deviceLevel != 0;
        } catch (Throwable e) {
            // no-op
        }
        return false;
    }

    /**
     * Must run before start, which relies on the output extension set up here; the constructor
     * calls it. Returns without creating a compositor when the bitmap is null or recycled.
     */
    public void initComposition() {

        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }

        // When neither session object is given, the context has to implement ObjectLocator, and
        // both objects are then looked up through it.
        if (bootstrap == null && session == null) {
            ObjectLocator<Object> objectLocator = (ObjectLocator<Object>) this.context;
            bootstrap = objectLocator.locate(null, SessionBootstrap.class);
            session = objectLocator.locate(null, SessionClient.class);
        }


        // A null or empty auth code picks the overload without one; either way the compositor is
        // sized to the bitmap, not to the video or output size.
        if (authCode != null && !"".equals(authCode)) {
            imageCompositor = bootstrap.createImageExporter(session, bitmap.getWidth(), bitmap.getHeight(), authCode);
        } else {
            imageCompositor = bootstrap.createImageExporter(session, bitmap.getWidth(), bitmap.getHeight());
        }

        imageCompositor.setShardMask(shardMask);
        imageCompositor.onResume();



        // The bitmap is submitted before any effect is written to the project, and a submit
        // failure is only recorded here for start to report.
        renderBitmap();

        // Effects go into this fresh project, and after each change the composition is notified
        // with a separate content flag for that effect.
        Project project = bootstrap.createProject();

        // setup needed dom

        if (filterEnabled) {
            if (filterRes != null) {
                ProjectCompat.setFilter(project, filterRes);
                imageCompositor.getComposition().notifyContentChanged(project, 1);
            }
        }

        if (stickerEnabled) {
            TrackGroup documentElement = project.getDocument().getDocumentElement();
            // An existing group with this name is reused, so stickers are appended to it rather
            // than to a new sibling; a new group gets an infinite outPoint so it has no end in
            // time.
            TrackGroup exporterGroup = (TrackGroup) ProjectCompat.findChildByName(documentElement, "sticker-group");
            if (exporterGroup == null) {
                exporterGroup = project.getDocument().createNode(TrackGroup.class);
                exporterGroup.setName("sticker-group");
                exporterGroup.setFloatProperty(PropertyId.outPoint, Float.POSITIVE_INFINITY);
                documentElement.appendChild(exporterGroup);
            }
            exporterGroup.appendChild(stickerTrack);
            imageCompositor.getComposition().notifyContentChanged(project, 8);
        }

        if (beautyEnabled) {
            if (beautyData != null) {
                ProjectCompat.setBeautyData(project, beautyData);
                ProjectCompat.setBeautyEnabled(project, true);
                imageCompositor.getComposition().notifyContentChanged(project, 2);
            }
        }

        if (shapeEnabled) {
            if (shapeData != null) {
                ProjectCompat.setShapeEnabled(project, true);
                ProjectCompat.setShapeData(project, shapeData);
                imageCompositor.getComposition().notifyContentChanged(project, 4);
            }
        }

        if (watermarkEnabled) {
            if (watermarkTrack != null) {
                TrackGroup documentElement = project.getDocument().getDocumentElement();
                // Same find-or-create step as for stickers, keyed by WATER_TRACK_GROUP_NAME.
                TrackGroup exporterGroup = (TrackGroup) ProjectCompat.findChildByName(documentElement, WATER_TRACK_GROUP_NAME);
                if (exporterGroup == null) {
                    exporterGroup = project.getDocument().createNode(TrackGroup.class);
                    exporterGroup.setName(WATER_TRACK_GROUP_NAME);
                    exporterGroup.setFloatProperty(PropertyId.outPoint, Float.POSITIVE_INFINITY);
                    documentElement.appendChild(exporterGroup);
                }
                exporterGroup.appendChild(watermarkTrack);
                imageCompositor.getComposition().notifyContentChanged(project, 1024);
            }
        }


        outputExtension = imageCompositor.getExtension(BitmapOutputExtension2.class);
        // Each rendered bitmap is forwarded to whatever callback is set when it arrives, so
        // setCallback may come after construction but should come before start.
        outputExtension.setBitmapConsumer(out -> dispatchResult(out));

    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * Recycles the bitmap the exporter was given, so the caller must not use it afterwards, then
     * pauses and closes the compositor. Later calls to start return at once because the bitmap is
     * null.
     */
    public void release() {
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
        if (imageCompositor != null) {
            imageCompositor.onPause();
            imageCompositor.close();
        }

    }

    /**
     * Does nothing when the bitmap is gone, and reports null at once if the submit failed.
     * Otherwise it sets the output buffer size and clears the resource path; the rendered bitmap
     * arrives later through the consumer registered in initComposition.
     */
    public void start() {
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        if (submitFailed) {
            dispatchResult(null);
            return;
        }
        // request rendering
        outputExtension.setBufferSizeAsync(outputWidth, outputHeight);
        outputExtension.clearResourcePath();
    }

    /**
     * Drops the result when no callback is set; out may be null.
     */
    final void dispatchResult(Bitmap out) {
        if (callback != null) {
            callback.call(out);
        }
    }

    /**
     * Collects exporter inputs. Orientation defaults to 1, the shard mask to 0xfffdffff and the
     * render timestamp to 0, while unset sizes stay 0 and are later derived from the bitmap.
     */
    public static class Builder {
        int orientation = 1;

        Rect region;
        int shardMask = 0xfffdffff;
        float renderTimestamp = 0;

        int videoWidth;
        int videoHeight;

        public Builder setRenderTimestamp(float renderTimestamp) {
            this.renderTimestamp = renderTimestamp;
            return this;
        }

        public Builder setOrientation(int orientation) {
            this.orientation = orientation;
            return this;
        }

        public Builder setVideoSize(int videoWidth, int videoHeight) {
            this.videoWidth = videoWidth;
            this.videoHeight = videoHeight;
            return this;
        }

        Bitmap bitmap;

        public Builder setBitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
            return this;
        }

        public Builder setRegion(Rect region) {
            this.region = region;
            return this;
        }

        BeautyData beautyData;

        public Builder setBeautyData(BeautyData beautyData) {
            this.beautyData = beautyData;
            return this;
        }

        ShapeData shapeData;

        public Builder setShapeData(ShapeData shapeData) {
            this.shapeData = shapeData;
            return this;
        }

        FilterRes1 filterRes;

        public Builder setFilterRes(FilterRes1 filterRes) {
            this.filterRes = filterRes;
            return this;
        }

        DrawingTrack watermarkTrack;

        public Builder setWatermarkTrack(DrawingTrack watermarkTrack) {
            this.watermarkTrack = watermarkTrack;
            return this;
        }

        StickerTrack stickerTrack;

        public Builder setStickerTrack(StickerTrack stickerTrack) {
            this.stickerTrack = stickerTrack;
            return this;
        }

        String authCode;

        public Builder setAuthCode(String authCode) {
            this.authCode = authCode;
            return this;
        }

        int outputWidth;
        int outputHeight;

        /**
         * Passes no bootstrap or session, so initComposition looks both up through the context,
         * which must be an ObjectLocator.
         */
        public ImageExporter build(Context context) {
            return new ImageExporter(context, null, null, filterRes, stickerTrack, beautyData,
                    shapeData, watermarkTrack, bitmap, orientation, region, videoWidth, videoHeight,
                    outputWidth, outputHeight, authCode, shardMask, renderTimestamp);
        }

        /**
         * Passes no context, so the session objects supplied here are used directly; the bootstrap
         * is what creates the compositor and the project.
         */
        public ImageExporter buildWithSession(SessionBootstrap sessionBootstrap, SessionClient sessionClient) {
            return new ImageExporter(null, sessionBootstrap, sessionClient, filterRes, stickerTrack, beautyData,
                    shapeData, watermarkTrack, bitmap, orientation, region, videoWidth, videoHeight,
                    outputWidth, outputHeight, authCode, shardMask, renderTimestamp);
        }

        public Builder setShardMask(int mask) {
            this.shardMask = mask;
            return this;
        }

        /**
         * If left unset, the output size follows the video size, which itself follows the bitmap.
         */
        public Builder setOutputSize(int outputWidth, int outputHeight) {
            this.outputWidth = outputWidth;
            this.outputHeight = outputHeight;
            return this;
        }
    }

}
