/*
 * Feeds live camera frames and textures into a MediaChainEngine, with optional face detection,
 * skin beautifier switches and document or sticker overlays. The layers returned by getLayer write
 * shared fields, and updateEngineParameters posts the engine updates on the handler.
 * initializeEngines creates the engine and starts a NetLoader, which loads the face detection net
 * asynchronously and hands it to onFaceNetReady. applySnapshot either draws a document track group
 * into an overlay bitmap or picks face detection or guide mode from the sticker path, and
 * setCameraData reads that mode on each frame. release clears pending posts and frees the engine
 * and the net.
 */
package com.taobao.tixel.stage.android;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.PorterDuff;
import android.media.ExifInterface;
import android.os.Handler;
import android.support.annotation.GuardedBy;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.taobao.android.alimedia.processor.GeometryData;
import com.taobao.android.alinnkit.entity.NativeFaceInfo;
import com.taobao.android.alinnkit.intf.NetPreparedListener;
import com.taobao.android.alinnkit.net.AliNNKitBaseNet;
import com.taobao.android.alinnkit.net.FaceDetectionNet;
import com.taobao.android.face3d.FaceDataLayout;
import com.taobao.android.librace.MediaChainEngine;
import com.taobao.android.librace.RaceUtil;
import com.taobao.android.librace.exception.InitializationException;
import com.taobao.taopai.stage.content.ResourceView;
import com.taobao.tixel.android.drawable.DefaultDocumentDrawable;
import com.taobao.tixel.api.stage.compat.FaceShaperLayer;
import com.taobao.tixel.api.stage.compat.Layer;
import com.taobao.tixel.api.stage.compat.SkinBeautifierLayer;
import com.taobao.tixel.api.stage.compat.TextureLayer;
import com.taobao.tixel.logging.Log;
import com.taobao.tixel.vision.VisionWorker;
import com.taobao.tixel.vision.android.FaceDetectionSupport;
import com.ut.mini.UTAnalytics;
import com.ut.mini.UTHitBuilders;

import java.io.File;
import java.nio.ByteBuffer;

public class LiveConfiguredRaceComposition extends AbstractConfiguredComposition {
    private static final String TAG = "LiveRace";
    private final Handler handler;
    private MediaChainEngine mediaChainEngine;

    /**
     * Frame size, 720x1280 until the TextureLayer's setSize replaces it; it sizes the input
     * buffer, the overlay bitmap and renderTo, while surfaceWidth and surfaceHeight come from
     * initializeEngines and bound the drawable.
     */
    private int width = 720;
    private int height = 1280;
    private int surfaceWidth;
    private int surfaceHeight;

    /**
     * updateEngineParameters reads index 0 and index 1 of this array, so it needs at least two
     * elements whenever the beautifier is active.
     */
    private float[] beautifierParams;
    //美型参数
    private float[] shaperParams;

    private boolean beautifierEnabled;
    private boolean faceShaperEnabled;
    /**
     * applySnapshot sets faceDetectionEnabled and guideModeEnabled from the sticker path, and
     * setCameraData reads them to decide how each frame reaches the engine.
     */
    private boolean faceDetectionEnabled;
    private boolean guideModeEnabled;

    /**
     * Null until a load succeeds; onFaceNetReady releases the previous net and faceInfo before
     * replacing them.
     */
    private FaceDetectionNet faceDetectionNet;
    /**
     * Shared by every NetLoader and not reset in this class, so at most four retries are scheduled
     * over the composition's life.
     */
    private int loadRetryCount = 0;
    private NativeFaceInfo faceInfo;
    String handModelPath;
    String modelDirPath;
    private NetLoader netLoader;
    /**
     * Reused by every overlay render in applySnapshot, which points it at a fresh bitmap each
     * time.
     */
    private final Canvas canvas;

    private final DefaultDocumentDrawable documentDrawable = new DefaultDocumentDrawable();
    private String lastSnapshotPath;

    /**
     * Both setters store the value and then post an engine update; setEnabled posts only when the
     * value actually changes.
     */
    private final SkinBeautifierLayer skinBeautifierLayer = new SkinBeautifierLayer() {
        @Override
        public void setBeautifierParameterSet(@NonNull float[] params) {
            beautifierParams = params;
            updateEngineParameters();
        }

        @Override
        public void setEnabled(boolean enabled) {
            if (beautifierEnabled != enabled) {
                beautifierEnabled = enabled;
                updateEngineParameters();
            }
        }
    };

