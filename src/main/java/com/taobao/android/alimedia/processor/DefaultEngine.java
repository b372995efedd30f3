/*
 * Runs camera frames through a GPU processing chain and draws the result into a caller-supplied
 * target, and exposes its settings as layers of a composition. The constructor builds the chain
 * from flag bits. An optional external-texture step comes first, then skin beautifying, face
 * shaping and color-table filtering. Callers get layers through getLayer to set the input texture
 * and size, beautifier and shaper parameters, face geometry and a lookup table; these setters only
 * store state or pass it on to filters. initialize sizes each stage, renderTo then uses the stored
 * texture state for one frame, and release frees the chain and the output filter.
 */
package com.taobao.android.alimedia.processor;

import android.content.Context;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.os.AsyncTask;
import android.support.annotation.Nullable;

import com.taobao.android.alimedia.alibeautyfilter.ALiBeautyGroupFilter;
import com.taobao.android.alimedia.alibeautyfilter.AliShapeBeautyGroupFilter;
import com.taobao.android.alimedia.filter.AMColorTableGroupFilter;
import com.taobao.android.alimedia.filter.CaptureOESFilter;
import com.taobao.android.alimedia.sticker.AMOutputFilter;
import com.taobao.android.alimedia.util.DirectorySupport;
import com.taobao.android.alimedia.util.FaceDataUtil;
import com.taobao.android.alimedia.util.GlCoordinateUtil;
import com.taobao.android.face3d.FaceDataLayout;
import com.taobao.tixel.api.stage.compat.ColorTableFilterLayer;
import com.taobao.tixel.api.stage.compat.ConfiguredComposition;
import com.taobao.tixel.api.stage.compat.ConfiguredCompositor;
import com.taobao.tixel.api.stage.compat.FaceShaperLayer;
import com.taobao.tixel.api.stage.compat.Layer;
import com.taobao.tixel.api.stage.compat.SkinBeautifierLayer;
import com.taobao.tixel.api.stage.compat.TextureLayer;

import java.io.File;
import java.nio.FloatBuffer;
import java.util.Objects;

public class DefaultEngine implements ConfiguredComposition, ConfiguredCompositor {

    /**
     * Option bits combined with OR; for example 1 | 4 = 5 turns on debug and the color-table
     * filter while the input stays a plain 2D texture.
     */
    public static final int CREATE_FLAG_DEBUG = 1<<0;
    public static final int CREATE_FLAG_EXTERNAL_TEXTURE = 1<<1;
    public static final int CREATE_FLAG_FILTER = 1<<2;

    public static final String FACE3D_ASSET_MODEL_PATH = "taopai/face3d";
    private static final String TEMP_SUFFIX = ".tmp";
    private static final String MODEL_DIR_NAME = FACE3D_ASSET_MODEL_PATH;
    private static final String TAG = "DefaultEngine";

    public DefaultEngine(Context context){
        // The default flags value 2 equals CREATE_FLAG_EXTERNAL_TEXTURE alone: external OES input,
        // no debug, no color-table filter.
        this(context, 2);
    }

    public DefaultEngine(Context context,int flags){
        this(new DefaultEngine.Builder()
                .setContext(context)
                .setOptions(flags));
    }

