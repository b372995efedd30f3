/*
 * Edits where drawings sit on a canvas and switches to an in-place text editor. The editor view
 * model's drawing list drives one read-only DrawingBinding and one layout per drawing in the
 * position editor, kept at the same indices as the list, with the decor view (delete, edit, drag)
 * after them. Property callbacks update selection, edit mode, positions and the safe rect. Layout
 * managers turn canvas coordinates into view pixels using the ratio of view size to canvas size,
 * and drags on the decor turn pixels back into canvas units. Most handlers use the view model
 * without a null check, so they rely on bind having been called.
 */
package com.taobao.taopai.business.drawing.binding;

import android.databinding.Observable;
import android.databinding.ObservableList;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.PathShape;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.taobao.tixel.android.view.ViewSupport;
import com.taobao.taopai.android.widget.AbstractMarginLayoutManager;
import com.taobao.taopai.android.widget.DelegateLayout;
import com.taobao.taopai.business.R;
import com.taobao.taopai.business.drawing.DrawingEditorModel;
import com.taobao.taopai.business.drawing.DrawingEditorViewModel;
import com.taobao.taopai.business.drawing.DrawingViewModel;
import com.taobao.taopai.business.edit.BR;
import com.taobao.tixel.dom.graphics.Drawing2D;

import java.util.ArrayList;
import java.util.List;

public class DrawingEditorBinding extends Observable.OnPropertyChangedCallback implements View.OnClickListener, View.OnTouchListener {

  private final CenterCropAspectRatioBinding cropBinding;

  private final View decorView;

  private final View dimView;

  private final ImageView cancelButton;

  private final ImageView commitButton;

  private final DrawingBinding editableBinding;

  private final DelegateLayout editableDrawing;

  /**
   * Measures each tagged child at its drawing's own size, then in layout scales it from the
   * top-left corner to fill the layout: a drawing 400 wide in a 200-pixel layout gets scaleX 0.5.
   * Children without a Drawing2D tag are neither measured nor laid out.
   */
  private final DelegateLayout.LayoutManager contentLayoutManager = new DelegateLayout.LayoutManager() {

    @Override
    protected void onMeasure(DelegateLayout layout, int widthMeasureSpec, int heightMeasureSpec) {
      int width = MeasureSpec.getSize(widthMeasureSpec);
      int height = MeasureSpec.getSize(heightMeasureSpec);
      setMeasuredDimension(layout, width, height);

      int childCount = layout.getChildCount();
      for (int i = 0; i < childCount; i++) {
        View child = layout.getChildAt(i);
        Object tag = child.getTag();
        if (!(tag instanceof Drawing2D)) {
          continue;
        }
        Drawing2D drawing2D = (Drawing2D) tag;
        int dw = (int) drawing2D.getWidth();
        int dh = (int) drawing2D.getHeight();
        child.measure(
          MeasureSpec.makeMeasureSpec(dw, MeasureSpec.EXACTLY),
          MeasureSpec.makeMeasureSpec(dh, MeasureSpec.EXACTLY)
        );
      }
    }

    @Override
    protected void onLayout(DelegateLayout layout, boolean changed, int l, int t, int r, int b) {

      int childCount = layout.getChildCount();
      for (int i = 0; i < childCount; i++) {
        View child = layout.getChildAt(i);

        if (!(child.getTag() instanceof Drawing2D)) {
          continue;
        }

        final int measuredWidth = child.getMeasuredWidth();
        final int measuredHeight = child.getMeasuredHeight();
        float scaleX = (float) (r - l) / (measuredWidth);
        float scaleY = (float) (b - t) / (measuredHeight);
        child.setPivotX(0);
        child.setPivotY(0);
        child.setScaleX(scaleX);
        child.setScaleY(scaleY);
        child.layout(0, 0, measuredWidth, measuredHeight);
      }
    }
  };

  /**
   * Runs parallel to the drawing list and to the first children of positionEditor; index i in each
   * refers to the same drawing.
   */
  private final ArrayList<DrawingBinding> drawingBindings = new ArrayList<>();

