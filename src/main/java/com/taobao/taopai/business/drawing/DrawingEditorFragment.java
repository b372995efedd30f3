/*
 * Hosts the drawing editor and reports its results to the caller. onCreateView creates the view
 * binding. onActivityCreated then reads the element name and safe rect from the arguments and
 * locates a CompositionClient through the context. From these it builds DrawingEditorModel and
 * DrawingEditorViewModel and binds the view, so the view must already exist at that point. When
 * the selection clears, the fragment renders every drawing and sends posters, JSON contents and
 * track names with RESULT_OK. When the edit backup appears or disappears, it sends the edit start
 * or edit stop code.
 */
package com.taobao.taopai.business.drawing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.databinding.Observable;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.taobao.taopai.business.R;
import com.taobao.taopai.business.common.ObjectLocator;
import com.taobao.taopai.business.drawing.binding.DrawingEditorBinding;
import com.taobao.taopai.business.edit.BR;
import com.taobao.taopai.business.ui.common.ResponseFragmentV2;
import com.taobao.tixel.api.stage.compat.CompositionClient;
import com.taobao.tixel.dom.Document;
import com.taobao.tixel.dom.v1.TixelDocument;

public class DrawingEditorFragment extends ResponseFragmentV2 {

    private static final String KEY_ELEMENT_NAME = "el-name";

    private static final String KEY_SAFE_RECT = "safe-rect";

    private static final String KEY_RESULT_POSTER_LIST = "poster-list";

    private static final String KEY_RESULT_DRAWING_LIST = "drawing-list";

    private static final String KEY_RESULT_NAME_LIST = "name-list";

    /**
     * Fallback movement bounds handed to the model, in the same coordinates as drawing x and y,
     * where the model makes the shorter canvas side 720.
     */
    private static final Rect DEFAULT_SAFE_RECT_LANDSCAPE = new Rect(525, 160, 675, 590);
    private static final Rect DEFAULT_SAFE_RECT_PORTRAIT = new Rect(75, 330, 645, 760);

    /**
     * A document counts as landscape only when its width exceeds its height, so a square document
     * gets the portrait rect.
     */
    private static Rect getDefaultSafeRect(Document document) {
        TixelDocument tixelDocument = (TixelDocument)document;
        int width = tixelDocument.getWidth();
        int height = tixelDocument.getHeight();
        if (width > height) {
            return DEFAULT_SAFE_RECT_LANDSCAPE;
        } else {
            return DEFAULT_SAFE_RECT_PORTRAIT;
        }
    }

    /**
     * Caller-side readers for the result Intent sent by onActiveDrawingChanged. The three arrays
     * are parallel, with index i describing the same drawing.
     */
    public static String[] getResultDrawingList(@NonNull Intent intent) {
        return intent.getStringArrayExtra(KEY_RESULT_DRAWING_LIST);
    }

    public static String[] getResultNameList(@NonNull Intent intent) {
        return intent.getStringArrayExtra(KEY_RESULT_NAME_LIST);
    }

    public static Bitmap[] getResultPosterList(@NonNull Intent intent) {
        return (Bitmap[])intent.getParcelableArrayExtra(KEY_RESULT_POSTER_LIST);
    }

    private DrawingEditorBinding editorDecorBinding;
    private DrawingEditorModel model;
    private DrawingEditorViewModel viewModel;

    /**
     * The fragment instance comes from the supplier lambda, and the Builder's fields are stored in
     * the arguments Bundle by writeArguments.
     */
    public static final class Builder extends ResponseFragmentV2.Builder<DrawingEditorFragment> {

        private String elementName;
        private Rect safeRect;

        public Builder() {
            super(() -> {
                return new DrawingEditorFragment();
            });
        }

        public Builder setSafeRect(int left, int top, int right, int bottom) {
            return setSafeRect(new Rect(left, top, right, bottom));
        }

        public Builder setSafeRect(Rect safeRect) {
            this.safeRect = safeRect;
            return this;
        }

        public Builder setElementName(String name) {
            this.elementName = name;
            return this;
        }

        @Override
        protected void writeArguments(Bundle bundle) {
            super.writeArguments(bundle);

            bundle.putString(KEY_ELEMENT_NAME, elementName);
            bundle.putParcelable(KEY_SAFE_RECT, safeRect);
        }
    }

    /**
     * Custom result codes that mark entering and leaving content editing; they are sent without
     * data.
     */
    public static final int RESULT_CONTENT_EDIT_START = 1;
    public static final int RESULT_CONTENT_EDIT_STOP = 2;

    /**
     * Results go out only once nothing is selected. The three arrays are built from the model's
     * list in the same order, so they stay index-aligned.
     */
    private void onActiveDrawingChanged() {
        if (model.getSelectedDrawing() == null) {
            Bitmap[] posters = model.renderDrawings();
            String[] drawings = model.getDrawingContents();
            String[] names = model.getTrackNames();

            Intent data = new Intent();
            data.putExtra(KEY_RESULT_POSTER_LIST, posters);
            data.putExtra(KEY_RESULT_NAME_LIST, names);
            data.putExtra(KEY_RESULT_DRAWING_LIST, drawings);
            sendResult(Activity.RESULT_OK, data);
        }
    }

    /**
     * A non-null backup means beginEdit has cloned the selected drawing, so editing has started.
     */
    private void onMutableDrawingChanged() {
        if (model.getBackupDrawing() == null) {
            sendResult(RESULT_CONTENT_EDIT_STOP, null);
        } else {
            sendResult(RESULT_CONTENT_EDIT_START, null);
        }
    }

    /**
     * Registered on the view model. The view model relays activeDrawing from the model and fires
     * mutableDrawing itself on begin, commit and revert.
     */
    private final Observable.OnPropertyChangedCallback onPropertyChanged = new Observable.OnPropertyChangedCallback() {
        @Override
        public void onPropertyChanged(Observable sender, int propertyId) {
            switch (propertyId) {
            case BR.activeDrawing:
                onActiveDrawingChanged();
                break;
            case BR.mutableDrawing:
                onMutableDrawingChanged();
                break;
            default:
                break;
            }
        }
    };

    public DrawingEditorModel getModel() {
        return model;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Expects the arguments Bundle written by Builder.writeArguments.
        Bundle arguments = getArguments();
        String name = arguments.getString(KEY_ELEMENT_NAME);
        Rect safeRect = arguments.getParcelable(KEY_SAFE_RECT);

        Context context = getContext();
        // The hosting Context has to implement ObjectLocator, or this cast throws.
        CompositionClient compositionClient = ((ObjectLocator<Object>)context).locate(this, CompositionClient.class);

        if (safeRect == null) {
            safeRect = getDefaultSafeRect(compositionClient.getDocument());
        }
        this.model = new DrawingEditorModel(context, name, compositionClient);
        // The model copies the rect's values into its own Rect.
        this.model.setBounds(safeRect);
        this.viewModel = new DrawingEditorViewModel(model);
        this.viewModel.addOnPropertyChangedCallback(onPropertyChanged);
        // editorDecorBinding was created in onCreateView, which runs before this method.
        this.editorDecorBinding.bind(viewModel);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.taopai_fragment_drawing_editor, container, false);
        editorDecorBinding = new DrawingEditorBinding(root);
        return root;
    }

    @Override
    public void onDestroyView() {
        // Unbinds before the view is torn down.
        editorDecorBinding.unbind();
        super.onDestroyView();
    }
}
