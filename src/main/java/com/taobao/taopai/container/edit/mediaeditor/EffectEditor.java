/*
 * Reads and writes effects on a Project: timed special effects as EffectTrack nodes, a filter,
 * beauty settings and shape settings. getEffects wraps the current state of one type in Effect
 * objects. applyEffect, resetEffects and removeSpEffects write changes through ProjectCompat,
 * notify the CompositorContext, and fire a BR property change for bound views. A special effect
 * applied as virtual becomes the project's overlay group, while a real one replaces the project's
 * effect track group and clears the overlay. The trackGroup field is shared, and both kinds of
 * apply as well as listing special effects overwrite it.
 */
package com.taobao.taopai.container.edit.mediaeditor;

import android.databinding.BaseObservable;
import android.databinding.Bindable;
import android.support.annotation.Nullable;

import com.taobao.taopai.beautysdk.BeautyData;
import com.taobao.taopai.beautysdk.ShapeData;
import com.taobao.taopai.business.beautysticker.json.FilterRes1;
import com.taobao.taopai.business.edit.BR;
import com.taobao.taopai.business.edit.EffectTrackEditor;
import com.taobao.taopai.business.image.edit.ImageEditCompat;
import com.taobao.taopai.business.project.Project;
import com.taobao.taopai.business.project.ProjectCompat;
import com.taobao.taopai.container.edit.comprovider.CompositorContext;
import com.taobao.taopai.container.edit.comprovider.ProviderCondition;
import com.taobao.tixel.dom.Node;
import com.taobao.tixel.dom.v1.EffectTrack;
import com.taobao.tixel.dom.v1.TixelDocument;
import com.taobao.tixel.dom.v1.TrackGroup;

import java.util.ArrayList;
import java.util.List;

public class EffectEditor extends BaseObservable implements IMediaEditor {
    private Project project;
    private CompositorContext compositorContext;
    /**
     * Holds the last virtual overlay group, or null after a real apply, or the effect track group
     * after getEffects(TYPE_SPEFFECT). getVirtualTrackGroup returns whichever was written last.
     */
    private TrackGroup trackGroup;
    /**
     * Non-null only when the context condition was IMAGE at construction.
     */
    private ImageEditCompat imageEditCompat;

    public EffectEditor(Project project, CompositorContext compositorContext) {
        this.project = project;
        this.compositorContext = compositorContext;
        if (this.compositorContext.getCondition() == ProviderCondition.Condition.IMAGE) {
            imageEditCompat = (ImageEditCompat) this.compositorContext.getComposotor();
        }
    }

    /**
     * 应用一个SpEffect
     */
    private void applyEffectTrack(Effect effect) {
        TixelDocument document = project.getDocument();

        TrackGroup effectRoot = ProjectCompat.getEffectTrackGroup(project);
        // effect.data must be an EffectTrack. Its effect, in point and out point are passed to
        // insertEffect together with the current effect root.
        EffectTrack effectTrack = (EffectTrack) effect.data;
        // Virtual: the group returned by insertEffect becomes the overlay, is kept in trackGroup,
        // and play is called with false. The effect track group is not set here.
        if (effect.virtual) {
            trackGroup = EffectTrackEditor.insertEffect(document, effectRoot, effectTrack.getEffect(),
                    effectTrack.getInPoint(), effectTrack.getOutPoint());
            ProjectCompat.setEffectOverlayGroup(project, trackGroup);
            compositorContext.effectTrackChange();
            compositorContext.play(false);

        } else {
            // Real: the returned group is set as the effect track group, the overlay and
            // trackGroup are cleared, and play is called with true.
            trackGroup = null;
            effectRoot = EffectTrackEditor.insertEffect(document, effectRoot, effectTrack.getEffect(),
                    effectTrack.getInPoint(), effectTrack.getOutPoint());
            ProjectCompat.setEffectTrackGroup(project, effectRoot);
            ProjectCompat.setEffectOverlayGroup(project, (TrackGroup) null);
            compositorContext.effectTrackChange();
            compositorContext.play(true);
        }
        notifyPropertyChanged(BR.spEffectTrackChange);

    }

