/*
 * Adapts DrawingEditorModel for data binding. It keeps a DrawingViewModel for each list position
 * by listening to the model's drawing list, and relays the model's activeDrawing changes. Edit
 * actions go to the model and then fire mutableDrawing, which the fragment turns into edit start
 * or stop results. Moves fire activeDrawingPosition only when the drawing actually moved.
 */
package com.taobao.taopai.business.drawing;

import android.databinding.BaseObservable;
import android.databinding.Bindable;
import android.databinding.Observable;
import android.databinding.ObservableList;
import android.graphics.Rect;

import com.taobao.taopai.business.edit.BR;
import com.taobao.tixel.dom.graphics.Drawing2D;

import java.util.ArrayList;
import java.util.List;

public class DrawingEditorViewModel extends BaseObservable {

    private final DrawingEditorModel model;
    /**
     * Kept parallel to the model's drawing list by listCallback, so entry i wraps index i.
     */
    private final ArrayList<DrawingViewModel> drawingViewModels = new ArrayList<DrawingViewModel>();

    /**
     * While editing, a wrapper with index -1, which resolves to the model's backup drawing.
     */
    private DrawingViewModel selectedViewModel;

    public void deleteSelected() {
        this.model.deleteSelected();
    }

    public void clearSelection() {
        this.model.resetSelection();
    }

    /**
     * A wrapper is made only if beginEdit produced a backup, meaning a drawing was selected.
     */
    public void beginEdit() {
        this.model.beginEdit();
        if (null != this.model.getBackupDrawing()) {
            this.selectedViewModel = new DrawingViewModel(this.model, -1);
        } else {
            this.selectedViewModel = null;
        }
        notifyPropertyChanged(BR.mutableDrawing);
    }

    /**
     * Also fires activeDrawing, because the selected drawing object was replaced by the backup
     * clone.
     */
    public void revertEdit() {
        this.selectedViewModel = null;
        this.model.revertEdit();
        notifyPropertyChanged(BR.mutableDrawing);
        notifyPropertyChanged(BR.activeDrawing);
    }

    public void commitEdit() {
        this.selectedViewModel = null;
        this.model.commitEdit();
        notifyPropertyChanged(BR.mutableDrawing);
    }

    private final ObservableList.OnListChangedCallback<ObservableList<Drawing2D>> listCallback =
        new ObservableList.OnListChangedCallback<ObservableList<Drawing2D>>()
    {

        // Replacements, such as the set in revertEdit, keep positions unchanged, and wrappers look
        // up by index, so nothing needs updating.
        @Override
        public void onChanged(ObservableList<Drawing2D> sender) {
        }

        @Override
        public void onItemRangeChanged(ObservableList<Drawing2D> sender, int positionStart, int itemCount) {
        }

        // Later entries are not reindexed here; DrawingEditorModel adds only at the end of the
        // list, so inserted ranges sit at its end.
        @Override
        public void onItemRangeInserted(ObservableList<Drawing2D> sender, int positionStart, int itemCount) {
            for (int i = positionStart; i < positionStart + itemCount; ++i) {
                DrawingViewModel drawingViewModel = new DrawingViewModel(model, i);
                drawingViewModels.add(i, drawingViewModel);
            }
        }

        @Override
        public void onItemRangeMoved(ObservableList<Drawing2D> sender, int fromPosition, int toPosition, int itemCount) {
        }

        @Override
        public void onItemRangeRemoved(ObservableList<Drawing2D> sender, int positionStart, int itemCount) {

            // Removes from the top down so that lower indices stay valid during the loop.
            // Afterwards every wrapper is renumbered; for example, removing 1 of 3 drawings turns
            // the former index 2 into 1.
            for (int i = positionStart + itemCount - 1; i >= positionStart; --i) {
                drawingViewModels.remove(i);
            }

            int n = drawingViewModels.size();
            for (int i = 0; i < n; ++i) {
                drawingViewModels.get(i).setIndex(i);
            }
        }
    };

    /**
     * Only activeDrawing is relayed from the model; other model properties are ignored.
     */
    private Observable.OnPropertyChangedCallback onPropertyChanged = new Observable.OnPropertyChangedCallback() {
        @Override
        public void onPropertyChanged(Observable sender, int propertyId) {
            switch (propertyId) {
            case BR.activeDrawing:
                notifyPropertyChanged(BR.activeDrawing);
                break;
            default:
                break;
            }
        }
    };

    /**
     * The listeners are registered first, then wrappers are created for drawings already present
     * by calling the insert callback over 0 to size.
     */
    public DrawingEditorViewModel(DrawingEditorModel model) {
        this.model = model;
        this.model.addOnPropertyChangedCallback(onPropertyChanged);
        ObservableList<Drawing2D> drawings = model.getDrawings();
        drawings.addOnListChangedCallback(listCallback);
        listCallback.onItemRangeInserted(drawings, 0, drawings.size());
    }

    public ObservableList<com.taobao.tixel.dom.graphics.Drawing2D> getDrawings() {
        return this.model.getDrawings();
    }

    @Bindable
    public DrawingViewModel getSelectedViewModel() {
        return selectedViewModel;
    }

    @Bindable
    public Drawing2D getSelectedDrawing() {
        return this.model.getSelectedDrawing();
    }

    @Bindable
    public Void getPlaceholder() {
        return null;
    }

    public List<DrawingViewModel> getDrawingViewModels() {
        return this.drawingViewModels;
    }

    public DrawingEditorModel getModel() {
        return model;
    }

    @Bindable
    public Rect getBounds() {
        return model.getBounds();
    }

    @Bindable
    public boolean isActive() {
        return null != this.model.getSelectedDrawing();
    }

    /**
     * Only fires activeDrawingPosition when the clamped position actually changed.
     */
    public void moveSelected(float x, float y) {
        if (this.model.moveSelected(x, y)) {
            notifyPropertyChanged(BR.activeDrawingPosition);
        }
    }

    /**
     * Bound under the mutableDrawing property, which beginEdit, commitEdit and revertEdit fire.
     */
    @Bindable("mutableDrawing")
    public boolean hasMutableDrawing() {
        return null != this.model.getBackupDrawing();
    }
}