  private final DelegateLayout.LayoutManager layoutManager = new AbstractMarginLayoutManager() {

    @Override
    protected void onMeasure(DelegateLayout layout, int widthMeasureSpec, int heightMeasureSpec) {

      final int width = MeasureSpec.getSize(widthMeasureSpec);
      final int height = MeasureSpec.getSize(heightMeasureSpec);

      setMeasuredDimension(layout, width, height);

      DrawingEditorModel root = viewModel.getModel();
      int cw = root.getCanvasWidth();
      int ch = root.getCanvasHeight();

      int childCount = layout.getChildCount();
      // Canvas-to-view scale: a canvas 720 wide shown 360 pixels wide gives 0.5.
      float widthScale = (float) width / cw;
      float heightScale = (float) height / ch;
      for (int i = 0; i < childCount; i++) {
        View child = layout.getChildAt(i);
        Drawing2D drawing = (Drawing2D) child.getTag();
        // Children with no drawing are skipped, such as the decor view when nothing is selected.
        if (null == drawing) {
          continue;
        }
        float drawingWidth = drawing.getWidth();
        float drawingHeight = drawing.getHeight();

        // Content children keep the drawing's unscaled size and are resized only through view
        // scaling around their top-left corner.
        if (isContentChild(child)) {
          // scale up from 0,0
          child.measure(
            MeasureSpec.makeMeasureSpec((int) drawingWidth, MeasureSpec.EXACTLY),
            MeasureSpec.makeMeasureSpec((int) drawingHeight, MeasureSpec.EXACTLY)
          );
          child.setScaleX(widthScale);
          child.setScaleY(heightScale);
          child.setPivotX(0);
          child.setPivotY(0);
        } else {
          // The decor view instead gets the scaled size minus its margins. The constructor sets
          // those margins to the negative inset, so with an inset of 12 the decor ends up 24
          // pixels wider and taller than the drawing it frames.
          int w = (int) (drawingWidth * widthScale);
          int h = (int) (drawingHeight * heightScale);
          ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) child.getLayoutParams();
          int deltaX = layoutParams.leftMargin + layoutParams.rightMargin;
          int deltaY = layoutParams.topMargin + layoutParams.bottomMargin;
          child.measure(
            MeasureSpec.makeMeasureSpec(w - deltaX, MeasureSpec.EXACTLY),
            MeasureSpec.makeMeasureSpec(h - deltaY, MeasureSpec.EXACTLY));
        }
      }
    }

