/*
 * The base class for a customizer provider. load and release are fixed entry points that run the
 * subclass hooks. getCustomizer hands out the subclass's customizer for a feature after binding
 * this provider's current params to it.
 */
package com.taobao.taopai.custom.api;

import com.taobao.taopai.business.common.model.TaopaiParams;

import java.io.Serializable;

public abstract class AbstractCustomizerProvider implements Serializable {

    /**
     * The default result of getResourceId. CustomManager also returns it when it has no primary
     * provider.
     */
    public static final int INVALIED_RESID = Integer.MIN_VALUE;

    protected TaopaiParams taopaiParams;

    public final void load() {
        onLoaded();
    }

    public final void release() {
        onRelease();
    }

    protected abstract void onRelease();

    protected abstract void onLoaded();

    public abstract String getBizName();

    /**
     * 获取定制点
     *
     * @param customFeature 定制点分类<br>
     *                      {@link TaopaiCustomizer#MEDIA_CAPTURE_CUSTOMIZER}<br>
     *                      {@link TaopaiCustomizer#MEDIA_CAPTURE_TOOL_CUSTOMIZER}<br>
     *                      {@link TaopaiCustomizer#EDITOR_MODULE_VIDEO_CUSTOMIZER}<br>
     *                      {@link TaopaiCustomizer#EDITOR_MODULE_IMAGE_CUSTOMIZER}<br>
     */
    public final TaopaiCustomizer getCustomizer(@TaopaiCustomizer.CustomFeature int customFeature) {
        // Params are bound on each lookup, so a customizer picks up params set after it was first
        // returned. A null customizer is returned unchanged.
        TaopaiCustomizer mediaCaptureCustomizer = onGetCustomizer(customFeature);
        if (null != mediaCaptureCustomizer) {
            mediaCaptureCustomizer.bindParams(taopaiParams);
        }
        return mediaCaptureCustomizer;
    }

    public abstract TaopaiCustomizer onGetCustomizer(@TaopaiCustomizer.CustomFeature int customFeature);

    public int getResourceId(String drawableName) {
        return INVALIED_RESID;
    }

    /**
     * Only stores the params. A customizer receives them on its next getCustomizer lookup.
     */
    public void setTaopaiParameters(TaopaiParams params) {
        taopaiParams = params;
    }
}
