/*
 * Renders a face-tracked sticker with OpenGL ES 2.0 in two passes: first skeletal parts, deformed
 * by per-face bone matrices, then screen-space overlay layers. createPipelines must run before
 * applySticker and applyFaceData, because both write into the bindings it builds. setSurfaceSize
 * sets the camera that applyFaceData copies into the bone buffer header. applySticker builds
 * per-part timing state, overlay matrices and GPU resources. applyFaceData turns detector state
 * into part activations and fills bone matrices for each face, and draw reads all of this at the
 * time given by setCurrentTime.
 */
package com.taobao.taopai.stage;

import android.content.res.AssetManager;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.taobao.taopai.business.beautysticker.json.StickerRes1;
import com.taobao.taopai.opengl.ArrayBuffer;
import com.taobao.taopai.opengl.BufferFactory;
import com.taobao.taopai.opengl.DrawPass;
import com.taobao.taopai.opengl.Pipeline;
import com.taobao.taopai.opengl.PipelineBinding;
import com.taobao.taopai.opengl.PipelineBuilder;
import com.taobao.taopai.opengl.ResourceResolver;
import com.taobao.taopai.opengl.Sampler;
import com.taobao.taopai.opengl.Texture;
import com.taobao.taopai.stage.content.FaceActionDetector;
import com.taobao.taopai.stage.content.FaceActionDetector0;
import com.taobao.taopai.stage.content.ResourceView;
import com.taobao.taopai.stage.content.SkeletonInterop;
import com.taobao.taopai.stage.content.Sticker1Interop;
import com.taobao.taopai.stage.content.StickerLayer1;
import com.taobao.taopai.stage.util.FaceDataUtil;
import com.taobao.tixel.api.media.android.BitmapLoader;
import com.taobao.tixel.logging.Log;

import java.io.Closeable;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;

public class StickerDisplayLayer implements Closeable
{
    private static final String TAG = "Sticker";

    private static final int ZERO_OFFSET = 0;
    /**
     * Each per-layer uniform block holds two 4x4 float matrices, uMVP at byte 0 and uMatrixImage
     * at byte 64, so one block is 128 bytes (LAYER_STRIDE).
     */
    private static final int MATRIX_OFFSET = 4 * 16;
    private static final int LAYER_STRIDE = 4 * 16 * 2;
    private static final int RESERVED_OFFSET = 0;
    private static final int RESERVED_FLAG = 0;

    private static final int UNIT_COUNT = 1;
    /**
     * Byte size of one face's bone block: uBoneList is 16 mat4 values of 64 bytes each, 1024 bytes
     * in all, so face j's bones start at j * 1024 within the bone region.
     */
    private static final int FACE_STRIDE = 1024;

    private final AssetManager assetManager;

    private final float[] viewMatrix = new float[16];
    private final float[] projectionMatrix = new float[16];
    private final float[] viewProjectionMatrix = new float[16];

    /**
     * Direct buffers handed to SkeletonInterop: headPoseBuffer carries one face's rotation matrix
     * per call, and transformBuffer carries the screen transform set by configureSize.
     */
    private final ByteBuffer headPoseBuffer = ByteBuffer.allocateDirect(4 * 16);
    private final ByteBuffer transformBuffer = ByteBuffer.allocateDirect(4 * 16);
    private final float[] transformMatrix = new float[16];

    // temporary to compute transform
    private final float[] modelMatrix = new float[16];

    private int width;
    private int height;

    /**
     * Number of faces from the last applyFaceData. draw issues one skeletal draw per face for each
     * active part, so zero hides every skeletal part but not the overlays.
     */
    private int faceCount;

    /**
     * One timing state per skeletal part, index-aligned with sticker.getLayer(i); draw relies on
     * this alignment.
     */
    private final ArrayList<PartState> partStates = new ArrayList<>();

    private Pipeline skeletalPipeline;
    private PipelineBinding skeletalBinding;
    private Pipeline texturePipeline;
    private PipelineBinding textureBinding;

    private Texture[] textures;
    private ArrayBuffer vertexBuffer;

