/*
 * Manages text overlays on a video editor: each entry pairs a TextTrack in the EditorModel with a
 * draggable TPSingleTouchView on the host's text editor layer. New text comes in through
 * onTextInputResult, after showInputPanel has asked the Client to collect input. Existing tracks
 * are rebuilt into views by reconstructExistFont whenever the layer's size changes. Track bounds
 * are stored as fractions of the frame; they are turned into pixels when views are built and back
 * into fractions in saveFonts. The seek bar scrubs the timeline and edits the start and end times
 * of the selected overlay, and seekTo shows only the overlays whose time range contains the
 * position.
 */
package com.taobao.taopai.business.edit.font;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.taobao.taopai.business.R;
import com.taobao.taopai.business.edit.EditorHost;
import com.taobao.taopai.business.edit.EditorModel;
import com.taobao.taopai.business.edit.Timeline;
import com.taobao.taopai.business.edit.font.model.FontViewModel;
import com.taobao.taopai.business.edit.view.TPVideoClipAreaView;
import com.taobao.taopai.business.edit.view.TPVideoHorizonScrollView;
import com.taobao.taopai.business.project.ProjectCompat;
import com.taobao.taopai.business.view.TPSingleTouchView;
import com.taobao.taopai.logging.Log;
import com.taobao.taopai.stage.text.TextRasterizer;
import com.taobao.tixel.api.android.TimelineThumbnailer;
import com.taobao.tixel.dom.Node;
import com.taobao.tixel.dom.v1.TextTrack;
import com.taobao.tixel.dom.v1.Track;
import com.taobao.tixel.dom.v1.TrackGroup;

import java.util.ArrayList;

public class TPFontManager implements View.OnLayoutChangeListener {
    /**
     * 初始设置时叠加层时长
     */
    public static final int K_INIT_OVERLAY_DURATION = 3000;
    /**
     * Maximum number of overlays. showInputPanel refuses new input when fontViewModels holds
     * exactly this many.
     */
    public static final int K_MAX_LIMIT = 4;
	/**
	 * Milliseconds of video per seek-bar thumbnail. It is also the least time that must remain
	 * after the playhead before showInputPanel accepts new text.
	 */
	public static final int DURATION_PER_IMG = 1000;

    private static final String TAG = "FontManager";
    private TextView tvEditFont;
    private Button secondaryButton;
    private Button actionButton;
    private Context context;
    private View containerView;
    /**
     * One entry per overlay, in the order they were created or rebuilt. currentFontViewModel
     * points at the entry whose timing the seek bar edits.
     */
    private ArrayList<FontViewModel> fontViewModels = new ArrayList();
    private FontViewModel currentFontViewModel;
    private final TextRasterizer textRasterizer = new TextRasterizer();
    private final Timeline timeline;

    private final Client client;
    private final EditorModel model;
    private TPVideoHorizonScrollView fontSeekBar;

    private final FrameLayout textEditorLayer;
    /**
     * Layer size last used by reconstructExistFont, which skips rebuilding when called again with
     * the same size. setupViews also fills these values in a posted task.
     */
    private int viewWidth, viewHeight;

    public interface Client {
        void onInputText(TPFontManager fontManager, int startPoint);
    }

    public TPFontManager(Context context, View container, Client client, EditorModel model) {
        this.context = context;

        // The context must implement EditorHost, otherwise this cast throws a ClassCastException.
        final EditorHost editorHost = (EditorHost) context;
        this.textEditorLayer = editorHost.getTextEditorLayer();
        // Registered before the first rebuild, so every later layout change of the layer rebuilds
        // the overlays at the new size.
        this.textEditorLayer.addOnLayoutChangeListener(this);

        this.client = client;
        this.model = model;
        this.timeline = model.getTimeline();
        setupViews(context, container);
        // The layer may not be laid out yet. When its size equals viewWidth and viewHeight (0 at
        // first), nothing is rebuilt here and the layout listener does it later.
        reconstructExistFont(textEditorLayer.getWidth(), textEditorLayer.getHeight());
    }

//============================================ Initialize Views ===============================================

