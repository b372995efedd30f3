/*
 * Robolectric tests of the engine's layer set and of a processor chain. The first checks that a
 * default engine is its own composition, with texture, skin-beautifier and face-shaper layers but
 * no color-table filter, which CREATE_FLAG_FILTER adds. It then runs initialize, layer setup,
 * renderTo and release in that order. The second chains an OES processor into a beauty processor
 * and checks which filter's texture comes out.
 */
package com.taobao.android.alimedia.processor;

import android.content.Context;

import com.taobao.android.alimedia.alibeautyfilter.AliBeautyBaiscFilter;
import com.taobao.android.alimedia.filter.CaptureOESFilter;
import com.taobao.android.alimedia.util.GlCoordinateUtil;
import com.taobao.tixel.api.stage.compat.ColorTableFilterLayer;
import com.taobao.tixel.api.stage.compat.FaceShaperLayer;
import com.taobao.tixel.api.stage.compat.SkinBeautifierLayer;
import com.taobao.tixel.api.stage.compat.TextureLayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

@RunWith(RobolectricTestRunner.class)
public class DefaultEngineTest {

    @Test
    public void layersFollowCreateFlags() {
        Context context = RuntimeEnvironment.getApplication();

        DefaultEngine engine = new DefaultEngine(context);
        assertSame(engine, engine.getComposition());
        assertNotNull(engine.getLayer(TextureLayer.class));
        assertNotNull(engine.getLayer(SkinBeautifierLayer.class));
        assertNotNull(engine.getLayer(FaceShaperLayer.class));
        assertNull(engine.getLayer(ColorTableFilterLayer.class));

        DefaultEngine filtered = new DefaultEngine.Builder()
                .setContext(context)
                .setOptions(DefaultEngine.CREATE_FLAG_FILTER)
                .setDirectory(context.getCacheDir())
                .build();
        // With CREATE_FLAG_FILTER, the builder adds the layer the default constructor leaves out.
        assertNotNull(filtered.getLayer(ColorTableFilterLayer.class));

        // Layers are configured after initialize sets the 64 by 64 size and before renderTo, and
        // release comes last.
        engine.initialize(64, 64);
        engine.getLayer(SkinBeautifierLayer.class).setBeautifierParameterSet(new float[]{0.5f, 0.5f});
        engine.getLayer(SkinBeautifierLayer.class).setEnabled(true);
        engine.getLayer(TextureLayer.class).setSize(64, 64);
        // Texture 1 is an external OES texture with a null matrix. renderTo then draws into
        // texture 2 as a 2D target.
        engine.getLayer(TextureLayer.class).setTexture(1, android.opengl.GLES11Ext.GL_TEXTURE_EXTERNAL_OES, null);
        engine.renderTo(2, android.opengl.GLES20.GL_TEXTURE_2D);
        engine.release();
    }

    @Test
    public void chainConvertsExternalFramesAndAppliesEnabledProcessors() {
        Context context = RuntimeEnvironment.getApplication();
        AMOesProcessor oes = new AMOesProcessor(context);
        CaptureOESFilter oesFilter = new CaptureOESFilter();
        oes.addFilter(oesFilter);
        AMBeautyProcessor beauty = new AMBeautyProcessor(context);
        AliBeautyBaiscFilter beautyFilter = new AliBeautyBaiscFilter();
        beauty.addFilter(beautyFilter);
        AMImageProcessorChain<AMProcessImageData, AMProcessImageData> chain =
                AMImageProcessorChain.begin(oes).then(beauty).build();
        // Each processor is initialized and sized to 64 by 64 before any frame enters the chain.
        oes.init();
        oes.onSizeChange(64, 64);
        beauty.init();
        beauty.onSizeChange(64, 64);

        // is2DTexture is only set later, so this first pass treats texture 7 as external.
        AMProcessImageData frame = new AMProcessImageData(7, GlCoordinateUtil.createTextureCoordinateBuffer());
        frame.width = 64;
        frame.height = 64;
        // an external texture is copied into a 2D one; the disabled beauty processor passes it on
        assertEquals(oesFilter.getTextureId(), chain.process(null, frame).textureId);

        // Second pass: texture 7 is marked 2D and beauty is switched on, so the result must come
        // from the beauty filter, not the OES filter.
        frame.textureId = 7;
        frame.is2DTexture = true;
        beauty.enableBeauty(true);
        int result = chain.process(null, frame).textureId;
        assertNotEquals(oesFilter.getTextureId(), result);
        assertEquals(beautyFilter.getTextureId(), result);
    }
}