    private BufferFactory bufferFactory;

    private Sticker1Interop sticker;

    /**
     * Playback time set by setCurrentTime; overlays use it directly, while parts measure their
     * time from their own start.
     */
    private long currentTime;

    /**
     * Laid out as a LAYER_STRIDE header (uMVP, uMatrixImage) followed by faceCount blocks of
     * FACE_STRIDE bone matrices.
     */
    private ByteBuffer boneBuffer;

    private ByteBuffer scratchBuffer;

    public StickerDisplayLayer(AssetManager assetManager, BitmapLoader bitmapLoader) {
        this.assetManager = assetManager;
        this.bufferFactory = new BufferFactory(null, bitmapLoader);
    }

    /**
     * Places a perspective camera so the plane z = 0 maps exactly onto the surface in pixel units.
     * With 1080x1920, depth = 3240 and the eye sits at (540, 960, 3240). The near plane at 1620
     * spans ±270 by ±480, and doubled at the eye distance of 3240 that becomes ±540 by ±960, the
     * whole surface. Nothing changes while either size is zero, and the halves and quarters use
     * integer division.
     */
    private void updateViewProjection() {
        if (0 == width || 0 == height) {
            return;
        }
        int depth = 3 * Math.min(width, height);
        Matrix.setLookAtM(viewMatrix, 0,
            width / 2, height / 2, depth,
            width / 2, height / 2, 0,
            0, 1, 0);

        Matrix.frustumM(projectionMatrix, 0,
            -width / 4, width / 4,
            -height / 4, height / 4,
            depth / 2.0F, depth * 3.0F / 2.0F
        );

        Matrix.multiplyMM(viewProjectionMatrix, 0, projectionMatrix, 0, viewMatrix, 0);
    }

    /**
     * Allocates one LAYER_STRIDE block per overlay layer and binds it as buffer 0 of the texture
     * pipeline. setSurfaceSize does not call this, so these matrices keep the size that was in
     * effect when applySticker ran.
     */
    private void updateLayerMatrices() {
        int nlayer = sticker.getOverlayLayerCount();
        ByteBuffer buf = ByteBuffer.allocateDirect(nlayer * LAYER_STRIDE);
        buf.order(ByteOrder.nativeOrder());
        textureBinding.setBuffer(0, buf);

        Matrix.setIdentityM(modelMatrix, 0);

        for (int i = 0; i < nlayer; ++i) {
            int layerStart = i * LAYER_STRIDE;
            textureBinding.putFloats(0, layerStart + MATRIX_OFFSET, modelMatrix);
        }

        // Runs after the identity loop because computeMatrix overwrites modelMatrix, which held
        // the identity written into every uMatrixImage slot.
        for (int i = 0; i < nlayer; ++i) {
            int layerStart = i * LAYER_STRIDE;

            sticker.computeMatrix(i, width, height, modelMatrix);
            textureBinding.putFloats(0, layerStart + ZERO_OFFSET, modelMatrix);
        }
    }

    /**
     * Old textures are closed before anything new is loaded. A null vertices argument keeps the
     * current vertex buffer, and a null images argument leaves no textures. An existing vertex
     * buffer is refilled with GL_DYNAMIC_DRAW rather than recreated.
     */
    private void uploadResources(ByteBuffer vertices, File[] images) throws Exception {
        if (null != textures) {
            for (Texture texture : textures) {
                texture.close();
            }

            textures = null;
        }

        if (null != vertices) {
            if (null != vertexBuffer) {
                vertexBuffer.setData(vertices, vertices.remaining(), GLES20.GL_DYNAMIC_DRAW);
            } else {
                vertexBuffer = bufferFactory.createBufferFrom(vertices);
            }
        }

        if (null != images) {
            textures = new Texture[images.length];
            for (int i = 0; i < images.length; ++i) {
                String path = images[i].getAbsolutePath();
                textures[i] = bufferFactory.loadTexture(path);

                // A failed load gets an empty Texture, so textures stays index-aligned with the
                // image files that the animators' textureIndex refers to.
                if (null == textures[i]) {
                    textures[i] = new Texture();

                    Log.warnFormat(TAG, "failed to load sticker texture: %s", path);
                }
            }
        }
    }