    @Override
    protected void onLayout(DelegateLayout layout, boolean changed, int l, int t, int r, int b) {

      DrawingEditorModel root = viewModel.getModel();
      int cw = root.getCanvasWidth();
      int ch = root.getCanvasHeight();

      int childCount = layout.getChildCount();
      float widthScale = (float) (r - l) / cw;
      float heightScale = (float) (b - t) / ch;
      for (int i = 0; i < childCount; i++) {
        View child = layout.getChildAt(i);
        Drawing2D drawing = (Drawing2D) child.getTag();
        if (null == drawing) {
          break;
        }

        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) child.getLayoutParams();

        float x = drawing.getX();
        float y = drawing.getY();

        // The drawing's position is scaled to view pixels, so x = 100 at a 0.5 scale lands at 50.
        // Adding the negative left and top margins then moves the decor up and left by its inset.
        int trimLeft = (int) (x * widthScale);
        int trimTop = (int) (y * heightScale);

        int drawingLeft = trimLeft + layoutParams.leftMargin;
        int drawingWidth = child.getMeasuredWidth();
        int drawingTop = trimTop + layoutParams.topMargin;
        int drawingHeight = child.getMeasuredHeight();

        child.layout(
          drawingLeft,
          drawingTop,
          drawingLeft + drawingWidth,
          drawingTop + drawingHeight
        );
      }

    }
  };

  private final ObservableList.OnListChangedCallback<ObservableList<Drawing2D>> listChangedCallback = new ObservableList.OnListChangedCallback<ObservableList<Drawing2D>>() {

    @Override
    public void onChanged(ObservableList<Drawing2D> sender) {
      // ignored
    }

    @Override
    public void onItemRangeChanged(ObservableList<Drawing2D> sender, int positionStart, int itemCount) {
      // Refreshes the binding at each changed index, which relies on drawingBindings matching the
      // list order.
      for (int i = positionStart; i < positionStart + itemCount; i++) {
        drawingBindings.get(i).refresh();
      }
    }

    @Override
    public void onItemRangeInserted(ObservableList<Drawing2D> sender, int positionStart, int itemCount) {
      List<DrawingViewModel> list = viewModel.getDrawingViewModels();
      LayoutInflater inflater = LayoutInflater.from(positionEditor.getContext());
      // Each new view is inserted at its drawing's index, so the decor view keeps its place after
      // all drawing views.
      for (int i = positionStart; i < positionStart + itemCount; i++) {
        DrawingViewModel drawingViewModel = list.get(i);
        DelegateLayout layout = (DelegateLayout) inflater.inflate(R.layout.taopai_drawing_drawing, positionEditor, false);
        layout.setLayoutManager(DrawingLayoutManager.INSTANCE);
        positionEditor.addView(layout, i);

        // Read-only bindings forward clicks to their view model's select, so tapping a drawing
        // selects it.
        DrawingBinding drawingBinding = new DrawingBinding(layout, false);
        drawingBinding.bind(drawingViewModel);
        drawingBindings.add(i, drawingBinding);
      }
    }

    @Override
    public void onItemRangeMoved(ObservableList<Drawing2D> sender, int fromPosition, int toPosition, int itemCount) {
      // ignored
    }

    @Override
    public void onItemRangeRemoved(ObservableList<Drawing2D> sender, int positionStart, int itemCount) {
      // Removes from the highest index down so the indices still to be removed don't shift.
      for (int i = positionStart + itemCount - 1; i >= positionStart; i--) {
        drawingBindings.remove(i).unbind();
        positionEditor.removeViewAt(i);
      }
    }
  };

  private final DelegateLayout positionEditor;

  private float downX;

  private float downY;

  private final DelegateLayout contentEditor;

  private final View view;

  private DrawingEditorViewModel viewModel;

  public DrawingEditorBinding(View layout) {
    this.view = layout;

    positionEditor = layout.findViewById(R.id.drawing_position_editor);

    // The position editor is cropped to the canvas ratio once bind supplies the canvas size.
    cropBinding = new CenterCropAspectRatioBinding(layout, positionEditor);

    decorView = positionEditor.findViewById(R.id.drawing_editor_decor);

    cancelButton = layout.findViewById(R.id.iv_cancel);
    cancelButton.setOnClickListener(this);
    commitButton = layout.findViewById(R.id.iv_commit);
    commitButton.setOnClickListener(this);

    dimView = layout.findViewById(R.id.drawing_content_editor_dim);

    decorView.findViewById(R.id.iv_delete).setOnClickListener(this);
    decorView.findViewById(R.id.iv_edit_text).setOnClickListener(this);

    // Touches on the decor view drive dragging of the selected drawing.
    decorView.setOnTouchListener(this);

    positionEditor.setLayoutManager(layoutManager);

    contentEditor = layout.findViewById(R.id.drawing_content_editor);
    contentEditor.setLayoutManager(contentLayoutManager);

    editableDrawing = layout.findViewById(R.id.editable_drawing);
    editableBinding = new DrawingBinding(editableDrawing, true);

    editableDrawing.setLayoutManager(DrawingLayoutManager.INSTANCE);

    ViewGroup.MarginLayoutParams margin = (ViewGroup.MarginLayoutParams) decorView.getLayoutParams();
    // Negative margins make the decor frame reach past the selected drawing by the inset on every
    // side.
    int padding = -decorView.getResources().getDimensionPixelOffset(R.dimen.taopai_editor_decor_inset);
    margin.setMargins(padding, padding, padding, padding);
  }

  /**
   * Moves only views whose drawing is selected, offsetting them to the scaled model position
   * instead of asking for a new layout pass.
   */
  private void updateChildPositions() {
    DrawingEditorModel model = viewModel.getModel();
    final int width = model.getCanvasWidth();
    final int height = model.getCanvasHeight();
    final int childCount = positionEditor.getChildCount();
    for (int i = 0; i < childCount; i++) {
      View view = positionEditor.getChildAt(i);
      Drawing2D drawing = (Drawing2D) view.getTag();

      if (!viewModel.getModel().isSelected(drawing)) {
        continue;
      }

      float x = drawing.getX();
      float y = drawing.getY();
      // Canvas to view pixels, e.g. x = 200 on a canvas 720 wide in an editor 360 pixels wide
      // gives 100.
      int desiredX = (int) (x * positionEditor.getWidth() / width);
      int desiredY = (int) (y * positionEditor.getHeight() / height);

      ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
      int deltaX = desiredX + layoutParams.bottomMargin - view.getLeft();
      int deltaY = desiredY + layoutParams.topMargin - view.getTop();

      view.offsetLeftAndRight(deltaX);
      view.offsetTopAndBottom(deltaY);
    }
  }

  private void requestDecorLayout() {
    if (null == viewModel) {
      return;
    }
    decorView.requestLayout();
  }

  /**
   * Paints the view model's bounds as a translucent black rectangle behind the drawings. PathShape
   * scales a path drawn in canvas units up or down to the editor's bounds, so the rectangle is
   * given in canvas coordinates. The alpha comes from an integer resource.
   */
  private void updateSafeRect() {
    Rect rect = viewModel.getBounds();

    DrawingEditorModel model = viewModel.getModel();
    final int width = model.getCanvasWidth();
    final int height = model.getCanvasHeight();

    Path path = new Path();
    path.addRect(rect.left, rect.top, rect.right, rect.bottom, Path.Direction.CW);

    ShapeDrawable drawable = new ShapeDrawable(new PathShape(path, width, height));

    Paint paint = drawable.getPaint();
    paint.setStyle(Paint.Style.FILL);
    paint.setColor(Color.BLACK);

    final int alpha = view.getResources().getInteger(R.integer.taopai_drawing_safe_rect_alpha);
    drawable.setAlpha(alpha);

    positionEditor.setBackground(drawable);
  }

  /**
   * Every child of the position editor except the decor view is a drawing's content view.
   */
  private boolean isContentChild(View view) {
    return view != decorView;
  }

  private void onActiveDrawingChanged() {

    Drawing2D selected = viewModel.getSelectedDrawing();

    // Tagging the decor with the selected drawing lets the layout manager size and place the frame
    // over that drawing.
    decorView.setTag(selected);

    final boolean active = viewModel.isActive();

    if (active) {
      decorView.requestLayout();
    }

    decorView.setVisibility(active ? View.VISIBLE : View.GONE);

    // With no active drawing the decor is hidden, the whole editor is made transparent, and taps
    // on the position editor no longer clear the selection.
    view.setAlpha(active ? 1 : 0);

    positionEditor.setOnClickListener(active ? this : null);
    positionEditor.setClickable(active);
  }

  /**
   * Switches between text-edit mode, which shows commit, cancel, the dim view and the editable
   * copy and removes the position editor, and positioning mode. The editable binding follows the
   * selected view model, and the content editor takes that drawing's width over height as its
   * ratio.
   */
  private void onMutableDrawingChanged() {

    final boolean hasMutableDrawing;
    hasMutableDrawing = viewModel.hasMutableDrawing();

    cancelButton.setVisibility(hasMutableDrawing ? View.VISIBLE : View.GONE);
    commitButton.setVisibility(hasMutableDrawing ? View.VISIBLE : View.GONE);

    dimView.setVisibility(hasMutableDrawing ? View.VISIBLE : View.GONE);
    editableDrawing.setVisibility(hasMutableDrawing ? View.VISIBLE : View.GONE);
    positionEditor.setVisibility(hasMutableDrawing ? View.GONE : View.VISIBLE);

    DrawingViewModel selectedViewModel = viewModel.getSelectedViewModel();
    if (null == selectedViewModel) {
      editableBinding.unbind();
      return;
    }
    editableBinding.bind(selectedViewModel);
    Drawing2D drawing = selectedViewModel.getDrawing();
    float aspectRatio = drawing.getWidth() / drawing.getHeight();
    ViewSupport.setDimensionRatio(contentEditor, aspectRatio);
    editableDrawing.requestLayout();
  }

  /**
   * Converts the finger's offset from the touch-down point from view pixels to canvas units: a
   * 10-pixel move in an editor 360 pixels wide over a canvas 720 wide gives 20. Offsets that
   * truncate to zero on both axes send nothing.
   */
  private void dragContent(float x, float y) {

    DrawingEditorModel model = viewModel.getModel();
    final int width = model.getCanvasWidth();
    final int height = model.getCanvasHeight();

    float deltaX = x - this.downX;
    float deltaY = y - this.downY;
    int actualDeltaX = (int) (deltaX * width / positionEditor.getWidth());
    int actualDeltaY = (int) (deltaY * height / positionEditor.getHeight());

    if (0 == actualDeltaX && 0 == actualDeltaY) {
      return;
    }

    viewModel.moveSelected(actualDeltaX, actualDeltaY);
  }

  public void bind(DrawingEditorViewModel viewModel) {
    // Drops any earlier model first so callbacks are never registered twice. It then subscribes,
    // builds views for the existing drawings, sets the crop ratio, and brings mode, selection,
    // positions and the safe rect up to date.
    unbind();

    this.viewModel = viewModel;

    if (null != this.viewModel) {
      viewModel.addOnPropertyChangedCallback(this);

      ObservableList<Drawing2D> drawings = viewModel.getDrawings();
      drawings.addOnListChangedCallback(listChangedCallback);

      // Reuses the insert path so existing drawings get views exactly like drawings added later.
      listChangedCallback.onItemRangeInserted(drawings, 0, drawings.size());

      DrawingEditorModel model = viewModel.getModel();

      cropBinding.setAspectRatio(model.getCanvasWidth(), model.getCanvasHeight());

      requestDecorLayout();

      onMutableDrawingChanged();
      onActiveDrawingChanged();
      updateChildPositions();
      updateSafeRect();
    }
  }

  @Override
  public void onClick(View v) {
    // The view model is used without a null check, so this needs a bound model; the position
    // editor is matched by identity rather than by id.
    int id = v.getId();
    if (id == R.id.iv_delete) {
      viewModel.deleteSelected();
    } else if (id == R.id.iv_edit_text) {
      viewModel.beginEdit();
    } else if (positionEditor == v) {
      viewModel.clearSelection();
    } else if (id == R.id.iv_commit) {
      viewModel.commitEdit();
    } else if (id == R.id.iv_cancel) {
      viewModel.revertEdit();
    }
  }

  @Override
  public void onPropertyChanged(Observable sender, int propertyId) {

    // ids of the data binding properties of the view model
    if (BR.activeDrawingPosition == propertyId) {
      updateChildPositions();
    } else if (BR.activeDrawing == propertyId) {
      onActiveDrawingChanged();
    } else if (BR.mutableDrawing == propertyId) {
      onMutableDrawingChanged();
    } else if (BR.safeRect == propertyId) {
      updateSafeRect();
    }
  }

  @Override
  public boolean onTouch(View v, MotionEvent event) {
    final int actionMasked = event.getActionMasked();
    switch (actionMasked) {
    case MotionEvent.ACTION_DOWN:
      downX = event.getX();
      downY = event.getY();
      break;
    case MotionEvent.ACTION_MOVE:
      dragContent(event.getX(), event.getY());
      break;
    }
    // Returning true consumes the down event, which is what keeps move events coming to this view.
    return true;
  }

  public void unbind() {
    // Unsubscribes before clearing. Only the first drawingBindings.size() children are removed,
    // and these are the drawing views, so the decor view stays in place.
    if (null != viewModel) {
      viewModel.getDrawings().removeOnListChangedCallback(listChangedCallback);

      viewModel.removeOnPropertyChangedCallback(this);

      viewModel = null;

      for (DrawingBinding binding : drawingBindings) {
        binding.unbind();
      }
      positionEditor.removeViews(0, drawingBindings.size());
      drawingBindings.clear();
    }
  }

}