    private void setupViews(Context context, View container) {
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.tp_edit_font_edit_layout, (ViewGroup) container);
        fontSeekBar = (TPVideoHorizonScrollView) container.findViewById(R.id.tp_edit_font_seekbar);
		TimelineThumbnailer thumbnailer = model.createTimelineThumbnailer();
		int mAssetDuration = timeline.getDurationMillis();
        fontSeekBar.init(thumbnailer,
				mAssetDuration, DURATION_PER_IMG, new TPVideoClipAreaView.VideoClipAreaChangedListener() {
            @Override
            public void onDragStart() {
                fontSeekBar.disableInterceptTouchEvent();
            }

            @Override
            public void onClipEndChanged(long endTimeStamp) {
                if (currentFontViewModel == null) {
                    return;
                }
                TextTrack textTrack = currentFontViewModel.textTrack;
				// Dragging the clip end sets the selected track's end time, cast to int
				// milliseconds, and then recomputes the track timing against the session track
				// group. Nothing happens when no overlay is selected.
				ProjectCompat.setEndTime((Track)textTrack, (int) endTimeStamp);
                ProjectCompat.updateTrackTiming(textTrack, model.getSessionTrackGroup());
            }

            @Override
            public void onClipStartChanged(long startTimeStamp) {
                if (currentFontViewModel == null) {
                    return;
                }
                TextTrack textTrack = currentFontViewModel.textTrack;
				ProjectCompat.setStartTime((Track)textTrack, (int) startTimeStamp);
                ProjectCompat.updateTrackTiming(textTrack, model.getSessionTrackGroup());
            }

            @Override
            public void onDragEnd() {
                fontSeekBar.enableInterceptTouchEvent();
            }
        });
        fontSeekBar.hideDragOverlay();
        fontSeekBar.setScrollListener(new TPVideoHorizonScrollView.IHorizonScrollListener() {

            @Override
            public void onVideoClipTouched() {
                timeline.pause();
            }

            @Override
            public void onScrollChanged(float weight) {
                // weight is the scroll position as a fraction of the timeline. For example, 0.25
                // of a 12000 ms timeline seeks to 3000 ms.
                int currentTime = (int) (timeline.getDurationMillis() * weight);
                model.getTimeline().seekToMillis(currentTime);
            }
        });