    /**
     * Builds both programs from shader assets. Skeletal vertices use a 24-byte stride: two
     * position floats at 0, two texture coordinates at 8, one bone index at 16 and one weight at
     * 20. Plain vertices use a 16-byte stride holding only position and texture coordinates. In
     * both pipelines buffer 0 carries the uMVP/uMatrixImage pair, and the skeletal one also reads
     * 16 bone matrices from buffer 1.
     */
    public void createPipelines() {
        ResourceResolver resolver = new ResourceResolver(assetManager);

        skeletalPipeline = new PipelineBuilder()
            .addVertexShader("SkeletalTexture2D.vsh")
            .addFragmentShader("Texture2D.fsh")
            .addAttribute(0, GLES20.GL_TEXTURE_2D, "sImage")
            .addSampler("aPosition", 0, 2, GLES20.GL_FLOAT, 24, 0)
            .addSampler("aTexCoords", 1, 2, GLES20.GL_FLOAT, 24, 8)
            .addSampler("aBoneIndexList", 2, 1, GLES20.GL_FLOAT, 24, 16)
            .addSampler("aBoneWeightList", 3, 1, GLES20.GL_FLOAT, 24, 20)
            .addUniform(0, "uMVP", GLES20.GL_FLOAT_MAT4, 1, 0)
            .addUniform(0, "uMatrixImage", GLES20.GL_FLOAT_MAT4, 1, MATRIX_OFFSET)
            .addUniform(1, "uBoneList", GLES20.GL_FLOAT_MAT4, 16, 0)
            .build(resolver);
        skeletalBinding = new PipelineBinding(skeletalPipeline);
        skeletalBinding.setSampler(0, Sampler.LINEAR_CLAMP_TO_EDGE);

        texturePipeline = new PipelineBuilder()
            .addVertexShader("Texture2D.vsh")
            .addFragmentShader("Texture2D.fsh")
            .addAttribute(0, GLES20.GL_TEXTURE_2D, "sImage")
            .addSampler("aPosition", 0, 2, GLES20.GL_FLOAT, 16, 0)
            .addSampler("aTexCoords", 1, 2, GLES20.GL_FLOAT, 16, 8)
            .addUniform(0, "uMVP", GLES20.GL_FLOAT_MAT4, 1, 0)
            .addUniform(0, "uMatrixImage", GLES20.GL_FLOAT_MAT4, 1, MATRIX_OFFSET)
            .build(resolver);
        textureBinding = new PipelineBinding(texturePipeline);
        textureBinding.setSampler(0, Sampler.LINEAR_CLAMP_TO_EDGE);
    }

    /**
     * Tracks whether a skeletal part plays and how far it has got. A part without an action is
     * always active, and because its startTime stays 0 it plays at the absolute layer time. An
     * action part starts inactive, is triggered by setState, latches startTime on the next update
     * and stops once elapsed time reaches the layer duration. Example: triggered before a frame at
     * 5000 ms with a 1000 ms duration, it plays 0..999 ms of its animation and turns inactive at
     * 6000 ms.
     */
    static class PartState {
        StickerLayer1 layer;
        long startTime = 0;
        long currentTime = 0;
        private boolean active;

        public PartState(StickerLayer1 layer) {
            this.layer  = layer;
            // active if no actions
            this.active = !layer.hasAction();
        }

        private void activate() {
            active  = true;
            startTime = 0;
        }

        /**
         * startTime 0 doubles as the not-yet-latched marker, so a trigger is latched on the first
         * update after activate.
         */
        private boolean isAtStart() {
            return active && 0 == startTime;
        }

        void update(long currentTime) {
            if (layer.hasAction() && isAtStart()) {
                startTime = currentTime;
            }
            if (active) {
                this.currentTime = currentTime - startTime;

                if (layer.hasAction() && this.currentTime >= layer.getDurationMillis()) {
                    active = false;
                }
            }
        }

