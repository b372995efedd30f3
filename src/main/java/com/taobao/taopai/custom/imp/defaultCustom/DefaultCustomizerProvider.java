/*
 * Supplies the default business scene's customizers: onLoaded creates one media capture, one video
 * editor and one image editor customizer, onRelease drops them, and onGetCustomizer maps a type id
 * to the matching instance. Before onLoaded or after onRelease every id returns null.
 */
package com.taobao.taopai.custom.imp.defaultCustom;

import com.taobao.taopai.custom.api.AbstractCustomizerProvider;
import com.taobao.taopai.custom.api.TaopaiCustomizer;
import com.taobao.taopai.custom.imp.defaultCustom.customizer.imageedit.DefaultImageEditorCustomizer;
import com.taobao.taopai.custom.imp.defaultCustom.customizer.record.DefaultMediaCapCustomizer;
import com.taobao.taopai.custom.imp.defaultCustom.customizer.videoedit.DefaultVideoEditorCustomizer;

public class DefaultCustomizerProvider extends AbstractCustomizerProvider {
    public static final String BIZE_SENCE = "default";

    @Override
    public String getBizName() {
        return BIZE_SENCE;
    }

    private DefaultMediaCapCustomizer mDefaultMediaCapCustomizer;

    private DefaultVideoEditorCustomizer mDefaultVideoEditorCustomizer;

    private DefaultImageEditorCustomizer mDefaultImageEditorCustomizer;

    public DefaultCustomizerProvider() {

    }

    @Override
    public TaopaiCustomizer onGetCustomizer(int customizerTypeID) {
        // Only ids 0, 3 and 4 are mapped, to the capture, image editor and video editor
        // customizers; any other id, such as 1 or 2, returns null.
        switch (customizerTypeID) {
            case 0: {
                return mDefaultMediaCapCustomizer;
            }
            case 3: {
                return mDefaultImageEditorCustomizer;
            }
            case 4: {
                return mDefaultVideoEditorCustomizer;
            }
            default: {
                return null;
            }
        }
    }

    @Override
    protected void onLoaded() {
        mDefaultMediaCapCustomizer = new DefaultMediaCapCustomizer();
        mDefaultVideoEditorCustomizer = new DefaultVideoEditorCustomizer();
        mDefaultImageEditorCustomizer = new DefaultImageEditorCustomizer();
    }

    @Override
    protected void onRelease() {
        // Nulling the fields releases the instances; later lookups return null until onLoaded runs
        // again.
        mDefaultMediaCapCustomizer = null;
        mDefaultVideoEditorCustomizer = null;
        mDefaultImageEditorCustomizer = null;
    }
}