    public DefaultEngine(DefaultEngine.Builder builder){
        int flag = builder.options ;
        Context context = builder.context;
        File cacheDir = builder.directory;

        // Without an explicit directory the face model goes into the cache directory. Its contents
        // may still be copying in the background when the shape filter below is created.
        if(null == cacheDir)
            cacheDir = prepareFaceModelDir(context);
        boolean isDebug = (flag & CREATE_FLAG_DEBUG) != 0 ;
        boolean isEXTERNAL = (flag & CREATE_FLAG_EXTERNAL_TEXTURE) != 0 ;
        this.externalInput = isEXTERNAL;
        boolean isFilter = (flag & CREATE_FLAG_FILTER) != 0 ;

        this.chainContext = new AMProcessorChainContext(isDebug);
        beautyProcessor = new AMBeautyProcessor(context);
        shapeProcessor = new AMBeautyProcessor(context);
        filterProcessor = new AMFilterProcessor(context);


        oesProcessor = new AMOesProcessor(context);
        oesProcessor.addFilter(new CaptureOESFilter());
        beautyGroupFilter = new ALiBeautyGroupFilter(context);
        beautyProcessor.addFilter(beautyGroupFilter);

        shapeBeautyFilter = new AliShapeBeautyGroupFilter(cacheDir);
        shapeProcessor.addFilter(shapeBeautyFilter);

        outputFilter = new AMOutputFilter();

        final AMImageProcessorChain.Builder<AMProcessImageData> first;
        // External-texture input gets the OES processor as the first stage; otherwise the chain
        // starts at the beauty processor. Both variants continue with shape and then the filter
        // processor.
        if(isEXTERNAL){
            first = AMImageProcessorChain.begin(oesProcessor)
                    .then(beautyProcessor)
                    .then(shapeProcessor);
        }else{
            first = AMImageProcessorChain.begin(beautyProcessor)
                    .then(shapeProcessor);
        }

        processorChain = first
                .then(filterProcessor)
                .build();

        coordBuffer = GlCoordinateUtil.createTextureCoordinateBuffer();

        // The color-table filter exists only with CREATE_FLAG_FILTER. When it is null, the filter
        // processor gets no filter and getLayer withholds the color-table layer.
        colorTableFilter = isFilter ? new AMColorTableGroupFilter(context) : null;
        if(isFilter) {
            filterProcessor.addFilter(colorTableFilter);
        }
    }
    /**
     * Stores the input texture, its target, matrix and size in engine fields. renderTo reads those
     * fields for every frame, so they have to be set before rendering is useful.
     */
    private final TextureLayer textureLayer = new TextureLayer() {
        @Override
        public void setSize(int width, int height) {
            cameraWidth = width;
            cameraHeight = height;
        }

        @Override
        public void setEnabled(boolean enabled) {

        }

        @Override
        public void setTexture(int textureId, int textureTarget, @Nullable float[] textureMatrix) {
            DefaultEngine.this.textureId = textureId;
            DefaultEngine.this.textureTarget = textureTarget;
            DefaultEngine.this.textureMatrix = textureMatrix;
        }

        @Override
        public void setCameraData(byte[] data, int width, int height, boolean isNv21) {

        }
    };

    /**
     * Zero until setSize is called; processFrame skips drawing into the destination while the
     * width is not positive.
     */
    private int cameraWidth;
    private int cameraHeight;

    private int textureId;
    private int textureTarget;
    private float[] textureMatrix;

    private final ColorTableFilterLayer colorTableLayer = new ColorTableFilterLayer() {
        private String colorTablePath;
        @Override
        public void setColorTablePath(String filterName) {
            // Reloads the lookup table only when the path changes. The first call with null
            // matches the initial null and loads nothing.
            if(!Objects.equals(colorTablePath, filterName)){
                colorTablePath = filterName;
                if(colorTableFilter !=null)
                    colorTableFilter.loadLutFromFile(filterName);
            }
        }
        @Override
        public void setEnabled(boolean enabled) {
            if (null != filterProcessor) {
                filterProcessor.setEnable(enabled);
            }
        }
    };
    private final SkinBeautifierLayer skinBeautifierLayer = new SkinBeautifierLayer() {
        @Override
        public void setBeautifierParameterSet(float[] beautifierParam) {
            if (null != beautyGroupFilter) {
                beautyGroupFilter.setParams(beautifierParam);
            }
        }
        @Override
        public void setEnabled(boolean enabled) {
            if (null != beautyProcessor) {
                beautyProcessor.enableBeauty(enabled);
            }
        }
    };

