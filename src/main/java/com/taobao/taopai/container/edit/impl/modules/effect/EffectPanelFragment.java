/*
 * Shows the special-effect panel: a scrolling thumbnail timeline with painted effect tracks, plus
 * a list of effects that the user presses and releases to record an effect span. onViewCreated
 * registers a session observer and pulls the effect editor, video editor and player controller
 * from the session. It then builds the adapters and the track visualizer, and paints both tracks
 * once. Pressing an effect applies a virtual track from the current time, and releasing applies
 * the real track between the press and release times. Scrolling the timeline drives player seeks,
 * and player progress scrolls the timeline back.
 */
package com.taobao.taopai.container.edit.impl.modules.effect;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.taobao.taopai.business.R;
import com.taobao.taopai.business.edit.effect.EffectListAdapter;
import com.taobao.taopai.business.edit.effect.EffectRes;
import com.taobao.taopai.business.edit.effect.EffectTrackVisualizer;
import com.taobao.taopai.business.edit.effect.EffectViewHolder;
import com.taobao.taopai.business.edit.effect.TimelineAdapter;
import com.taobao.taopai.business.view.RecyclerViewHorizontalCenterHelper;
import com.taobao.taopai.container.edit.IObserver;
import com.taobao.taopai.container.edit.MediaEditorSession;
import com.taobao.taopai.container.edit.control.PlayerController;
import com.taobao.taopai.container.edit.mediaeditor.EffectEditor;
import com.taobao.taopai.container.edit.mediaeditor.VideoEditor;
import com.taobao.taopai.container.module.fragment.CustomFragment;
import com.taobao.taopai.custom.CustomManager;
import com.taobao.tixel.api.android.Thumbnailer;
import com.taobao.tixel.dom.v1.EffectTrack;

public final class EffectPanelFragment extends CustomFragment<EffectPanelFragmentEditorModule> {

    private Thumbnailer mThumbnailer;

    private TimelineAdapter mTimelineAdapter;

    private EffectListAdapter mEffectListAdapter;

    private EffectEditor mEffectEditor;

    private VideoEditor mVideoEditor;

    private PlayerController mPlayerController;

    private EffectTrackVisualizer mEffectTrackVisualizer;

    private IObserver observer;