        long getCurrentTime() {
            return currentTime;
        }

        boolean isActive() {
            return active;
        }

        /**
         * Only triggers an inactive action part. A bit that stays set while the part plays does
         * not restart it, but it retriggers the part on the first call after it ends.
         */
        void setState(int state) {
            if (layer.hasAction()) {
                if (FaceActionDetector.isBitSet(state, layer.action)) {
                    if (!active) {
                        activate();
                    }
                }
            }
        }
    }

    /**
     * A null resource clears the sticker and its textures, which makes draw a no-op; the vertex
     * buffer is kept for reuse. Otherwise createPipelines must already have run, because
     * updateLayerMatrices writes into textureBinding.
     */
    public void applySticker(StickerRes1 stickerRes) throws Exception {
        if (null == stickerRes) {
            sticker = null;
            uploadResources((ByteBuffer) null, (File[]) null);
            return;
        }

        sticker = new Sticker1Interop(stickerRes, stickerRes.dir);
        sticker.initialize();

        int nlayer = sticker.getLayerCount();
        partStates.clear();
        partStates.ensureCapacity(nlayer);

        for (int i = 0; i < nlayer; ++i) {
            StickerLayer1 layer = sticker.getLayer(i);
            partStates.add(new PartState(layer));
        }

        updateLayerMatrices();
        uploadResources(sticker.getVertexBuffer(), sticker.getImageFiles());
    }

    /**
     * Only face 0's detector state drives part activation, and it is applied to every part. With
     * no faces the method returns after storing the zero count and leaves the bone buffer
     * untouched.
     */
    public void applyFaceData(ResourceView faceData, FaceActionDetector0 detector) {
        faceCount = faceData.getCount();
        if (faceCount <= 0) {
            return;
        }

        final int faceIndex = 0;
        final int state = detector.getState(faceIndex);

        for (PartState partState : partStates) {
            partState.setState(state);
        }

        // Example: 2 faces need 2 * 1024 + 128 = 2176 bytes.
        int boneBufferSize = FACE_STRIDE * faceCount + LAYER_STRIDE;
        // The buffer is reallocated only when it must grow. The viewProjectionMatrix is copied
        // into the header on every call.
        if (null == boneBuffer || boneBuffer.capacity() < boneBufferSize) {
            boneBuffer = ByteBuffer.allocateDirect(boneBufferSize);
            boneBuffer.order(ByteOrder.nativeOrder());
            skeletalBinding.setBuffer(0, boneBuffer);

            Matrix.setIdentityM(modelMatrix, 0);
            skeletalBinding.putFloats(0, MATRIX_OFFSET, modelMatrix);

            // Buffer 1 is bound with its position at LAYER_STRIDE, past the header, where the bone
            // blocks begin.
            boneBuffer.position(LAYER_STRIDE);

            skeletalBinding.setBuffer(1, boneBuffer);
        }
        skeletalBinding.putFloats(0, ZERO_OFFSET, viewProjectionMatrix);

        // Uses the screen transform from configureSize. For each face, the head-pose rotation goes
        // to createFaceRigFromView, which writes that face's bones into boneBuffer with
        // FACE_STRIDE spacing.
        SkeletonInterop.transformFace(faceData, false, transformBuffer);
        for (int i = 0; i < faceCount; ++i) {
            float y = FaceDataUtil.getFaceX(faceData, i);
            float x = FaceDataUtil.getFaceY(faceData, i);
            float z = FaceDataUtil.getFaceZ(faceData, i);

            Log.verboseFormat(TAG,"head pose %d: z=%.2f y=%.2f x=%.2f", i, z, y, x);

            GeometryUtil.setRotationMatrixXyz(modelMatrix, 0, x, y, z);

            headPoseBuffer.order(ByteOrder.nativeOrder());
            headPoseBuffer.asFloatBuffer().put(modelMatrix);

            SkeletonInterop.createFaceRigFromView(faceData, boneBuffer, FACE_STRIDE,
                true,
                headPoseBuffer);
        }
    }