        tvEditFont = (TextView) container.findViewById(R.id.tev_edit_font);
        tvEditFont.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The add-text button passes -1 as the start point handed to the client.
                showInputPanel(-1);
            }
        });

        // Posted so that the layer's size is read after a layout pass. Once these values match, a
        // later reconstructExistFont call with the same size returns early.
        tvEditFont.post(new Runnable() {
            @Override
            public void run() {
                viewWidth = textEditorLayer.getWidth();
                viewHeight = textEditorLayer.getHeight();
            }
        });

    }

    private void hideCurrentFontStyle() {
        for (FontViewModel fontViewModel : fontViewModels) {
            fontViewModel.touchView.setEditable(false);
        }
        fontSeekBar.hideDragOverlay();
    }

    private void preViewFonts(int sessionTime) {
        if (fontViewModels == null ||
                fontViewModels.size() == 0) {
            return;
        }
        for (FontViewModel fontViewModel : fontViewModels) {
            // The start is inclusive and the end exclusive, so an overlay spanning 1000–4000 ms is
            // hidden at exactly 4000 ms. Every overlay also loses its editable state.
            if (ProjectCompat.getStartTime(fontViewModel.textTrack) <= sessionTime
                    && sessionTime < ProjectCompat.getEndTime(fontViewModel.textTrack)) {
                fontViewModel.touchView.setVisibility(View.VISIBLE);
            } else {
                fontViewModel.touchView.setVisibility(View.GONE);
            }
            if (fontViewModel.touchView.isEditable()) {
                fontViewModel.touchView.setEditable(false);
            }
        }
    }

    private void setFontEditable(@NonNull FontViewModel fontViewModel, boolean isEditable) {
        fontViewModel.touchView.setEditable(isEditable);
        if (isEditable) {
            // Making an overlay editable shows the seek bar's range over its start and end times
            // so those ends can be dragged.
            fontSeekBar.showDragOverlayRange(ProjectCompat.getStartTime(fontViewModel.textTrack),
					ProjectCompat.getEndTime(fontViewModel.textTrack));
        } else {
            fontSeekBar.hideDragOverlay();
        }
    }

    private void showInputPanel(int pos) {
        int progress = timeline.getPositionMillis();
        int duration = timeline.getDurationMillis();
        int durationLeft = duration - progress;
        // For example, a 10000 ms timeline at 9500 ms has 500 ms left, which is below
        // DURATION_PER_IMG, so a toast is shown and no input starts.
        if (durationLeft < DURATION_PER_IMG) {
            Toast.makeText(context,
                    context.
                            getResources().
                            getString(R.string.tp_edit_font_not_enough_time_left),
                    Toast.LENGTH_SHORT).
                    show();
            return;
        }
        timeline.pause();

        // Playback is paused before this check, so an attempt refused at the limit still leaves
        // the timeline paused.
        if (fontViewModels.size() == K_MAX_LIMIT) {
            Toast.makeText(
                    context,
                    context.
                            getResources().
                            getString(R.string.tp_edit_font_max_tips),
                    Toast.LENGTH_SHORT).
                    show();
            return;
        }

        hideCurrentFontStyle();
        // The Throwable is passed only so that the log records the call stack.
        Log.d(TAG, "showInputPanel", new Throwable());
        client.onInputText(this, pos);
    }

    public void seekTo(long sessionTime) {
        // Milliseconds are turned into a fraction of the duration for the seek bar; for example,
        // 3000 of 12000 ms slides it to 0.25. Overlay visibility is then refreshed and the range
        // display hidden.
        fontSeekBar.slideViewTo(1.0f * sessionTime / timeline.getDurationMillis());
        preViewFonts((int) sessionTime);
        fontSeekBar.hideDragOverlay();
    }

    /**
     * Replaces every child of the layer with the given overlays' views. A null or empty list
     * leaves the layer unchanged.
     */
    public void fontAttachViews(ArrayList<FontViewModel> fontViews) {
        if (fontViews != null && fontViews.size() != 0) {
            this.textEditorLayer.removeAllViews();
            for (FontViewModel fontViewModel : fontViews) {
                this.textEditorLayer.addView(fontViewModel.touchView);
            }
        }
    }

    public void fontViewCreated(FontViewModel fontViewModel) {
        this.textEditorLayer.addView(fontViewModel.touchView);
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop,
                               int oldRight, int oldBottom) {
        reconstructExistFont(right - left, bottom - top);
    }

    public void onTextInputResult(String text, float size, int color, int typeface) {
        // The track returned by model.getTextTrack is styled, given a view and a position, and
        // then written back with setTextTrack.
        TextTrack textTrack = model.getTextTrack();
        textTrack.setFontSize(size);
        textTrack.setTextColor(color);
        textTrack.setText(text);
        textTrack.setTypeface(typeface);

        currentFontViewModel = new FontViewModel();
        currentFontViewModel.textTrack = textTrack;

        TPSingleTouchView touchView = new TPSingleTouchView(context);
        Bitmap bitmap = textRasterizer.renderText(text, size, color, typeface);
        touchView.setImageBitmap(bitmap);
        touchView.setOnDeleteListener(new FontViewDeleteListenerImpl(touchView));
        touchView.setOnClickListener(new FontViewClickListenerImpl(touchView));

        int width = model.getWidth();
        int height = model.getHeight();

        int viewWidth = textEditorLayer.getWidth();

        // The bitmap's size as a fraction of the project frame. For example, a 360-px-wide bitmap
        // on a 720-px frame gives 0.5, so left becomes 0.25 and right 0.75, which centres the
        // text.
        float textScaleHorizon = (float) bitmap.getWidth() / width;
        float textScaleVertical = (float) bitmap.getHeight() / height;

        ProjectCompat.setLeftValue(textTrack, (1 - textScaleHorizon) / 2);
        ProjectCompat.setRightValue(textTrack, (1 + textScaleHorizon) / 2);
        ProjectCompat.setTopValue(textTrack, (1 - textScaleVertical) / 2);
        ProjectCompat.setBottomValue(textTrack, (1 + textScaleVertical) / 2);
        // Scales the bitmap so it spans the same fraction of the layer. On a 540-px layer with
        // fraction 0.5, the 360-px bitmap is drawn 270 px wide, a scale of 0.75.
        float scale = (viewWidth * textScaleHorizon) / bitmap.getWidth();
        // The centre comes from the editor layer dimensions: a 360x640 layer gives (180,
        // 320).
        touchView.setCenterPoint(new PointF(viewWidth / 2f, textEditorLayer.getHeight() / 2f));
        touchView.setImageScale(scale);
        currentFontViewModel.touchView = touchView;

        fontViewModels.add(currentFontViewModel);
        model.setTextTrack(textTrack);
        fontViewCreated(currentFontViewModel);
        // The new overlay's range on the seek bar starts at K_INIT_OVERLAY_DURATION milliseconds.
        fontSeekBar.showInitDragOverlay(K_INIT_OVERLAY_DURATION);
    }

    /**
     * Rebuilds the views from the track group's children, casting each child to TextTrack. It
     * skips when there is no group, the group has no children, or the size equals the last one
     * used.
     */
    public void reconstructExistFont(int layoutChangeWidth, int layoutChangeHeight) {
        TrackGroup trackGroup = model.getTrackGroup();
        if (trackGroup == null || !trackGroup.hasChildNodes() ||
                (this.viewWidth == layoutChangeWidth && this.viewHeight == layoutChangeHeight)) {
            return;
        }
        this.viewWidth = layoutChangeWidth;
        this.viewHeight = layoutChangeHeight;
        fontViewModels.clear();
        for (Node node : trackGroup.getChildNodes()) {
            TextTrack textTrack = (TextTrack) node;
            TPSingleTouchView touchFontView = new TPSingleTouchView(context);

            Bitmap bitmap = textRasterizer.renderText(
                    textTrack.getText(),
                    textTrack.getFontSize(),
                    textTrack.getTextColor(),
                    textTrack.getTypeface());
            touchFontView.setImageBitmap(bitmap);
            // Width fraction divided by bitmap width, times the layer width. For example, fraction
            // 0.5, a 360-px bitmap and a 720-px layer give a scale of 1.0. viewWidth has already
            // been set to layoutChangeWidth above.
            float scale = ((textTrack.getRightValue() - textTrack.getLeftValue()) / bitmap.getWidth()) * viewWidth;
            touchFontView.setImageScale(scale);
            // The centre is the midpoint of the fractional bounds, scaled to pixels. For example,
            // left 0.25 and right 0.75 on a 720-px layer give x = 360.
            touchFontView.setCenterPoint(new PointF(
                    ((textTrack.getLeftValue() + textTrack.getRightValue()) * layoutChangeWidth / 2),
                    ((textTrack.getTopValue() + textTrack.getBottomValue()) * layoutChangeHeight / 2)));


            FontViewModel fontViewModel = new FontViewModel();
            fontViewModel.textTrack = textTrack;
            fontViewModel.touchView = touchFontView;
            fontViewModels.add(fontViewModel);

            touchFontView.setOnDeleteListener(new FontViewDeleteListenerImpl(touchFontView));
            touchFontView.setOnClickListener(new FontViewClickListenerImpl(touchFontView));

            touchFontView.setEditable(false);
        }
        // The overlay of the last child becomes current. The editable flag set here is cleared
        // again by preViewFonts below, which makes every overlay non-editable.
        currentFontViewModel = fontViewModels.get(trackGroup.getChildNodes().getLength() - 1);
        currentFontViewModel.touchView.setEditable(true);
        fontAttachViews(fontViewModels);
        preViewFonts(timeline.getPositionMillis());
    }

    public void saveFonts() {
        saveFonts(textEditorLayer.getWidth(), textEditorLayer.getHeight());
    }

    /**
     * Turns each view's pixel bounds back into fractions of the given size, moving each edge in by
     * half the control size. For example, left 100 with a 40-px control on a 720-px width gives
     * 120/720, about 0.17.
     */
    public void saveFonts(int containerViewWidth, int containerViewHeight) {
        // The project is flushed before any track is rewritten.
        model.flushProject();
        for (FontViewModel fontViewModel : fontViewModels) {
            TPSingleTouchView touchFontView = fontViewModel.touchView;
            int viewLeft = touchFontView.getLeft() + touchFontView.getControlWidth() / 2;
            int viewTop = touchFontView.getTop() + touchFontView.getControlHeight() / 2;
            int viewRight = touchFontView.getRight() - touchFontView.getControlWidth() / 2;
            int viewBottom = touchFontView.getBottom() - touchFontView.getControlHeight() / 2;
            ProjectCompat.setLeftValue(fontViewModel.textTrack, 1.0f * viewLeft / containerViewWidth);
            ProjectCompat.setTopValue(fontViewModel.textTrack, 1.0f * viewTop / containerViewHeight);
            ProjectCompat.setRightValue(fontViewModel.textTrack, 1.0f * viewRight / containerViewWidth);
            ProjectCompat.setBottomValue(fontViewModel.textTrack, 1.0f * viewBottom / containerViewHeight);
            model.setTextTrack(fontViewModel.textTrack);
        }
    }

    /**
     * Recomputes each overlay track's effect point against the session track group.
     */
    public void updateEffectPoint() {
        TrackGroup sessionTrackGroup = model.getSessionTrackGroup();
        for (FontViewModel fontViewModel : fontViewModels) {
            ProjectCompat.updateEffectPoint(fontViewModel.textTrack,  sessionTrackGroup);
        }
    }