    private final FaceShaperLayer faceShaperLayer = new FaceShaperLayer() {
        @Override
        public void setFaceData(int width, int height, @NonNull GeometryData<FaceDataLayout> faceData) {

        }

        // Stored here, then sent down the same posting path as the beautifier settings.
        @Override
        public void setShaperParameterSet(@NonNull float[] params) {
            shaperParams = params;
            updateEngineParameters();
        }

        @Override
        public void setEnabled(boolean enabled) {
            if (faceShaperEnabled != enabled) {
                faceShaperEnabled = enabled;
                updateEngineParameters();
            }
        }
    };

    private final TextureLayer textureLayer = new TextureLayer() {
        @Override
        public void setEnabled(boolean enabled) {

        }

        // Runs once per camera frame and does nothing until initializeEngines has created the
        // engine; face detection runs only once a net is loaded and the current sticker asks for
        // detection.
        @Override
        public void setCameraData(byte[] data, int rotation, int facing, boolean flip) {
            if (mediaChainEngine != null) {
                if (faceDetectionNet != null && faceDetectionEnabled) {
                    try {
                        // The rotation is mapped by toExifOrientation, for example 90 becomes
                        // ORIENTATION_ROTATE_90, and the same faceInfo object is reused for every
                        // frame.
                        ResourceView resourceView = FaceDetectionSupport.detectFromBytes(faceDetectionNet,
                                data,
                                ImageFormat.NV21,
                                height,
                                width,
                                toExifOrientation(rotation),
                                0,
                                flip,
                                faceInfo);
                        if (null != resourceView) {
                            ByteBuffer outBuffer = resourceView.getStorage();
                            if (null == outBuffer) {
                                mediaChainEngine.setInputBuffer(null, width, height);
                            } else {
                                mediaChainEngine.setInputBuffer(outBuffer, width, height);
                            }
                        }

                    } catch (Exception e) {
                        Log.e(TAG, "faceDector error", e);
                    }
                }

                // Guide mode hands the raw NV21 bytes straight to the engine, with rotation 270
                // when facing is 1 and 90 otherwise, and skips the buffer commit.
                if (!guideModeEnabled) {
                    mediaChainEngine.commitInputBuffer();
                } else {
                    mediaChainEngine.a(data, 1,
                            height, width, 0, facing == 1 ? 270 : 90, 0,
                            2);
                }
            }
        }

        @Override
        public void setSize(int width, int height) {
            LiveConfiguredRaceComposition.this.width = width;
            LiveConfiguredRaceComposition.this.height = height;
        }

        @Override
        public void setTexture(int textureId, int textureType, @Nullable float[] matrix) {
            if (mediaChainEngine != null) {
                mediaChainEngine.setInputTexture(textureId);
                mediaChainEngine.render();
                mediaChainEngine.applyImageTransform(matrix);
            }
        }
    };


    /**
     * Loads the face detection net asynchronously; deliverNet and cancel lock on the loader, so a
     * net that arrives after cancel is released rather than installed.
     */
    private class NetLoader implements NetPreparedListener<FaceDetectionNet> {
        private final Context context;
        private final String authCode;

        @GuardedBy("{this}")
        private boolean cancelled;

        private final FaceDetectionNet.FaceCreateConfig createConfig;

        public NetLoader(Context context, VisionWorker.CreateInfo createInfo) {
            this.context = context;
            this.authCode = createInfo.authCode;
            this.createConfig = new FaceDetectionNet.FaceCreateConfig();
            // Selects video detection mode, which suits a stream of camera frames.
            createConfig.a = FaceDetectionNet.FaceDetectMode.MOBILE_DETECT_MODE_VIDEO;
        }

        public void deliverNet(@NonNull FaceDetectionNet net) {
            synchronized (this) {
                if (cancelled) {
                    net.release();
                } else {
                    onFaceNetReady(net);
                }
            }
        }

        public void cancel() {
            synchronized (this) {
                cancelled = true;
            }
        }