    /**
     * 获得一个种类的所有特效
     */
    public List<Effect> getEffects(String newType) {
        List<Effect> list = new ArrayList<Effect>();
        switch (newType) {
            case Effect.TYPE_SPEFFECT: {

                // Overwrites the shared trackGroup field, so getVirtualTrackGroup then returns
                // this group instead of an overlay.
                trackGroup = ProjectCompat.getEffectTrackGroup(project);

                if (trackGroup != null) {
                    for (Node element : trackGroup.getChildNodes()) {
                        // Every child is cast to EffectTrack, so the group must hold only effect
                        // tracks.
                        EffectTrack effectTrack = (EffectTrack) element;
                        Effect effect = new Effect();
                        effect.type = Effect.TYPE_SPEFFECT;
                        effect.data = effectTrack;
                        list.add(effect);
                    }
                }
                break;
            }

            case Effect.TYPE_FILTER: {
                FilterRes1 filter = null;
                // The filter source depends on the condition. IMAGE reads the image project and
                // needs imageEditCompat set. RECORD and VIDEO read the constructor's project. Any
                // other condition finds no filter and leaves the list empty.
                if (compositorContext.getCondition() == ProviderCondition.Condition.IMAGE) {
                    filter = ProjectCompat.getFilterRes(imageEditCompat.getProject());
                } else if (compositorContext.getCondition() == ProviderCondition.Condition.RECORD) {
                    filter = ProjectCompat.getFilterRes(project);
                } else if (compositorContext.getCondition() == ProviderCondition.Condition.VIDEO) {
                    filter = ProjectCompat.getFilterRes(project);
                }
                if (filter == null) {
                    break;
                }
                Effect effect = new Effect();
                effect.type = Effect.TYPE_FILTER;
                effect.data = filter;
                list.add(effect);
                break;
            }
            case Effect.TYPE_BEAUTY: {
                BeautyData beautyData = ProjectCompat.getBeautyData(project);
                if (beautyData == null) {
                    break;
                }
                // isEnabled is written onto the BeautyData object that ProjectCompat returned, so
                // the returned effect carries the current on/off state.
                beautyData.isEnabled = ProjectCompat.isBeautyEnabled(project);
                Effect effect = new Effect();
                effect.type = Effect.TYPE_BEAUTY;
                effect.data = beautyData;
                list.add(effect);
                break;
            }
            case Effect.TYPE_BEAUTYSHAPE: {
                ShapeData shapeData = ProjectCompat.getShapeData(project);
                if (shapeData == null) {
                    break;
                }
                // The shape case follows the beauty case: isEnabled is copied onto the returned
                // ShapeData.
                shapeData.isEnabled = ProjectCompat.isShapeEnabled(project);
                Effect effect = new Effect();
                effect.type = Effect.TYPE_BEAUTYSHAPE;
                effect.data = shapeData;
                list.add(effect);
                break;
            }

        }

        return list;
    }

    /**
     * The node is created from the project's document and left unattached. Filled in and set as
     * the data of a TYPE_SPEFFECT Effect, it is inserted by applyEffect.
     */
    public EffectTrack createEffectTrack() {
        return project.getDocument().createNode(EffectTrack.class);
    }


    public void applyEffect(Effect effect) {
        switch (effect.type) {
            case Effect.TYPE_SPEFFECT:
                applyEffectTrack(effect);
                break;
            case Effect.TYPE_FILTER:
                // Null data, or data that is not a FilterRes1, ends this case with no write and no
                // notification.
                if (effect.data == null || !(effect.data instanceof FilterRes1)) {
                    break;
                }
                if (compositorContext.getCondition() == ProviderCondition.Condition.RECORD) {
                    ProjectCompat.setFilter(project, (FilterRes1) effect.data);
                } else if (compositorContext.getCondition() == ProviderCondition.Condition.VIDEO) {
                    ProjectCompat.setFilter(project, (FilterRes1) effect.data);
                } else if (compositorContext.getCondition() == ProviderCondition.Condition.IMAGE && imageEditCompat != null && imageEditCompat.getProject() != null) {
                    ProjectCompat.setFilter(imageEditCompat.getProject(), (FilterRes1) effect.data);
                }
                // show gates only the compositor refresh; bound views are notified either way.
                if (effect.show) {
                    compositorContext.filterTrackChange();
                }
                notifyPropertyChanged(BR.filterTrackChange);
                break;
            case Effect.TYPE_BEAUTY:
                // With show false nothing is written, yet the compositor and bindings are still
                // told the beauty track changed. With show true and data of another type, beauty
                // is only switched on.
                if (effect.show) {
                    ProjectCompat.setBeautyEnabled(project, true);
                    if (effect.data != null && effect.data instanceof BeautyData) {
                        ProjectCompat.setBeautyData(project, (BeautyData) effect.data);
                    }
                }
                compositorContext.beautyTrackChange();
                notifyPropertyChanged(BR.beautyTrackChange);
                break;
            case Effect.TYPE_BEAUTYSHAPE:
                // Same flow as beauty: show gates every write, while the notifications always
                // fire.
                if (effect.show) {
                    ProjectCompat.setShapeEnabled(project, true);
                    if (effect.data != null && effect.data instanceof ShapeData) {
                        ProjectCompat.setShapeData(project, (ShapeData) effect.data);
                    }
                }
                compositorContext.beautyShapeTrackChange();
                notifyPropertyChanged(BR.beautyShapeTrackChange);
                break;
        }
    }