//============================================ Compound Classes ===============================================

    private class FontViewDeleteListenerImpl implements TPSingleTouchView.OnDeleteListener {
        TPSingleTouchView touchView;

        public FontViewDeleteListenerImpl(TPSingleTouchView touchView) {
            this.touchView = touchView;
        }

        @Override
        public void onDelete() {
            // Hides the range display and removes the view from its parent. It then drops the
            // first entry holding this view and passes that entry's track to setCaptionTrack.
            fontSeekBar.hideDragOverlay();
            ((ViewGroup) touchView.getParent()).removeView(touchView);
            for (int i = 0; i < fontViewModels.size(); i++) {
                FontViewModel viewModel = fontViewModels.get(i);
                if (viewModel.touchView != touchView) {
                    continue;
                }
                fontViewModels.remove(viewModel);
                model.setCaptionTrack(viewModel.textTrack);
                break;
            }

        }
    }

    private class FontViewClickListenerImpl implements View.OnClickListener {
        TPSingleTouchView touchView;

        public FontViewClickListenerImpl(TPSingleTouchView touchView) {
            this.touchView = touchView;
        }

        @Override
        public void onClick(View v) {
            // Pauses playback, makes every other overlay non-editable, and makes the clicked one
            // current and editable with its time range shown on the seek bar.
            timeline.pause();
            for (FontViewModel fontViewModel : fontViewModels) {
                if (fontViewModel.touchView != touchView) {
                    fontViewModel.touchView.setEditable(false);
                    continue;
                }
                currentFontViewModel = fontViewModel;
                setFontEditable(fontViewModel, true);
            }
        }
    }
}