    /**
     * In point, in seconds, of the virtual track applied at the last press. onEndEffect reuses it
     * as the start of the real track.
     */
    private float lastS;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ly_effect_panel, null);
    }

    /**
     * Builds the three effect entries shown in the list, pairing each effect type number with its
     * icon, name and color resources.
     */
    static final EffectRes[] getEffectList(Context context) {
        return new EffectRes[]{
                newEffect(context, 401, R.drawable.taopai_ic_effect_soulstuff, R.string.taopai_effect_soulstuff, R.color.taopai_effect_soulstuff),
                newEffect(context, 402, R.drawable.taopai_ic_effect_jitter, R.string.taopai_effect_jitter, R.color.taopai_effect_jitter),
                newEffect(context, 403, R.drawable.taopai_ic_effect_graffiti, R.string.taopai_effect_graffiti, R.color.taopai_effect_graffiti)
        };
    }

    /**
     * The color and name are resolved from resources now, while the icon is kept as a resource id.
     */
    private static EffectRes newEffect(Context context, int type, @DrawableRes int res, @StringRes int nameId, @ColorRes int colorId) {
        Resources resources = context.getResources();
        EffectRes effectRes = new EffectRes();
        effectRes.effect = type;
        effectRes.color = resources.getColor(colorId);
        effectRes.name = resources.getString(nameId);
        effectRes.icon = res;
        return effectRes;
    }

    protected void onEffectTrackChanged() {
        // The right track shows the real effect track group, scaled against the duration in
        // seconds. The float cast before dividing keeps the fraction, so 12345 ms gives 12.345
        // rather than 12.
        mEffectTrackVisualizer.updateRightTrack(mEffectEditor.getEffectTrackGroup(), (float) (mPlayerController.getDurationMs()) / 1000);
    }

    protected void onEffectTrackOverlayChanged() {
        // The left track shows the virtual group, which holds the effect applied on press.
        mEffectTrackVisualizer.updateLeftTrack(mEffectEditor.getVirtualTrackGroup(), (float) (mPlayerController.getDurationMs()) / 1000);
    }

    @SuppressLint("ResourceType")
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        MediaEditorSession session = getModule().getEditorSession();
        session.addObserver(observer = new IObserver() {
            @Override
            public void onEditorDataChanged(String command) {
                switch (command) {
                    // A special-effect data change can affect both the virtual and the real
                    // tracks, so both are repainted.
                    case "state_data_speffectchange":
                        onEffectTrackOverlayChanged();
                        onEffectTrackChanged();
                        break;
                }
            }

            @Override
            public void onPlayStateChanged(String state, Object object) {
                switch (state) {
                    case "state_player_video_progress":
                        // Player progress in milliseconds becomes seconds for the timeline; for
                        // example, 4500 scrolls to 4.5.
                        float t = (float) ((int) object) / 1000;
                        mTimelineAdapter.scrollToTime(t);
                        break;
                }
            }

            @Override
            public void onCommandResponse(String command, Object object) {

            }
        });

        mEffectEditor = session.getEffectEditor();
        mVideoEditor = session.getVideoEditor();
        mPlayerController = session.getPlayerController();

        if (getArguments() != null) {
            String bgColorName = getArguments().getString("key_module_bgcolor");
            if (bgColorName != null && !"".equals(bgColorName)) {
                int bgColorId = CustomManager.getInstance().getResourceId(bgColorName);
                if (bgColorId != Integer.MIN_VALUE)
                    view.setBackgroundColor(ContextCompat.getColor(getContext(), bgColorId));
            }
        }

        final EffectRes effectList[] = getEffectList(getContext());
        mThumbnailer = mVideoEditor.newThumbnailer();
        mTimelineAdapter = new TimelineAdapter(getContext(), mThumbnailer);
        // The timeline adapter works in seconds, so the project duration is divided by 1000.
        mTimelineAdapter.setDuration((float) mVideoEditor.getProjectDuration() / 1000);
        mEffectTrackVisualizer = new EffectTrackVisualizer(mTimelineAdapter);
        mEffectListAdapter = new EffectListAdapter(effectList, new EffectViewHolder.EffectEditCallback() {
            @Override
            public void onBeginEffect(EffectRes res) {
                EffectEditor.Effect effect = new EffectEditor.Effect();
                effect.type = "type_speffect";
                effect.virtual = true;
                EffectTrack track = mEffectEditor.createEffectTrack();
                track.setEffect(res.effect);
                // The virtual track runs from the current time to the end. Pressed at 2300 ms in a
                // 10000 ms video, it covers 2.3 to 10.0 seconds.
                track.setInPoint((float) mPlayerController.getCurrentMs() / 1000);
                track.setOutPoint((float) mPlayerController.getDurationMs() / 1000);
                effect.data = track;
                mEffectEditor.applyEffect(effect);

                lastS = track.getInPoint();
            }

            @Override
            public void onEndEffect(EffectRes res) {
                EffectEditor.Effect effect = new EffectEditor.Effect();
                effect.type = "type_speffect";
                effect.virtual = false;
                EffectTrack track = mEffectEditor.createEffectTrack();
                track.setEffect(res.effect);
                // The real track spans from the press time to now. Released at 5000 ms after the
                // press above, it covers 2.3 to 5.0 seconds.
                track.setInPoint(lastS);
                track.setOutPoint((float) mPlayerController.getCurrentMs() / 1000);
                effect.data = track;
                mEffectEditor.applyEffect(effect);
            }

            @Override
            public void onUndo() {
                // Undo asks the editor to remove special effects of this type.
                mEffectEditor.removeSpEffects("type_speffect");

            }
        });



        mEffectTrackVisualizer.setEffectAlpha(effectList, 240);

        RecyclerView rvTimeline = (RecyclerView) view.findViewById(R.id.rv_timeline);
        rvTimeline.setAdapter(mTimelineAdapter);
        rvTimeline.addItemDecoration(new RecyclerViewHorizontalCenterHelper());
        // The visualizer draws the effect tracks as an item decoration of the timeline.
        rvTimeline.addItemDecoration(mEffectTrackVisualizer);

        rvTimeline.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                switch (newState) {
                    // Dragging pauses playback. When scrolling settles to idle, the player seeks
                    // to the timeline position, rounded to milliseconds; for example, 1.25 s
                    // becomes 1250 ms.
                    case RecyclerView.SCROLL_STATE_DRAGGING:
                        mPlayerController.pause();
                        break;
                    case RecyclerView.SCROLL_STATE_IDLE:
                        float progress = mTimelineAdapter.getProgress(); //秒
                        mPlayerController.seekToTime(Math.round(progress * 1000));
                        break;
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Vertical-only scroll callbacks are ignored. Seeks here happen only while the
                // user drags, so a fling is resolved by the seek in the idle state.
                if (dx == 0) return;

                switch (recyclerView.getScrollState()) {
                    case RecyclerView.SCROLL_STATE_DRAGGING:
                        float progress = mTimelineAdapter.getProgress(); //秒
                        mPlayerController.seekToTime(Math.round(progress * 1000));
                        break;
                }
            }
        });

        RecyclerView rvEffectList = (RecyclerView) view.findViewById(R.id.rv_effect_list);
        rvEffectList.setHasFixedSize(true);
        rvEffectList.setAdapter(mEffectListAdapter);

        // Paints both tracks once at startup, after the adapter and visualizer exist, so that
        // existing effects appear before any data change event.
        onEffectTrackOverlayChanged();
        onEffectTrackChanged();
    }

    @Override
    public void onDestroyView() {
        // Removes the observer registered in onViewCreated.
        getModule().getEditorSession().removeObserver(observer);
        super.onDestroyView();
    }

}