    private final FaceShaperLayer faceShaperLayer = new FaceShaperLayer() {
        @Override
        public void setShaperParameterSet(float[] shaperParam) {
            if (null != shapeBeautyFilter) {
                shapeBeautyFilter.setFaceParams(shaperParam);
            }
        }
        @Override
        public void setEnabled(boolean enabled) {
            if (null != shapeProcessor) {
                shapeProcessor.enable(enabled);
            }
        }
        @Override
        public void setFaceData(int inputWidth, int inputHeight, GeometryData<FaceDataLayout> geometryData) {
            // Keeps the geometry and turns it into the landmark array that processFrame attaches
            // to every later frame.
            faceData = geometryData;
            updateFaceData(inputWidth, inputHeight, faceData);
        }
    };

    private final FloatBuffer coordBuffer;

    private final AliShapeBeautyGroupFilter shapeBeautyFilter;
    private final ALiBeautyGroupFilter beautyGroupFilter;
    @Nullable
    private final AMColorTableGroupFilter colorTableFilter;

    private final AMImageProcessorChain<AMProcessImageData, AMProcessImageData> processorChain;
    private final AMOesProcessor oesProcessor;
    private final boolean externalInput;
    private final AMBeautyProcessor shapeProcessor;
    private final AMBeautyProcessor beautyProcessor;
    private final AMFilterProcessor filterProcessor;
    private final AMProcessorChainContext chainContext;

    private final AMOutputFilter outputFilter;

    /**
     * One shared instance is refilled on every frame rather than allocated per frame.
     */
    AMProcessImageData imageData = new AMProcessImageData();

    /**
     * Landmarks from the most recent setFaceData call; null until the first one.
     */
    float [] faceLandmarks;

    private GeometryData<FaceDataLayout> faceData;


    /**
     * Fills the shared frame record, runs it through the chain, then copies the chain's output
     * into the destination given by outputTarget.
     */
    private AMProcessImageData processFrame(
            int textureId,
            int textureTarget,
            int outputTextureId,
            int outputTarget,
            FloatBuffer textureCoordinate ,
            int surfaceWidth,
            int surfaceHeight,
            float [] textureMatrix){

        imageData.height = surfaceHeight;
        imageData.width = surfaceWidth;
        imageData.vertices = textureCoordinate;
        imageData.textureId = textureId;
        imageData.textureMatrix = textureMatrix;
        imageData.keyPoints = faceLandmarks;

        // A target that is neither external OES nor 2D leaves is2DTexture at its value from the
        // previous frame.
        if (textureTarget == GLES11Ext.GL_TEXTURE_EXTERNAL_OES) {
            imageData.is2DTexture = false;
        } else if (textureTarget == GLES20.GL_TEXTURE_2D) {
            imageData.is2DTexture = true;
        }
        AMProcessImageData processImageData = processorChain.process(chainContext, imageData);

        // draw the processed result into the caller's texture or framebuffer
        if(outputFilter != null && surfaceWidth > 0) {

            // For a 2D texture target the destination texture is attached to the output filter's
            // framebuffer and drawn into. The returned record then reports the destination texture
            // id.
            if(outputTarget == GLES20.GL_TEXTURE_2D) {
                outputFilter.bindOutputTexture(surfaceWidth, surfaceHeight, outputTextureId);
                outputFilter.onDraw(processImageData.textureId, textureCoordinate );
                processImageData.textureId = outputTextureId;
            } else if (outputTarget == GLES20.GL_FRAMEBUFFER) {
                outputFilter.bindOutputFramebuffer(surfaceWidth, surfaceHeight, outputTextureId);
                outputFilter.onDraw(processImageData.textureId, textureCoordinate );
            }
        }
        return processImageData;
    }

    private void updateFaceData(int inputWidth, int inputHeight,GeometryData geometryData) {
        computeFaceLandmarks(geometryData, inputWidth, inputHeight);
    }