        /**
         * Each failure schedules a restart after 3 seconds on the handler, using whatever
         * netLoader is current then; the count goes 1 to 4 with a retry each time, and at the
         * fifth failure nothing is scheduled.
         */
        public void onFailed(Throwable throwable) {
            Log.e(TAG, "----->net faild");
            loadRetryCount++;
            if (loadRetryCount < 5) {
                getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (null != netLoader) {
                            netLoader.start();
                        }
                    }
                }, 3*1000);
            }
        }

        public void onProgressUpdate(int progress) {
        }

        @Override
        public void onSucceeded(AliNNKitBaseNet net) {
            deliverNet((FaceDetectionNet) net);
        }

        /**
         * May run several times on the same loader because of retries; each result comes back
         * through onSucceeded or onFailed.
         */
        public void start() {
            FaceDetectionNet.a(context.getApplicationContext(), createConfig, authCode, this);
        }
    }

    /**
     * Installs a freshly loaded net unless the composition is closed, in which case the net is
     * released at once.
     */
    private void onFaceNetReady(FaceDetectionNet net) {
        if (isClosed()) {
            net.release();
        } else {
            Log.e(TAG, "----->net success");
            if (faceDetectionNet != null) {
                faceDetectionNet.release();
            }
            if (faceInfo != null) {
                faceInfo.release();
            }
            faceDetectionNet = net;
            faceInfo = new NativeFaceInfo();
            try {
                // If the threshold call throws, the error is only logged and the new net stays
                // installed.
                net.z(0.2f);
            } catch (Throwable throwable) {
                Log.e(TAG, "unable to set smooth threshold", throwable);
            }
        }
    }

    //将旋转角度转换为 EXIF 方向值
    public static int toExifOrientation(int rotation) {
        // Normalizes negative and oversized angles first: -90 becomes 270 and maps to ROTATE_270,
        // 450 becomes 90; angles that are not multiples of 90 fall through to NORMAL.
        rotation %= 360;
        if (rotation < 0) {
            rotation += 360;
        }
        switch (rotation) {
            case 90:
                return ExifInterface.ORIENTATION_ROTATE_90;
            case 180:
                return ExifInterface.ORIENTATION_ROTATE_180;
            case 270:
                return ExifInterface.ORIENTATION_ROTATE_270;
            default:
                return ExifInterface.ORIENTATION_NORMAL;
        }
    }

    /**
     * True only when both the net and the loader are null, which holds after release and also
     * before initializeEngines.
     */
    private boolean isClosed() {
        return faceDetectionNet == null && netLoader == null;
    }

    private boolean isBeautifierActive() {
        return beautifierParams != null && beautifierEnabled;
    }

    /**
     * Returns early while there is no engine, and initializeEngines calls it again after creating
     * one so that earlier settings still take effect; the runnable reads the fields when it runs,
     * so rapid calls all apply the latest state.
     */
    void updateEngineParameters() {
        if (mediaChainEngine == null) {
            return;
        }
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                boolean beauty = isBeautifierActive();
                mediaChainEngine.setFilterSwitch(0, beauty);
                mediaChainEngine.setFilterSwitch(4, beauty);
                if (beauty) {
                    // Maps params[1] to float parameter 1 and params[0] to float parameter 3.
                    float wb = beautifierParams == null ? 0.0f : beautifierParams[1];
                    float sp = beautifierParams == null ? 0.0f : beautifierParams[0];
                    mediaChainEngine.setFloatParameter(1, wb);
                    mediaChainEngine.setFloatParameter(3, sp);
                }
            }
        });
    }

    public MediaChainEngine getMediaChainEngine() {
        return mediaChainEngine;
    }

    @Override
    public void applySnapshot(@NonNull DocumentSnapshot snapshot, int flags) {
        if ((flags & 0x400) != 0 && mediaChainEngine != null && snapshot.trackGroup != null) {
            // Removes the previous overlay under the same key, so at most one "node" overlay is
            // present.
            mediaChainEngine.removeOverlay("node");
            documentDrawable.setRootNode(snapshot.trackGroup);
            int[] viewBox = snapshot.viewBox;
            // The bitmap has the frame size, while the drawable bounds use the surface size.
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            canvas.setBitmap(bitmap);
            documentDrawable.setBounds(0, 0, surfaceWidth, surfaceHeight);
            if (viewBox != null) {
                canvas.save();
                int w = viewBox[2];
                int h = viewBox[3];
                // Fits the viewBox inside the surface and centres it; for a 720x1280 surface and a
                // 360x360 viewBox, scale is min(2, 3.56) = 2, dx = 0 and dy = (1280 - 720) / 2 =
                // 280.
                float scale = Math.min(surfaceWidth / (float) w, surfaceHeight / (float) h);
                float dx = (surfaceWidth - (w * scale)) / 2;
                float dy = (surfaceHeight - (h * scale)) / 2;
                canvas.translate(dx, dy);
                canvas.scale(scale, scale);
            }
            // CLEAR wipes the whole clip whatever the transform, so the bitmap holds nothing but
            // this frame's drawing.
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            documentDrawable.draw(canvas);
            if (viewBox != null) {
                canvas.restore();
            }
            // Centres the overlay at half the frame size so that it covers the whole frame.
            mediaChainEngine.addOverlay(bitmap, "node", width / 2, height / 2, width, height);
        } else if ((flags & 8) != 0 && mediaChainEngine != null && snapshot.stickerTrack != null) {
            String path = "";
            if (snapshot.stickerTrack != null) {
                path = snapshot.stickerTrack.getPath();
            }
            if (TextUtils.isEmpty(path)) {
                if (!TextUtils.isEmpty(lastSnapshotPath)) {

                }
                faceDetectionEnabled = false;
                guideModeEnabled = false;
            } else {
                // The path is joined to "guide.png" with no separator added, so it must already
                // end in one; if the file exists, guide mode replaces face detection.
                File file = new File(path + "guide.png");
                if (file.exists()) {
                    faceDetectionEnabled = false;
                    guideModeEnabled = true;
                } else {
                    faceDetectionEnabled = true;
                    guideModeEnabled = false;
                }

            }
            lastSnapshotPath = path;
        }
    }

    /**
     * Copies the model assets into the cache dir on every call, but creates the engine only once,
     * so later calls keep the first size; if the constructor throws, the engine stays null and
     * every layer call becomes a no-op.
     */
    public void initializeEngines(Context context, int width, int height) {
        //初始化模型资源路径
        modelDirPath = context.getCacheDir() + "/race_res/models/0_3";
        RaceUtil.copyFiles(context, "race_res/models/0_3", modelDirPath);
        handModelPath = context.getCacheDir() + "/race_res/models/hand";
        RaceUtil.copyFiles(context, "race_res/models/hand", handModelPath);

        if (null == mediaChainEngine) {
            try {
                mediaChainEngine = new MediaChainEngine(context, false);
                mediaChainEngine.setIntParameter(2, 0);
                mediaChainEngine.prepareInput(0, width, height, true);
                mediaChainEngine.setViewport(0, 0, width, height);
                mediaChainEngine.setOptions(false, false, false);
            } catch (InitializationException e) {
                Log.e(TAG, "mediaChainEngine init error", e);
            }
        }

        updateEngineParameters();

        surfaceWidth = width;
        surfaceHeight = height;

        VisionWorker.CreateInfo createInfo = new VisionWorker.CreateInfo();
        createInfo.authCode = "YOUR_AUTH_CODE";
        createInfo.mode = 2;
        // Each call cancels the previous loader, starts a new one and replaces the field.
        if (netLoader != null) {
            netLoader.cancel();
        }
        netLoader = new NetLoader(context, createInfo);
        netLoader.start();

        UTHitBuilders.UTCustomHitBuilder builder = new UTHitBuilders.UTCustomHitBuilder("liveprocess_race");
        builder.setEventPage("taopai");
        UTAnalytics.getInstance().getDefaultTracker().send(builder.build());
    }


    /**
     * The handler runs the parameter updates and load retries, so every posted runnable touches
     * the engine on that handler's thread.
     */
    public LiveConfiguredRaceComposition(Handler handler) {
        canvas = new Canvas();
        this.handler = handler;
    }

    @Override
    public Handler getHandler() {
        return handler;
    }

    public int getHeight() {
        return height;
    }

    /**
     * Matches exact interface classes only; any other type gets null.
     */
    @Override
    @Nullable
    public <T extends Layer> T getLayer(Class<T> type) {
        if (FaceShaperLayer.class == type) {
            return type.cast(faceShaperLayer);
        } else if (SkinBeautifierLayer.class == type) {
            return type.cast(skinBeautifierLayer);
        } else if (TextureLayer.class == type) {
            return type.cast(textureLayer);
        }
        return null;
    }

    public int getWidth() {
        return width;
    }

    public void release() {
        // Pending updates and retries are dropped first so that none of them runs against the
        // engine after it is released; afterwards isClosed returns true, and any net loaded later
        // is released.
        if (getHandler() != null) {
            getHandler().removeCallbacksAndMessages(null);
        }
        if (mediaChainEngine != null) {
            mediaChainEngine.release();
            mediaChainEngine = null;
        }
        if (netLoader != null) {
            netLoader.cancel();
            netLoader = null;
        }
        if (faceDetectionNet != null) {
            faceDetectionNet.release();
            faceDetectionNet = null;
        }
        if (faceInfo != null) {
            faceInfo.release();
            faceInfo = null;
        }
    }

}