    public void setEffectVisible(Effect effect, boolean show) {

    }


    public void clearEffect(Effect effect) {
        switch (effect.type) {
            case Effect.TYPE_SPEFFECT:
                break;
            case Effect.TYPE_FILTER:
                break;
        }
    }

    public void resetEffects(String type) {
        switch (type) {
            case Effect.TYPE_FILTER:
                // RECORD clears the record filter. IMAGE clears the image project's filter. Every
                // other condition clears the filter on the constructor's project.
                if (compositorContext.getCondition() == ProviderCondition.Condition.RECORD) {
                    ProjectCompat.setFilter(project, (FilterRes1) null);
                } else if (compositorContext.getCondition() == ProviderCondition.Condition.IMAGE && imageEditCompat != null && imageEditCompat.getProject() != null) {
                    ProjectCompat.setFilter(imageEditCompat.getProject(), (FilterRes1) null);
                } else {
                    ProjectCompat.setFilter(project, (FilterRes1) null);
                }
                compositorContext.filterTrackChange();
                notifyPropertyChanged(BR.filterTrackChange);
                break;
            case Effect.TYPE_BEAUTY:
                // Reset only switches beauty off through setBeautyEnabled; it does not call
                // setBeautyData.
                ProjectCompat.setBeautyEnabled(project, false);
                compositorContext.beautyTrackChange();
                notifyPropertyChanged(BR.beautyTrackChange);
                break;
            case Effect.TYPE_BEAUTYSHAPE:
                ProjectCompat.setShapeEnabled(project, false);
                compositorContext.beautyShapeTrackChange();
                notifyPropertyChanged(BR.beautyShapeTrackChange);
                break;
        }
    }

    public void removeSpEffects(String type) {
        switch (type) {
            case Effect.TYPE_SPEFFECT:
                // Acts only on TYPE_SPEFFECT, passing null as the effect track group. The overlay
                // group and the trackGroup field are left as they are.
                ProjectCompat.setEffectTrackGroup(project, null);
                compositorContext.effectTrackChange();
                notifyPropertyChanged(BR.spEffectTrackChange);
                break;
        }

    }


    @Override
    public void commit() {
    }

    @Nullable
    @Bindable
    public TrackGroup getEffectTrackGroup() {
        // Reads the project's group on each call instead of using the trackGroup field.
        if (project != null) {
            return ProjectCompat.getEffectTrackGroup(project);
        }
        return null;
    }

    @Nullable
    @Bindable
    public TrackGroup getVirtualTrackGroup() {
        return trackGroup;
    }

    @Override
    public String getType() {
        return EffectEditor.class.getName();
    }


    /**
     * data holds an EffectTrack, FilterRes1, BeautyData or ShapeData, matching type. virtual is
     * read only for TYPE_SPEFFECT. show defaults to true and is read by the filter, beauty and
     * shape branches of applyEffect.
     */
    public static class Effect {
        public final static String TYPE_SPEFFECT = "type_speffect";
        public final static String TYPE_FILTER = "type_filter";
        public final static String TYPE_BEAUTY = "type_beauty";
        public final static String TYPE_BEAUTYSHAPE = "type_beautyshape";
        public Object data;
        public boolean virtual = false;
        public String type;
        public boolean show = true;
    }
}
