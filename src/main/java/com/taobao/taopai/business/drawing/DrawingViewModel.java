/*
 * Binding handle for one drawing by its list index, renumbered by DrawingEditorViewModel after
 * removals. A negative index resolves to the edit backup, and calling select() on it clears the
 * selection.
 */
package com.taobao.taopai.business.drawing;

import com.taobao.tixel.dom.graphics.Drawing2D;

public class DrawingViewModel {
    private final DrawingEditorModel model;
    private int index;

    public DrawingViewModel(DrawingEditorModel model, int index) {
        this.model = model;
        this.index = index;
    }

    public void select() {
        this.model.setSelectedIndex(this.index);
    }

    public Drawing2D getDrawing() {
        return 0 > index ? this.model.getBackupDrawing() : this.model.getDrawings().get(index);
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
