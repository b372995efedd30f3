/*
 * Coordinates the text-label feature. It lazily builds one overlay module and one panel module,
 * each pointed back at this group, and holds the state both share: the list of font view models
 * and the selected font. The two fragments never call each other directly. Each registers a
 * callback interface here, and the forwarding methods relay a call to the other side. When the
 * other side has not set its callback, or has cleared it, the call does nothing.
 */
package com.taobao.taopai.container.edit.impl.modules.textlabel;

import android.support.annotation.NonNull;

import com.taobao.taopai.business.edit.font.model.FontViewModel;
import com.taobao.taopai.container.module.CustomModule;
import com.taobao.taopai.container.module.CustomModuleGroup;

import java.util.ArrayList;

public final class TextLabelModuleGroup extends CustomModuleGroup {

    private static final String LABEL_OVERLAY_KEY = "Label-overlay";
    private static final String LABEL_PANEL_KEY = "Label-panel";

    private TextLabelOverlayFragmentModule overlayFragmentModule;
    private TextLabelPanelFragmentModule panelFragmentModule;

    //所有文字模块
    private ArrayList<FontViewModel> fontViewModels = new ArrayList<>();
    //选中的文字样式
    public FontViewModel selectedFont;

    /**
     * Implemented by the overlay fragment. The panel puts the new model into selectedFont before
     * triggering this through addFont, because the implementation reads that field.
     */
    public interface IOverlayInterface {
        /**
         * 添加文字
         */
        void addFont();
    }

    private IOverlayInterface overlayInterface;

    public void setOverlayInterface(IOverlayInterface overlayInterface) {
        this.overlayInterface = overlayInterface;
    }

    public void clearOverlayInterface() {
        this.overlayInterface = null;
    }

    /**
     * Implemented by the panel fragment, so overlay deletes and selections can hide or show its
     * timeline drag range.
     */
    public interface IPanelInterface {
        /**
         * 删除文字
         */
        void removeFont();

        /**
         * 选择/取消选择文字控件
         *
         * @param fontViewModel 文字模块
         * @param editable
         */
        void fontEditable(FontViewModel fontViewModel, boolean editable);
    }

    private IPanelInterface panelInterface;

    public void setPanelInterface(IPanelInterface panelInterface) {
        this.panelInterface = panelInterface;
    }

    public void clearPanelInterface() {
        this.panelInterface = null;
    }

    //panel向overlay添加文字
    public void addFont() {
        if (overlayInterface != null) {
            overlayInterface.addFont();
        }
    }

    //overlay向panel删除文字
    public void removeFont() {
        if (panelInterface != null) {
            panelInterface.removeFont();
        }
    }

    public void setFontEditable(@NonNull FontViewModel fontViewModel, boolean editable) {
        if (panelInterface != null) {
            panelInterface.fontEditable(fontViewModel, editable);
        }
    }

    /**
     * Returns the live list rather than a copy. Both fragments add, remove and clear entries in
     * this one instance.
     */
    public ArrayList<FontViewModel> getFontViewModels() {
        return fontViewModels;
    }

    @Override
    protected CustomModule createModule(String type) {
        if (LABEL_OVERLAY_KEY.equals(type)) {
            if (null == this.overlayFragmentModule) {
                this.overlayFragmentModule = new TextLabelOverlayFragmentModule();
                this.overlayFragmentModule.setModuleGroup(this);
            }
            return this.overlayFragmentModule;
        }
        if (LABEL_PANEL_KEY.equals(type)) {
            if (null == this.panelFragmentModule) {
                this.panelFragmentModule = new TextLabelPanelFragmentModule();
                this.panelFragmentModule.setModuleGroup(this);
            }
            return this.panelFragmentModule;
        }
        return null;
    }
}
