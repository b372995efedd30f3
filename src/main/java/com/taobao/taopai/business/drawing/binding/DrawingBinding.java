/*
 * Shows one drawing: a document drawable paints the whole drawing as the layout's background, and
 * a TextView is inflated on top of it for each text child. bind replaces any earlier view model
 * and calls refresh, which rebuilds the child views, while unbind clears the views, the tag and
 * the drawable's root. An editable binding writes typed text back into the drawing. A read-only
 * one forwards clicks on the layout to the view model's select.
 */
package com.taobao.taopai.business.drawing.binding;

import android.graphics.Color;
import android.support.constraint.ConstraintLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taobao.taopai.android.widget.DelegateLayout;
import com.taobao.taopai.business.R;
import com.taobao.taopai.business.drawing.DrawingViewModel;
import com.taobao.taopai.business.session.Sessions;
import com.taobao.taopai.tixel.DrawingElementSupport;
import com.taobao.tixel.api.android.drawable.DocumentDrawable;
import com.taobao.tixel.dom.Node;
import com.taobao.tixel.dom.PropertyId;
import com.taobao.tixel.dom.graphics.Drawing2D;
import com.taobao.tixel.dom.shape.Text2D;

public class DrawingBinding implements View.OnClickListener {

  /**
   * Copies the whole edited text into its Text2D after every change, so the drawing follows the
   * field as the user types.
   */
  private static class TextBinding implements TextWatcher {

    private Text2D drawing;

    public TextBinding(Text2D drawing) {
      this.drawing = drawing;
    }

    @Override
    public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {
      // ignored
    }

    @Override
    public void onTextChanged(CharSequence sequence, int start, int before, int count) {
      // ignored
    }

    @Override
    public void afterTextChanged(Editable editable) {
      // property 5 holds the text content
      drawing.setObjectProperty(PropertyId.textContent, editable.toString());
    }

  }

  private final DocumentDrawable drawable = Sessions.createDocumentDrawable();

  private final boolean editable;

  private final DelegateLayout layout;

  private DrawingViewModel viewModel;

  public DrawingBinding(DelegateLayout layout, boolean editable) {
    this.layout = layout;
    drawable.setHighQuality(false);
    layout.setBackground(drawable);
    this.editable = editable;
    // Only read-only instances take clicks on the layout; editable ones leave touches to their
    // text fields.
    if (!editable) {
      layout.setOnClickListener(this);
    }
  }

  private void addDrawingView(DelegateLayout layout, Drawing2D drawing) {
    LayoutInflater inflater = LayoutInflater.from(layout.getContext());
    if (drawing instanceof Text2D) {
      Text2D textDrawing = (Text2D) drawing;
      final int resource;
      if (editable) {
        resource = R.layout.taopai_drawing_editable_text;
      } else {
        resource = R.layout.taopai_drawing_text;
      }
      // Inflated with attachToRoot false so the layout's params apply, then added explicitly at
      // the end of this branch.
      TextView textView = (TextView) inflater.inflate(resource, layout, false);
      textView.setText(textDrawing.getTextContent());
      textView.setTextSize(textDrawing.getFontSize());

      // Applies the font size in raw pixels; this replaces the size set by the call above.
      textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textDrawing.getFontSize());

      // The tag ties the view to its Text2D, and the editor's layout managers read it to size and
      // place the view.
      textView.setTag(textDrawing);

      // White is the default passed to resolveColor for the fill paint.
      textView.setTextColor(DrawingElementSupport.resolveColor(textDrawing.getFillPaint(), Color.WHITE));

      if (editable) {
        textView.addTextChangedListener(new TextBinding(textDrawing));
      }
      layout.addView(textView);
    }
  }

  /**
   * Needs a bound view model, because getDrawing is called on it without a check; bind calls this
   * only after a non-null model is set.
   */
  void refresh() {

    // Earlier children are cleared first so repeated refreshes don't stack duplicate text views.
    layout.removeAllViews();

    ViewGroup.LayoutParams layoutParams = layout.getLayoutParams();

    if (layoutParams instanceof ConstraintLayout.LayoutParams && null != viewModel.getDrawing()) {
      ConstraintLayout.LayoutParams constraintLayoutParams = (ConstraintLayout.LayoutParams)layoutParams;

      Drawing2D root = viewModel.getDrawing();
      // The ratio is written as one decimal number, width over height: a 720x1280 drawing gives
      // "0.5625".
      constraintLayoutParams.dimensionRatio = "" + root.getWidth()/root.getHeight();
      layout.setLayoutParams(constraintLayoutParams);
    }

    Drawing2D root = viewModel.getDrawing();
    layout.setTag(root);

    drawable.setRootNode(root);

    if (null != root) {
      // Each child is cast to Drawing2D; children that are not Text2D get no view and show only
      // through the drawable.
      for (Node node : root.getChildNodes()) {
        addDrawingView(this.layout, (Drawing2D) node);
      }
      if (editable) {
        layout.requestFocus();
      }
    }
  }

  public void bind(DrawingViewModel viewModel) {
    // Unbinding first drops the old model's views and root before the new one is shown; passing
    // null leaves the binding empty.
    unbind();

    this.viewModel = viewModel;

    if (null != this.viewModel) {
      refresh();
    }
  }

  @Override
  public void onClick(View v) {
    if (null != viewModel) {
      viewModel.select();
    }
  }

  public void unbind() {
    if (null != viewModel) {

      viewModel = null;

      layout.removeAllViews();
      layout.setTag(null);
      drawable.setRootNode(null);
    }
  }

}
