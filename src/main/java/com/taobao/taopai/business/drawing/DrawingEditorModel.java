/*
 * Manages the drawings inside one named TrackGroup of the composition document, together with a
 * selection index, an edit backup and movement bounds. The constructor finds or creates the group,
 * collects each DrawingTrack's Drawing2D into an observable list, and resizes the document viewBox
 * so its shorter side is 720. Added drawings are centered, wrapped in a new DrawingTrack and
 * selected. Editing follows beginEdit, then either revertEdit or commitEdit. Selection changes
 * fire BR.activeDrawing, which the view model relays.
 */
package com.taobao.taopai.business.drawing;

import android.content.Context;
import android.databinding.BaseObservable;
import android.databinding.Bindable;
import android.databinding.ObservableArrayList;
import android.databinding.ObservableList;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v4.math.MathUtils;

import com.taobao.taopai.business.edit.BR;
import com.taobao.taopai.business.project.ProjectCompat;
import com.taobao.taopai.business.session.Sessions;
import com.taobao.tixel.api.android.drawable.DocumentDrawable;
import com.taobao.tixel.api.content.DocumentContentSupport;
import com.taobao.tixel.api.stage.compat.CompositionClient;
import com.taobao.tixel.dom.Document;
import com.taobao.tixel.dom.Node;
import com.taobao.tixel.dom.PropertyId;
import com.taobao.tixel.dom.graphics.Drawing2D;
import com.taobao.tixel.dom.nle.Track;
import com.taobao.tixel.dom.v1.DrawingTrack;
import com.taobao.tixel.dom.v1.StickerTrack;
import com.taobao.tixel.dom.v1.TixelDocument;
import com.taobao.tixel.dom.v1.TrackGroup;

import java.util.ArrayList;
import java.util.UUID;

import javax.inject.Inject;

public class DrawingEditorModel extends BaseObservable {

    /**
     * Target length of the canvas's shorter side, in viewBox units.
     */
    private static final int MAX_DIMENSION = 720;

    private final Context context;
    private final TrackGroup trackGroup;
    private final CompositionClient compositionClient;
    /**
     * Holds the same order as the group's DrawingTracks; selectedIndex and DrawingViewModel
     * indices point into this list.
     */
    private final ObservableArrayList<Drawing2D> drawings;
    private final int width;
    private final int height;

    @Inject
    public DrawingEditorModel(Context context, String name, CompositionClient compositionClient) {
        this.context = context;
        this.compositionClient = compositionClient;
        Document document = compositionClient.getDocument();
        this.bounds = new Rect();

        // A newly created group gets an infinite outPoint and is appended to the document element.
        TrackGroup trackGroup = (TrackGroup)ProjectCompat.findElementByName(document, name);
        if (trackGroup == null) {
            trackGroup = document.createNode(TrackGroup.class);
            trackGroup.setName(name);
            trackGroup.setFloatProperty(PropertyId.outPoint, Float.POSITIVE_INFINITY);
            document.getDocumentElement().appendChild(trackGroup);
        }
        this.trackGroup = trackGroup;

        this.drawings = new ObservableArrayList<Drawing2D>();
        // Only a DrawingTrack whose first child is a Drawing2D contributes a drawing; every other
        // child node is skipped.
        for (Node node : trackGroup.getChildNodes()) {
            if (node instanceof DrawingTrack) {
                node = node.getFirstChild();
                if (node instanceof Drawing2D) {
                    this.drawings.add((Drawing2D)node);
                }
            }
        }

        int width = ((TixelDocument)document).getWidth();
        int height = ((TixelDocument)document).getHeight();

        // Integer scaling keeps the aspect ratio. For example, 1080x1920 becomes 720x1280 and
        // 1920x1080 becomes 1280x720, while a square document goes to the else branch and becomes
        // 720x720.
        if (width < height) {
            this.width = MAX_DIMENSION;
            this.height = height * MAX_DIMENSION / width;
        } else {
            this.height = MAX_DIMENSION;
            this.width = width * MAX_DIMENSION / height;
        }

        ((TixelDocument)document).setViewBox(0, 0, this.width, this.height);
    }