    public void setSurfaceSize(int width, int height) {
        this.width = width;
        this.height = height;

        updateViewProjection();
    }

    /**
     * Builds T(c) * S(1.1, -1.1) * T(-c) around the centre c, a 10% zoom with y flipped. With
     * 1000x1000, point (0, 0) becomes (-50, 1050). The result goes into transformBuffer for
     * applyFaceData.
     */
    public void configureSize(int width, int height) {
        setSurfaceSize(width, height);

        Matrix.setIdentityM(transformMatrix, 0);
        Matrix.translateM(transformMatrix, 0, width / 2, height / 2, 0);
        Matrix.scaleM(transformMatrix, 0, 1.1F, 1.1F, 1);
        // to execute y-axis invert transform
        Matrix.scaleM(transformMatrix, 0, 1, -1, 1);
        Matrix.translateM(transformMatrix, 0, -width / 2, -height / 2, 0);
        transformBuffer.order(ByteOrder.nativeOrder());
        transformBuffer.asFloatBuffer().put(transformMatrix);
    }

    @Override
    public void close() {
        // Exceptions from releasing textures are swallowed so that the vertex buffer is still
        // closed.
        try {
            uploadResources((ByteBuffer) null, (File[]) null);
        } catch (Exception exception) {
            // eat it
        }

        if (null != vertexBuffer) {
            vertexBuffer.close();
            vertexBuffer = null;
        }
    }

    public boolean isActive() {
        return null != sticker;
    }

    public void setCurrentTime(long currentTime) {
        this.currentTime = currentTime;
    }

    /**
     * GL_ONE with GL_ONE_MINUS_SRC_ALPHA gives premultiplied-alpha compositing. Skeletal parts are
     * drawn first and overlays on top of them.
     */
    public void draw() {
        if (null == sticker) {
            return;
        }

        GLES20.glViewport(0, 0, width, height);

        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);

        // render each part
        int nlayer = sticker.getLayerCount();
        for (int i = 0; i < nlayer; ++i) {
            StickerLayer1 layer = sticker.getLayer(i);

            PartState partState = partStates.get(i);
            // update must come before isActive, because it latches a new trigger's start and turns
            // off parts whose duration has elapsed.
            partState.update(currentTime);
            if (!partState.isActive()) {
                continue;
            }

            layer.animator.setCurrentPlayTime(partState.getCurrentTime());
            // The animator picks the quad: vertexIndex is the first of 4 triangle-strip vertices,
            // and textureIndex is the image drawn on it.
            int indexOffset = (int) layer.animator.getAnimatedValue("vertexIndex");
            int imageIndex = (int) layer.animator.getAnimatedValue("textureIndex");

            for (int j = 0; j < faceCount; ++j) {
                int slot = j * FACE_STRIDE;

                // Selects face j's block of bone matrices in buffer 1.
                skeletalBinding.setSlot(1, slot);
                skeletalBinding.setTexture(0, textures[imageIndex]);
                DrawPass.applyPipeline(skeletalPipeline, skeletalBinding, vertexBuffer);
                GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, indexOffset, 4);
            }
        }

        // render overlay elements
        nlayer = sticker.getOverlayLayerCount();
        for (int i = 0; i < nlayer; ++i) {
            StickerLayer1 layer = sticker.getOverlayLayer(i);
            // Overlays ignore part triggers and play on the shared time.
            layer.animator.setCurrentPlayTime(currentTime);

            int indexOffset = (int) layer.animator.getAnimatedValue("vertexIndex");
            int imageIndex = (int) layer.animator.getAnimatedValue("textureIndex");

            // Selects overlay i's uMVP/uMatrixImage block written by updateLayerMatrices.
            textureBinding.setSlot(0, i * LAYER_STRIDE);
            textureBinding.setTexture(0, textures[imageIndex]);
            DrawPass.applyPipeline(texturePipeline, textureBinding, vertexBuffer);
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, indexOffset, 4);
        }

        GLES20.glDisable(GLES20.GL_BLEND);
    }
}