    private void computeFaceLandmarks(GeometryData<FaceDataLayout> mFaceSource, int inputWidth, int inputHeight) {
        // FaceDataUtil receives the previous array together with the input size and returns the
        // array kept for later frames.
        faceLandmarks = FaceDataUtil.getLandmarks(mFaceSource, faceLandmarks, inputWidth, inputHeight);
    }

    private static File prepareFaceModelDir(Context context) {
        final File targetDir = DirectorySupport.getCacheFile(context, MODEL_DIR_NAME);

        // The copy runs on a shared background executor and this method returns at once, so the
        // returned directory may not exist yet. Files go to a sibling directory named by
        // TEMP_SUFFIX, and that directory is renamed afterwards.
        if (!targetDir.exists()) {
            // put copy request
            final InitializeFaceModelDir copyTask = new InitializeFaceModelDir(
                    context.getAssets(),
                    FACE3D_ASSET_MODEL_PATH,
                    targetDir,
                    new File(targetDir.getParentFile(), TEMP_SUFFIX));
            AsyncTask.THREAD_POOL_EXECUTOR.execute(copyTask);
        }

        return targetDir;
    }

    @Override
    public ConfiguredComposition getComposition() {
        return this;
    }

    @Override
    public <T extends Layer> T getLayer(Class<T> singleAttribute) {

        // Uses an exact class match, so a subtype or an unknown layer class gets null. The
        // color-table layer is also null when the engine was built without CREATE_FLAG_FILTER.
        if (TextureLayer.class.equals(singleAttribute)) {
            return singleAttribute.cast(textureLayer);
        } else if (FaceShaperLayer.class.equals(singleAttribute)) {
            return singleAttribute.cast(faceShaperLayer);
        } else if (SkinBeautifierLayer.class.equals(singleAttribute)) {
            return singleAttribute.cast(skinBeautifierLayer);
        } else if (ColorTableFilterLayer.class.equals(singleAttribute) && null != colorTableFilter) {
            return singleAttribute.cast(colorTableLayer);
        }

        return null;
    }

    /**
     * Every processor in the chain and the output filter receive the same viewport size.
     */
    @Override
    public void initialize(int viewportWidth, int viewportHeight) {
        filterProcessor.init();
        filterProcessor.onSizeChange(viewportWidth, viewportHeight);

        // The OES processor is set up only with external input, which matches whether it is in the
        // chain.
        if (externalInput) {
            oesProcessor.init();
            oesProcessor.onSizeChange(viewportWidth, viewportHeight);
        }

        beautyProcessor.init();
        beautyProcessor.onSizeChange(viewportWidth, viewportHeight);

        shapeProcessor.init();
        shapeProcessor.onSizeChange(viewportWidth, viewportHeight);

        outputFilter.init();
        outputFilter.onSizeChange(viewportWidth, viewportHeight);
    }

    @Override
    public void release() {
        // Releasing the chain covers its processors. The output filter is not in the chain, so it
        // is destroyed separately.
        processorChain.release();
        outputFilter.destroy();
    }

    @Override
    public void renderTo(int destTex, int destTarget) {
        // Draws one frame from the texture, matrix and size last stored through the texture layer;
        // the camera size also serves as the output surface size.
        processFrame(textureId ,textureTarget ,
                destTex ,destTarget
                ,coordBuffer ,cameraWidth ,cameraHeight
                ,textureMatrix);
    }

    /**
     * A builder left untouched has options 0, with no flags set, unlike the single-argument
     * constructor's 2. A null directory makes the engine prepare the cached model directory
     * itself.
     */
    public static class Builder {
        private int options;
        private File directory;
        private Context context;

        public Builder(){

        }
        public Builder setOptions(int options) {
            this.options = options;
            return this;
        }

        public Builder setContext(Context context) {
            this.context = context;
            return this;
        }
        public Builder setDirectory(File dir) {
            this.directory = dir;
            return this;
        }
        public DefaultEngine build() {
            return new DefaultEngine(this);
        }
    }
}