    /**
     * Centers the drawing on the canvas; for example, a 200-wide drawing on a 720-wide canvas gets
     * x = 260. It then wraps the drawing in a DrawingTrack with an infinite outPoint and the given
     * name.
     */
    private void addDrawing(Document document, Drawing2D drawing, String name) {
        float x = (this.width - drawing.getWidth()) / 2;
        float y = (this.height - drawing.getHeight()) / 2;

        drawing.setFloatProperty(PropertyId.x, x);
        drawing.setFloatProperty(PropertyId.y, y);

        DrawingTrack track = document.createNode(DrawingTrack.class);
        track.setFloatProperty(PropertyId.outPoint, Float.POSITIVE_INFINITY);
        track.appendChild(drawing);
        track.setObjectProperty(PropertyId.name, name);

        this.trackGroup.appendChild(track);

        // The index is read before add, so it equals the new item's position. The add fires the
        // list insert callback before the selection changes.
        int index = this.drawings.size();
        this.drawings.add(drawing);
        setSelectedIndex(index);
    }

    /**
     * Clears the selection and tells the composition client that content changed.
     */
    void resetSelection() {
        setSelectedIndex(-1);
        compositionClient.notifyContentChanged(1024);
    }

    /**
     * Does nothing with no selection. Otherwise it removes the drawing's whole DrawingTrack from
     * the group, then the list entry, and then clears the selection.
     */
    public void deleteSelected() {
        if (0 > selectedIndex)
            return;

        int index = selectedIndex;
        Drawing2D drawing = getSelectedDrawing();
        this.trackGroup.removeChild(drawing.getParentNode());

        this.drawings.remove(index);
        setSelectedIndex(-1);

        compositionClient.notifyContentChanged(1024);
    }

    /**
     * A deep clone of the selected drawing taken by beginEdit; non-null means an edit is in
     * progress.
     */
    private Drawing2D editBackup;

    /**
     * With no selection, editBackup is left unchanged.
     */
    public void beginEdit() {
        Drawing2D drawing = getSelectedDrawing();
        if (drawing != null) {
            editBackup = (Drawing2D)drawing.cloneNode(true);
        }
    }

    /**
     * Puts the clone in place of the edited drawing, both in the document tree and in the list at
     * selectedIndex. The clone then becomes the live drawing, and no backup remains.
     */
    public void revertEdit() {
        Drawing2D drawing = getSelectedDrawing();
        if (drawing != null) {
            drawing.getParentNode().replaceChild(editBackup, drawing);
            drawings.set(selectedIndex, editBackup);
        }
        editBackup = null;
    }

    public void commitEdit() {
        editBackup = null;
    }

    /**
     * One JSON string per drawing in list order; an empty list gives an empty array.
     */
    public String[] getDrawingContents() {
        ArrayList<String> result = new ArrayList<String>();
        for (Drawing2D drawing2d : this.drawings) {
            result.add(DocumentContentSupport.toJson(drawing2d));
        }
        return result.toArray(new String[0]);
    }

    /**
     * Reads each drawing's parent Track name, which lines up index for index with
     * getDrawingContents.
     */
    public String[] getTrackNames() {
        ArrayList<String> result = new ArrayList<String>();
        for (Drawing2D drawing2d : this.drawings) {
            Track track = (Track)drawing2d.getParentNode();
            String name = track.getName();
            result.add(name);
        }
        return result.toArray(new String[0]);
    }

    public ObservableList<Drawing2D> getDrawings() {
        return drawings;
    }

    @Bindable
    public Drawing2D getSelectedDrawing() {
        // Returns null when selectedIndex is -1, meaning nothing is selected.
        return 0 > selectedIndex ? null : drawings.get(selectedIndex);
    }

    public boolean isSelected(Drawing2D drawing2d) {
        return null != drawing2d && getSelectedDrawing() == drawing2d;
    }

