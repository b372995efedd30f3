/*
 * Paints effect tracks as colored bands over the timeline RecyclerView. Each update call turns a
 * TrackGroup of EffectTrack nodes into a horizontal LinearGradient in unit space, using colors
 * stored by setEffectAlpha. setEffectAlpha must therefore run first, or every stop resolves to
 * transparent. onDrawOver scales the gradient to the timeline's pixel width and offset taken from
 * TimelineAdapter. It draws the left band up to the view center, then the right band from the
 * center, or from the timeline start when there is no left band, up to the timeline end.
 */
package com.taobao.taopai.business.edit.effect;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.support.annotation.Nullable;
import android.support.v4.graphics.ColorUtils;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;

import com.taobao.taopai.business.drawable.GradientUtil;
import com.taobao.tixel.dom.Node;
import com.taobao.tixel.dom.v1.EffectTrack;
import com.taobao.tixel.dom.v1.TrackGroup;

import java.util.ArrayList;

public class EffectTrackVisualizer extends RecyclerView.ItemDecoration {

    /**
     * Maps an effect identifier to its color with the alpha already applied. Unknown effects
     * resolve to transparent.
     */
    private final SparseIntArray effectColors = new SparseIntArray();
    /**
     * Reused on every draw to map gradient position 0..1 onto timeline pixels.
     */
    private final Matrix matrix;
    private final Paint paint = new Paint();
    private final TimelineAdapter timelineAdapter;

    private LinearGradient leftGradient;
    private LinearGradient rightGradient;

    public EffectTrackVisualizer(TimelineAdapter timelineAdapter) {
        this.matrix = new Matrix();
        this.timelineAdapter = timelineAdapter;
        this.paint.setStyle(Paint.Style.FILL);
    }

    @Nullable
    private LinearGradient buildGradient(@Nullable TrackGroup trackGroup, float duration) {
        if (null == trackGroup) {
            return null;
        }

        // Out-point of the previous track. A later track whose in-point lies beyond it leaves a
        // gap that gets a transparent stop.
        float cursor = 0;
        ArrayList<EffectTrack> stops = new ArrayList<>();
        // Every child node is cast to EffectTrack. Gaps are found only against the previous
        // out-point, so the order of the children decides where transparent stops go.
        for (Node node : trackGroup.getChildNodes()) {
            EffectTrack effectTrack = (EffectTrack)node;
            if (effectTrack.getInPoint() > cursor) {
                stops.add(null);
            }
            stops.add(effectTrack);
            cursor = effectTrack.getOutPoint();
        }

        int[] colors = new int[stops.size()];
        float[] positions = new float[stops.size()];
        for (int i = 0, n = stops.size(); i < n; ++i) {
            EffectTrack effectTrack = stops.get(i);
            // A null marks a gap and places a transparent stop at the next track's in-point; that
            // track exists because a null is only added right before a track. Example: duration 10
            // with tracks 2-4 and 4-7 gives transparent at 0.2, color A at 0.4 and color B at 0.7.
            if (null == effectTrack) {
                positions[i] = stops.get(i + 1).getInPoint() / duration;
                colors[i] = Color.TRANSPARENT;
            }
            else {
                // Track stops sit at the track's out-point, so the color blends from the previous
                // stop toward this one.
                positions[i] = effectTrack.getOutPoint() / duration;
                colors[i] = this.effectColors.get(effectTrack.getEffect(), Color.TRANSPARENT);
            }
        }

        return GradientUtil.createGradient(colors, positions, 0,
            0, 0,
            1, 0, Shader.TileMode.REPEAT);
    }

    /**
     * Rebuilds the right band and redraws the list if the adapter is attached. A null group clears
     * the band.
     */
    public void updateRightTrack(@Nullable TrackGroup trackGroup, float duration) {
        this.rightGradient = buildGradient(trackGroup, duration);
        RecyclerView recyclerView = this.timelineAdapter.getRecyclerView();
        if (null != recyclerView) {
            recyclerView.invalidate();
        }
    }

    /**
     * Replaces all stored colors. Each effect keeps its own RGB and takes the given alpha.
     */
    public void setEffectAlpha(EffectRes[] effects, int alpha) {
        this.effectColors.clear();
        for (EffectRes effect : effects) {
            int color = ColorUtils.setAlphaComponent(effect.color, alpha);
            this.effectColors.put(effect.effect, color);
        }
    }

    public void updateLeftTrack(@Nullable TrackGroup trackGroup, float duration) {
        this.leftGradient = buildGradient(trackGroup, duration);
        RecyclerView recyclerView = this.timelineAdapter.getRecyclerView();
        if (null != recyclerView) {
            recyclerView.invalidate();
        }
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int touchTop = parent.getBottom();
        int touchBottom = parent.getHeight();

        if (null == this.timelineAdapter) {
            return;
        }

        int left = this.timelineAdapter.getLeft();
        int width = this.timelineAdapter.getWidth();
        int center = parent.getWidth() / 2;

        // Scaling x by the timeline width and shifting by its left edge maps gradient position p
        // to pixel left + p * width. For example, left -300 and width 1200 puts p 0.5 at x 300.
        this.matrix.setScale(width, touchBottom);
        this.matrix.postTranslate(left, 0);

        // Without a left band, the right band starts at the timeline origin instead of the center.
        int rightStart = left;
        if (null != this.leftGradient) {
            this.leftGradient.setLocalMatrix(this.matrix);
            this.paint.setShader(leftGradient);
            // The left band ends at the horizontal center of the list.
            c.drawRect(left, 0, center, touchTop, this.paint);
            rightStart = center;
        }

        if (null != this.rightGradient) {
            this.rightGradient.setLocalMatrix(this.matrix);
            this.paint.setShader(this.rightGradient);
            c.drawRect(rightStart, 0, left + width, touchTop, this.paint);
        }
    }
}
