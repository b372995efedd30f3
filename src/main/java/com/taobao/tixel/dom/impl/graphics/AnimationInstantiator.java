/*
 * Walks a scene of tracks and drawings and turns each drawing's Animation entries into Android
 * ObjectAnimators aimed at that drawing. collectAnimators clears the collected list, then
 * visitTrack recurses through nested tracks while startTime and endTime hold the current track's
 * window. Each drawing visit, reaching group children and masks too, builds animators that use
 * that window as start delay and duration. startTime and endTime are shared state, saved and
 * restored around each track, so calls on one instance must not overlap.
 */
package com.taobao.tixel.dom.impl.graphics;

import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.view.animation.LinearInterpolator;

import com.taobao.tixel.content.drawing.Animation;
import com.taobao.tixel.dom.Node;
import com.taobao.tixel.dom.Reference;
import com.taobao.tixel.dom.impl.shape.DefaultCircle2D;
import com.taobao.tixel.dom.impl.shape.DefaultLine2D;
import com.taobao.tixel.dom.impl.shape.DefaultPathShape2D;
import com.taobao.tixel.dom.impl.shape.DefaultRectangle2D;
import com.taobao.tixel.dom.impl.shape.DefaultText2D;
import com.taobao.tixel.dom.nle.Track;

import java.util.ArrayList;

public class AnimationInstantiator implements DrawingVisitor {

    /**
     * Filled during a collectAnimators call and copied out at its end; it is cleared at the start
     * of the next call.
     */
    private final ArrayList<ValueAnimator> animators = new ArrayList<>();
    /**
     * Current track window in seconds, measured from the scene start.
     */
    private float startTime;
    private float endTime;

    @Override
    public void visitCircle2D(DefaultCircle2D circle) {
        DrawingVisitor.visitGenericCircle2D(this, circle);
    }

    @Override
    public void visitDrawing2D(AbstractDrawing2D drawing) {
        DrawingVisitor.dispatchDrawing2D(this, drawing);
    }

    @Override
    public void visitDrawingGroup2D(DefaultDrawingGroup2D group) {
        // Children are visited before the group's own animations and mask, so their animators come
        // first in the list.
        DrawingVisitor.visitGroupChildren(this, group);
        visitGenericDrawing2D(group);
    }

    @Override
    public void visitGenericDrawing2D(AbstractDrawing2D drawing) {
        Animation[] animations = drawing.getAnimation();
        if (null != animations) {
            for (Animation animation : animations) {
                // With the drawing set as target, ObjectAnimator drives the property named by
                // animation.key through the drawing's setter, e.g. the key alpha calls setAlpha.
                ValueAnimator animator = AnimationInstantiator.this.createAnimator(animation);
                animator.setTarget(drawing);

                this.animators.add(animator);
            }
        }

        // The mask is visited as a drawing too, so its animations join the same list with the
        // current track window.
        Reference<? extends AbstractDrawing2D> mask = drawing.getMask();
        if (null != mask) {
            AbstractDrawing2D maskDrawing = mask.get();
            if (null != maskDrawing) {
                visitDrawing2D(maskDrawing);
            }
        }
    }

    @Override
    public void visitLine2D(DefaultLine2D line) {
        DrawingVisitor.visitGenericLine2D(this, line);
    }

    @Override
    public void visitPathShape2D(DefaultPathShape2D pathShape) {
        DrawingVisitor.visitGenericPathShape2D(this, pathShape);
    }

    @Override
    public void visitRectangle2D(DefaultRectangle2D rectangle) {
        DrawingVisitor.visitGenericRectangle2D(this, rectangle);
    }

    @Override
    public void visitText2D(DefaultText2D text) {
        DrawingVisitor.visitGenericText2D(this, text);
    }

    private static PropertyValuesHolder createPropertyValuesHolder(Animation animation) {
        float[] time = animation.time;
        float[] value = animation.value;

        // time holds keyframe fractions and value holds one value per fraction, and time must not
        // be empty. If the last fraction is not 1 the last value is held to the end, e.g. time {0,
        // 0.5} with value {10, 20} gives keyframes (0,10), (0.5,20), (1,20).
        boolean needEndKeyFrame = time[time.length - 1] != 1;
        Keyframe[] keyframes = new Keyframe[time.length + (needEndKeyFrame ? 1 : 0)];

        for (int i = 0; i < time.length; i++) {
            keyframes[i] = Keyframe.ofFloat(time[i], value[i]);
        }
        if (needEndKeyFrame) {
            keyframes[time.length] = Keyframe.ofFloat(1, value[time.length - 1]);
        }

        return PropertyValuesHolder.ofKeyframe(animation.key, keyframes);
    }

    private void visitTrack(Track track) {
        float saved = this.startTime;
        float savedEnd = this.endTime;

        // Start times add up through nesting while the end is the parent's start plus this track's
        // out point, e.g. an outer start of 2 with a nested start of 1 and out point 4 gives a
        // window from 3 to 6 seconds.
        this.startTime += track.getStartTime();
        this.endTime = saved + track.getOutPoint();

        for (Node node : track.getChildNodes()) {
            if (node instanceof AbstractDrawing2D) {
                visitDrawing2D((AbstractDrawing2D)node);
            } else if (node instanceof Track) {
                visitTrack((Track)node);
            }

        }

        // Restoring the saved window lets sibling tracks see their parent's values, not this
        // track's.
        this.startTime = saved;
        this.endTime = savedEnd;
    }

    public ValueAnimator createAnimator(Animation animation) {
        PropertyValuesHolder propertyValuesHolder = createPropertyValuesHolder(animation);
        ObjectAnimator objectAnimator = new ObjectAnimator();

        // Seconds become milliseconds, truncated to long; the window from 3 to 6 gives a 3000 ms
        // delay and a 3000 ms duration.
        float startTime = this.startTime * 1000;
        float stopTime = this.endTime * 1000;
        objectAnimator.setStartDelay((long) startTime);
        objectAnimator.setDuration((long) (stopTime - startTime));
        // Linear interpolation leaves the timing to the keyframe fractions.
        objectAnimator.setInterpolator(new LinearInterpolator());

        objectAnimator.setValues(propertyValuesHolder);
        return objectAnimator;
    }

    public ValueAnimator[] collectAnimators(Node scene) {
        this.animators.clear();
        this.startTime = 0;
        // A scene that is neither a track nor a drawing adds nothing and yields an empty array.
        if (scene instanceof Track) {
            visitTrack((Track)scene);
        } else if (scene instanceof AbstractDrawing2D) {
            visitDrawing2D((AbstractDrawing2D)scene);
        }

        return this.animators.toArray(new ValueAnimator[0]);
    }
}
