/*
 * Draws the recorder's clip timeline. A TPSegmentedDrawable on the clip list view paints one
 * segment per clip held by TPClipManager, and this class is that drawable's adapter. Clip create,
 * delete and change callbacks from the manager only invalidate the drawable, which then reads
 * count, state and weights again through the adapter methods. Each segment's width is the clip's
 * timeline weight measured against the manager's maximum duration in seconds.
 */
package com.taobao.taopai.business.record.recordline;

import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.taobao.taopai.business.R;
import com.taobao.taopai.clip.ClipState;
import com.taobao.taopai.clip.TPClipManager;
import com.taobao.taopai.clip.TPVideoBean;

/**
 * This class draws timeline on the screen.
 *
 */
public class TPRecorderTimeline
	extends TPChartAdapter.Stub
	implements TPClipManager.Listener, TPClipManager.OnClipChangeListener
{

	private View mRootView;

	private TPClipManager mClipManager;

    private TPSegmentedDrawable clipListDrawable = new TPSegmentedDrawable();

    private Drawable clipItemDrawable;

    private int stateSet[] = new int[2];

    public TPRecorderTimeline(View rootView, TPClipManager manager) {
        super();
        mRootView = rootView;
        // The adapter is attached before the drawable goes onto the view, and the manager is bound
        // last, so callbacks never see unset fields.
        clipListDrawable.setAdapter(this);
        mRootView.findViewById(R.id.taopai_recorder_video_timeline_clip_list).setBackground(clipListDrawable);
        clipItemDrawable = ContextCompat.getDrawable(rootView.getContext(),
                R.drawable.tp_recorder_timeline_clip_item_selector);
        bindClipManager(manager);
    }

	private void invalidateTimeline()
	{
        clipListDrawable.invalidateSelf();
    }

	/**
	 * Registers for both listener kinds, then invalidates once so clips already in the manager are
	 * drawn.
	 */
	private void bindClipManager(TPClipManager manager) {
        mClipManager = manager;
        mClipManager.addOnClipChangeListener(this);
        mClipManager.addListener(this);
        invalidateTimeline();
    }

	@Override
	public void onClipCreate(TPClipManager manager, TPVideoBean clip)
	{
		invalidateTimeline();
	}

	@Override
	public void onClipDelete(TPClipManager manager, TPVideoBean clip)
	{
		invalidateTimeline();
	}

	@Override
	public void onClipChange(TPClipManager manager, int index)
	{
		invalidateTimeline();
	}

	@Override
	public int getCount()
	{
		return mClipManager.getClipCount();
	}

	/**
	 * One drawable and one stateSet are reused for every row. This holds because the segmented
	 * drawable draws each row before requesting the next.
	 */
	@Override
	public Drawable getDrawable(int row) {

		ClipState state = mClipManager.getClipState(row);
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
				// The maximum duration is the weight sum, so a clip weight of 15 against a maximum
				// of 30 on a 600-pixel bar spans 300 pixels.
				return mClipManager.getMaxDurationSeconds();
			default:
				return super.getFloat(key);
		}
	}

	@Override
	public float getFloat(int index, int key){
		// The clip is looked up before the key is checked, so the index must be a valid clip index
		// for any key.
		TPVideoBean clip = mClipManager.getClip(index);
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
}
