/*
 * Shows the effect editing tab: a horizontally scrolling thumbnail timeline and a list of three
 * effects to apply. onActivityCreated builds the adapters from the shared EditorModel, attaches a
 * scroll listener that ties the timeline list to the Timeline, and draws the committed and
 * in-progress effect ranges through EffectTrackVisualizer as item decorations. The base-class
 * hooks then keep the views in step: player progress scrolls the thumbnails, timeline changes
 * reset their duration, and effect-track changes redraw the committed group on the right track and
 * the overlay on the left.
 */
package com.taobao.taopai.business.edit;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.taobao.taopai.business.R;
import com.taobao.taopai.business.edit.effect.EffectListAdapter;
import com.taobao.taopai.business.edit.effect.EffectRes;
import com.taobao.taopai.business.edit.effect.EffectTrackVisualizer;
import com.taobao.taopai.business.edit.effect.TimelineAdapter;
import com.taobao.taopai.business.edit.effect.TimelineBinding;
import com.taobao.taopai.business.util.TPUTUtil;
import com.taobao.taopai.business.view.RecyclerViewHorizontalCenterHelper;
import com.taobao.taopai.media.MediaPlayer2;
import com.taobao.tixel.api.android.Thumbnailer;
import com.taobao.tixel.dom.v1.TrackGroup;

public class EffectFeatureFragment extends TPEditFeatureBaseFragment {

    private TimelineAdapter timelineAdapter;
    private EffectListAdapter effectListAdapter;
    private Thumbnailer thumbnailer;
    private EffectTrackVisualizer effectTrackVisualizer;

    /**
     * Each effect id is paired with its icon, name and color resources. The same array is passed
     * to both the list adapter and the visualizer.
     */
    static final EffectRes[] getEffectList(Context context)
    {
        return new EffectRes[] {
                newEffect(context, 401, R.drawable.taopai_ic_effect_soulstuff, R.string.taopai_effect_soulstuff, R.color.taopai_effect_soulstuff),
                newEffect(context, 402, R.drawable.taopai_ic_effect_jitter, R.string.taopai_effect_jitter, R.color.taopai_effect_jitter),
                newEffect(context, 403, R.drawable.taopai_ic_effect_graffiti, R.string.taopai_effect_graffiti, R.color.taopai_effect_graffiti),
        };

    }

    /**
     * Color and name are resolved right away from the given context, while the icon is kept as a
     * resource id.
     */
    private static EffectRes newEffect(Context context, int effectId, @DrawableRes int iconResId, @StringRes int nameResId, @ColorRes int colorResId)
    {
        Resources res = context.getResources();

        EffectRes effect = new EffectRes();
        effect.effect = effectId;
        effect.color = res.getColor(colorResId);
        effect.name = res.getString(nameResId);
        effect.icon = iconResId;

        return effect;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        EditorModel model = getModel();
        Timeline timeline = model.getTimeline();
        EffectTrackEditor effectTrackEditor = model.getEffectTrackEditor();
        Context context = getContext();
        EffectRes[] effects = getEffectList(context);
        thumbnailer = model.getThumbnailer();

        timelineAdapter = new TimelineAdapter(context, thumbnailer);
        // onTimelineChanged() uses timelineAdapter, so it runs right after the adapter is created
        // to set the current duration.
        onTimelineChanged();

        // The visualizer is built on the timeline adapter and added as a decoration of the
        // timeline list below. The effects' colors get a fixed alpha.
        effectTrackVisualizer = new EffectTrackVisualizer(timelineAdapter);
        effectListAdapter = new EffectListAdapter(effectTrackEditor, effects);
        effectTrackVisualizer.setEffectAlpha(effects, 240);

        final View view = getView();

        RecyclerView timelineList = view.findViewById(R.id.rv_timeline);
        timelineList.setAdapter(timelineAdapter);
        timelineList.addItemDecoration(new RecyclerViewHorizontalCenterHelper());
        timelineList.addItemDecoration(effectTrackVisualizer);
        // Scroll events on the thumbnail list are bound to the shared Timeline.
        timelineList.addOnScrollListener(new TimelineBinding(timeline, timelineAdapter));

        RecyclerView effectList = view.findViewById(R.id.rv_effect_list);
        effectList.setHasFixedSize(true);
        effectList.setAdapter(effectListAdapter);

        // Both tracks are drawn once here, before any change notification arrives.
        onEffectTrackChanged();
        onEffectTrackOverlayChanged();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.tp_edit_effect_fragment, container, false);
    }

    @Override
    protected void onEffectTrackChanged()
    {
        EffectTrackEditor editor = getModel().getEffectTrackEditor();
        // The committed project group, which is null when no project is set, is drawn on the right
        // track against the timeline duration.
        float duration = editor.getDuration();
        TrackGroup oldTrackGroup = editor.getProjectGroup();

        effectTrackVisualizer.updateRightTrack(oldTrackGroup, duration);
    }

    @Override
    protected void onEffectTrackOverlayChanged()
    {
        EffectTrackEditor editor = getModel().getEffectTrackEditor();
        float duration = editor.getDuration();
        // The in-progress overlay, null outside a beginOverlay/commitOverlay pair, is drawn on the
        // left track.
        TrackGroup newTrackGroup = editor.getOverlayGroup();

        effectTrackVisualizer.updateLeftTrack(newTrackGroup, duration);
    }

    @Override
    public void onTimeChanged(MediaPlayer2 player, long timestamp)
    {
        // Divides the player timestamp by 1000 before scrolling, e.g. 4500 becomes 4.5.
        timelineAdapter.scrollToTime(timestamp / 1000f);
    }

    @Override
    public void onTimelineChanged()
    {
        Timeline timeline = getModel().getTimeline();
        float duration = timeline.getDuration();
        // Resets the thumbnail strip to the timeline's current duration.
        timelineAdapter.setDuration(duration);
    }

    @Override
    void utTabVisible() {
        TPUTUtil.trackDuangClick();
    }
}
