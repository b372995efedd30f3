/*
 * Draws the social recorder's timeline as two layered segment bars. The clip list view inside the
 * root paints one segment per recorded clip, and the root itself paints either one default segment
 * or one segment per recording guide. This class is the TPChartAdapter for the clip bar and reads
 * counts, clip states and weights from RecorderModel, while the default and guide bars get
 * anonymous adapters. Model clip events only invalidate the clip drawable, which queries the
 * adapter again when it next draws.
 */
package com.taobao.taopai.business.record.recordline;

import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.taobao.taopai.business.R;
import com.taobao.taopai.business.common.model.TaopaiParams;
import com.taobao.taopai.business.record.RecorderModel;
import com.taobao.taopai.clip.ClipState;
import com.taobao.taopai.clip.TPClipManager;
import com.taobao.taopai.clip.TPVideoBean;

import java.util.List;

public class SocialRecorderTimeline extends TPChartAdapter.Stub implements TPClipManager.Listener, TPClipManager.OnClipChangeListener
{
	/**
	 * Paints the recorded clips on the clip list view and asks this object, as its adapter, for
	 * data on every draw.
	 */
	private TPSegmentedDrawable clipListDrawable = new TPSegmentedDrawable();

	private View mRootView;

	private RecorderModel recorderModel;
    /**
     * Background of the root view; showDefaultSegment and showGuideSegments each swap in a new
     * adapter.
     */
    private TPSegmentedDrawable segmentDrawable;

    private Drawable clipItemDrawable;

	/**
	 * Reused for every row by getDrawable; each slot holds one state attribute, with 0 meaning
	 * none.
	 */
	private int[] stateSet = new int[2];

    /**
     * The adapter is set before the drawable is placed on the view, and listeners are registered
     * last, once every field the callbacks use is assigned.
     */
    public SocialRecorderTimeline(View rootView, RecorderModel model) {
        super();
        segmentDrawable = new TPSegmentedDrawable();
        mRootView = rootView;
        clipListDrawable.setAdapter(this);
        recorderModel = model;
        mRootView.findViewById(R.id.taopai_recorder_video_timeline_clip_list).setBackground(clipListDrawable);
        clipItemDrawable = ContextCompat.getDrawable(rootView.getContext(),
                R.drawable.taopai_social_recorder_timeline_clip_item_selector);
        registerListeners();
    }

	private void registerListeners() {
        recorderModel.addOnClipChangeListener(this);
        recorderModel.addListener(this);
        invalidateTimeline();
    }

	private void invalidateTimeline() {
        clipListDrawable.invalidateSelf();
    }

    /**
     * A null or empty list gives 0; otherwise each guide's duration is multiplied by 1000 and
     * added, so durations 3 and 2 give 5000.
     */
    public static long sumGuideDuration(List<TaopaiParams.RecordingGuide> guideList) {
        long duration = 0;
        if (guideList != null) {
            for (TaopaiParams.RecordingGuide guide : guideList) {
                duration += guide.duration * 1000;
            }
        }
        return duration;
    }

    public void showDefaultSegment() {
        mRootView.setBackground(segmentDrawable);
        // One row whose weight equals the weight sum, so a nonzero value makes the single segment
        // span the full width; both getFloat overloads ignore the key.
        segmentDrawable.setAdapter(new TPChartAdapter() {
            @Override
            public int getCount() {
                return 1;
            }

            @Override
            public float getFloat(int column) {
                return recorderModel.getRuddyLevel();
            }

            @Override
            public float getFloat(int row, int column) {
                return recorderModel.getRuddyLevel();
            }

            @Override
            public Drawable getDrawable(int row) {
                return ContextCompat.getDrawable(mRootView.getContext(),
                        R.drawable.taopai_social_timeline_segment_bg);
            }
        });
        segmentDrawable.invalidateSelf();
    }

    public void showGuideSegments(final List<TaopaiParams.RecordingGuide> guideList) {
        mRootView.setBackground(segmentDrawable);
        // Each guide becomes a row weighted by its scaled duration against the total, so widths
        // are proportional. For example, durations 3 and 2 on a 500-pixel bar give a total of
        // 5000, 0.1 pixel per unit, so segments of 300 and 200 pixels. The keys are ignored.
        segmentDrawable.setAdapter(new TPChartAdapter() {
            @Override
            public int getCount() {
                // Needs a non-null list; unlike sumGuideDuration, this throws on null when the
                // drawable draws.
                return guideList.size();
            }

            @Override
            public float getFloat(int column) {
                return sumGuideDuration(guideList);
            }

            @Override
            public float getFloat(int row, int column) {
                return guideList.get(row).duration * 1000;
            }

            @Override
            public Drawable getDrawable(int row) {
                return ContextCompat.getDrawable(mRootView.getContext(),
                        R.drawable.taopai_social_timeline_segment_bg);
            }
        });
        segmentDrawable.invalidateSelf();
    }

	/**
	 * All three clip callbacks only invalidate, and the redraw reads the current clip count and
	 * weights back through this adapter.
	 */
	@Override
	public void onClipCreate(TPClipManager manager, TPVideoBean clip) {
        invalidateTimeline();
	}

	@Override
	public void onClipDelete(TPClipManager manager, TPVideoBean clip) {
        invalidateTimeline();
    }

	@Override
	public void onClipChange(TPClipManager manager, int index) {
        invalidateTimeline();
	}

	@Override
	public int getCount() {
		return recorderModel.getClipCount();
	}

	/**
	 * One drawable and one stateSet serve every row. This works because the segmented drawable
	 * sets bounds on each row and draws it before asking for the next.
	 */
	@Override
	public Drawable getDrawable(int row) {

		ClipState state = recorderModel.getClipState(row);
		// CAPTURING clears both slots, READY sets only enabled, and SELECTED sets checked and
		// selected, so the selector picks a look for each clip state.
		switch (state) {
		case CAPTURING:
			// default
			stateSet[0] = 0;
			stateSet[1] = 0;
			break;
		case SELECTED:
			stateSet[0] = android.R.attr.state_checked;
			stateSet[1] = android.R.attr.state_selected;
			break;
		case READY:
			stateSet[0] = android.R.attr.state_enabled;
			stateSet[1] = 0;
			break;
		}
		// reset the state first so the new state set is always applied
		clipItemDrawable.setState(null);
		clipItemDrawable.setState(stateSet);
		clipItemDrawable.invalidateSelf();

		return clipItemDrawable;
	}

	@Override
	public float getFloat(int key){
		switch (key) {
			case TPSegmentedDrawable.KEY_WEIGHT_SUM:
				return recorderModel.getBeautyIntensity();
			default:
				return super.getFloat(key);
		}
	}

	@Override
	public float getFloat(int index, int key){
		// The clip is fetched before the key is checked, so the index must name an existing clip
		// even for keys handled by super.
		TPVideoBean clip = recorderModel.getClipVideo(index);
		switch (key) {
			case TPSegmentedDrawable.KEY_WEIGHT:
				return clip.getTimelineWeight();
			default:
				return super.getFloat(index, key);
		}
	}

	public View getView() {
		return mRootView;
	}

	public void setVisible(boolean visible) {
		if (mRootView != null) {
			// INVISIBLE hides the timeline but keeps its layout space; a null root is ignored.
			mRootView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
		}
	}
}