    /**
     * Reuses one Canvas and one DocumentDrawable, retargeting both for each drawing. Each bitmap
     * is the drawing's own size truncated to int, so a drawing narrower or shorter than 1 makes
     * createBitmap throw.
     */
    public Bitmap[] renderDrawings() {
        Canvas canvas = new Canvas();
        DocumentDrawable drawable = Sessions.createDocumentDrawable();
        ArrayList<Bitmap> result = new ArrayList<Bitmap>();
        for (Drawing2D drawing2d : this.drawings) {
            int width = (int)drawing2d.getWidth();
            int height = (int)drawing2d.getHeight();
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            canvas.setBitmap(bitmap);
            drawable.setRootNode(drawing2d);
            drawable.setBounds(0, 0, width, height);
            drawable.draw(canvas);
            result.add(bitmap);
        }
        return result.toArray(new Bitmap[0]);
    }

    public Drawing2D getBackupDrawing() {
        return this.editBackup;
    }

    /**
     * Loads a drawing from a file path, then centers, wraps, appends and selects it.
     */
    public void addDrawingFromPath(String path, String name) throws Exception {
        Document document = this.compositionClient.getDocument();
        Drawing2D drawing = DocumentContentSupport.loadDrawing(document, path);
        this.addDrawing(document, drawing, name);
    }

    public void addDrawingFromAsset(String path, String name) throws Exception {
        Document document = this.compositionClient.getDocument();
        Drawing2D drawing = DocumentContentSupport.loadCard(document, context.getAssets(), path);
        this.addDrawing(document, drawing, name);
    }

    /**
     * Gives the drawing a random UUID as its track name.
     */
    public void addDrawingFromAssetWithUuid(String path) throws Exception {
        addDrawingFromAsset(path, UUID.randomUUID().toString());
    }

    private int selectedIndex = -1;

    private final Rect bounds;

    /**
     * Copies the values, so later changes to r do not affect the model.
     */
    public void setBounds(Rect r) {
        bounds.set(r);
    }

    /**
     * Shifts the selected drawing by (x, y) and clamps it so it stays inside bounds. For example,
     * with left 75, right 645, width 100 and x0 500, dx 100 gives 600, which is clamped to 545.
     * Returns true only when the position actually changed.
     */
    public boolean moveSelected(float x, float y) {
        Drawing2D drawing = getSelectedDrawing();
        if (drawing != null) {
            float x0 = drawing.getX();
            float y0 = drawing.getY();
            float w0 = drawing.getWidth();
            float h0 = drawing.getHeight();
            float x1 = MathUtils.clamp(x0 + x, bounds.left, bounds.right - w0);
            float y1 = MathUtils.clamp(y0 + y, bounds.top, bounds.bottom - h0);
            if (x0 != x1 || y0 != y1) {
                drawing.setFloatProperty(PropertyId.x, x1);
                drawing.setFloatProperty(PropertyId.y, y1);
                return true;
            }
        }
        return false;
    }

    /**
     * Fires activeDrawing only on a real change, and the index is not range-checked. -1 clears the
     * selection.
     */
    public void setSelectedIndex(int index) {
        if (selectedIndex != index) {
            selectedIndex = index;
            notifyPropertyChanged(BR.activeDrawing);
        }
    }

    public Rect getBounds() {
        return bounds;
    }

    public int getCanvasWidth() {
        return this.width;
    }

    public int getCanvasHeight() {
        return this.height;
    }

    /**
     * Reuses the document element's first StickerTrack child if there is one; otherwise it creates
     * one with a random UUID name.
     */
    public void setStickerPath(String path) throws Exception {
        Document document = this.compositionClient.getDocument();
        StickerTrack track = ProjectCompat.getFirstChildByType(document.getDocumentElement(), StickerTrack.class);
        if (track == null) {
            track = document.createNode(StickerTrack.class);
            track.setName(UUID.randomUUID().toString());
            track.setPath(path);
            document.getDocumentElement().appendChild(track);
        } else {
            track.setPath(path);
        }
    }
}
