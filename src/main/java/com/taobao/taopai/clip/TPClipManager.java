/*
 * Tracks the clips of a recording: a list of committed clips plus at most one pending clip, which
 * the index clips.size() stands for. startClip opens the pending clip, setPendingDuration updates
 * it while recording, and saveClip commits it and adds it to the Project through ProjectCompat.
 * Deletes, removals and resets keep the list, the project and the totals in step, and updateTotals
 * recomputes the totals from the list in milliseconds and in seconds. Listeners hear creation and
 * deletion, while change listeners hear the index that changed.
 */
package com.taobao.taopai.clip;

import com.taobao.taopai.business.project.Project;
import com.taobao.taopai.business.project.ProjectCompat;
import com.taobao.taopai.utils.TPFileUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.inject.Inject;

public class TPClipManager {

	/**
	 * Slack that setMaxDuration adds to the maximum, e.g. 15000 ms becomes 15500 ms.
	 */
	public static final int DURATION_ERROR_VALUE = 500;//500ms的duration误差
    private final Project project;

    public static interface Listener {
		/**
		 * 视频拍摄流程创建clip
		 */
		void onClipCreate(TPClipManager manager, TPVideoBean clip);

		/**
		 * 视频拍摄流程移除clip
		 */
		void onClipDelete(TPClipManager manager, TPVideoBean clip);
	}

	/**
	 * Sum of the committed clips' getDurationUs in seconds; mDuration holds the sum of their
	 * duration fields in ms.
	 */
	private float clipSeconds;//clips总时长的秒数
	/**
	 * Stays 1.0 until setMaxDuration supplies the speed; getRemainingSeconds scales the remaining
	 * time by it.
	 */
	private float speedFactor = 1.0f;

	public int durationLimit;
	private int mMaxDuration; //最大duration的管理
	private int maxClips;

	private long mDuration;
	private List<TPVideoBean> clips;
	private TPVideoBean pendingClip;

	private ArrayList<OnClipChangeListener> changeListeners;
	private boolean selected;
	private List<Listener> listeners;

    @Inject
    public TPClipManager(Project project) {
        this.project = project;
        this.changeListeners = new ArrayList<>();
        this.listeners = new ArrayList<>();
        this.clips = new ArrayList<>();
    }

    public interface OnClipChangeListener {
		public void onClipChange(TPClipManager manager, int index);
	}

	/**
	 * Both sums restart from zero on each call, so an empty list gives 0 ms and 0 seconds.
	 */
	private void updateTotals() {
		long duration = 0;
		long totalDuration = 0;
		for (TPVideoBean clip : clips) {
			duration += clip.duration;
			totalDuration += clip.getDurationUs();
		}
		mDuration = duration;
		clipSeconds = totalDuration / 1000000.0f;
	}

	/**
	 * Commits only a pending clip whose duration is not negative; the stored clip is a new
	 * TPVideoBean made from the pending one, and change listeners hear the index it took.
	 */
	private TPVideoBean commitPendingClip() {
		if (pendingClip != null && pendingClip.duration >= 0) {
			TPVideoBean clip = new TPVideoBean(pendingClip);
			clips.add(clip);
			pendingClip = null;
			updateTotals();
			notifyClipChanged(clips.size() - 1);
			return clip;
		}
		return null;
	}
	private float getPendingSeconds() {
		return pendingClip == null ? 0 : pendingClip.getDurationSeconds();
	}
	//剩余可录制时长，按速度系数换算
	private float getRemainingSeconds() {
		// Example: a maximum of 15.5 s, 10 s recorded and speed 2 give (15.5 - 10) * 2 = 11 s; a
		// negative difference gives 0.
		float total = getMaxDurationSeconds() - getTotalSeconds();
		return Math.max(total * speedFactor, 0);
	}
	/**
	 * Notify listener
	 */
	private void notifyClipDeleted(TPVideoBean clip) {
		for (Listener listener : listeners) {
			listener.onClipDelete(this, clip);
		}
	}

	private long getPendingDuration() {
		return pendingClip == null ? 0 : pendingClip.duration;
	}
	/**
	 * Notify listener
	 */
	private void notifyClipCreated(TPVideoBean clip) {
		for (Listener listener : listeners) {
			listener.onClipCreate(this, clip);
		}
	}
	private void notifyClipChanged(int index) {
		for (OnClipChangeListener listener : changeListeners) {
			listener.onClipChange(this, index);
		}
	}

	/**
	 * Removes the newest committed clip and deletes its file; it returns that clip's former index,
	 * or -1 when there is none, so deleteLastClip can skip the project update.
	 */
	public int removeLastClip() {
		if (clips.isEmpty()) {
			return -1;
		}
		final int index = clips.size() - 1;
		TPVideoBean clip = clips.get(index);
		clips.remove(index);
		TPFileUtils.deleteFile(clip.videoPath);
		updateTotals();
		notifyClipDeleted(clip);
		return index;
	}

	/**
	 * 完成当前的拍摄
	 */
	public void saveClip() {
		// Nothing reaches the project when no clip could be committed; otherwise the new clip's
		// project index is its list index.
		TPVideoBean clip = commitPendingClip();
        if (clip == null) {
            return;
        }
        ProjectCompat.addClip(project, clips.size() - 1, clip.videoPath, clip.getSpeed());
        ProjectCompat.setClipOutput(project, clips.size() - 1, clip.videoPath, clip.getDurationUs());
	}

	/**
	 * Delete last clip
	 */
	public void deleteLastClip() {
		int index = removeLastClip();
		if (index != -1) {
            ProjectCompat.removeClip(project, index);
		}
	}

	public ClipState getClipState(int index) {
		// clips.size() is the pending clip's slot, and getClip returns pendingClip for it, which
		// may be null.
		if (index == clips.size()) { // preview
			return ClipState.CAPTURING;
		}
		if (index == clips.size() - 1) {// last recorded is selected
			// Only the last committed clip can show as selected.
			if (selected) {
				return ClipState.SELECTED;
			}
			return ClipState.READY;
		}
		return ClipState.READY;
	}

	public TPVideoBean getClip(int index) {
		if (index == clips.size()) {
			return pendingClip;
		}
		return clips.get(index);
	}

	public void addOnClipChangeListener(OnClipChangeListener listener) {
		changeListeners.add(listener);
	}

	public float getTotalDurationSeconds() {
		return (mDuration + getPendingDuration()) / 1000.0f;
	}

	public float getTotalSeconds() {
		return clipSeconds + getPendingSeconds();
	}

	public float getDurationLimitSeconds() {
		return durationLimit / 1000.0f;
	}

	@Deprecated
	public float getMaxDurationScaled() {
		return mMaxDuration * this.speedFactor;
	}

	public float getMaxDurationSeconds() {
		return mMaxDuration / 1000.0f;
	}

	/**
	 * Add listener
	 */
	public void addListener(Listener listener) {
		listeners.add(listener);
	}

	public void removeOnClipChangeListener(OnClipChangeListener listener) {
		changeListeners.remove(listener);
	}

	/**
	 * Get clips
	 */
	public List<TPVideoBean> getClipsCopy() {
		// A new list holding the same clip objects; getClips returns the live list itself.
		List<TPVideoBean> temp = new ArrayList<TPVideoBean>();
		temp.addAll(clips);
		return temp;
	}

	/**
	 * current preview clip duration, ms
	 */
	public void setPendingDuration(long duration) {
		// Ignored when no clip is pending; otherwise change listeners get the index clips.size().
		if (pendingClip == null) {
			return;
		}
		pendingClip.duration = duration;
		notifyClipChanged(clips.size());
	}

	public long getLastClipDuration() {
		if (clips.isEmpty()) {
			return -1;
		}
		return clips.get(clips.size() - 1).duration;
	}

	/**
	 * Get clips
	 */
	public List<TPVideoBean> getClips() {
		return clips;
	}

	/**
	 * Remove listener from listener list
	 */
	public void removeListener(Listener listener) {
		listeners.remove(listener);
	}

	public void startClip(String clipFile, float speed) {
		pendingClip = new TPVideoBean();
		// timeScale is the inverse of speed, e.g. speed 2 gives 0.5.
		pendingClip.timeScale = 1 / speed;
		pendingClip.videoPath = clipFile;
		notifyClipCreated(pendingClip);
	}

	/**
	 * Only the committed list and the totals are cleared; the pending clip, the files and the
	 * project stay, and no listener is told.
	 */
	public void clear() {
		clips.clear();
		updateTotals();
	}

	/**
	 * destroy
	 */
	public void destroy() {
		if (clips != null) {
			clips.clear();
		}

		if (listeners != null) {
			listeners.clear();
		}

		if (changeListeners != null) {
			changeListeners.clear();
		}
	}

	/**
	 * @return the duration
	 */
	public int getDuration() {
		return (int) (mDuration + getPendingDuration());
	}

	public void setSelected(boolean flag) {
		if (clips.isEmpty()) {
			return;
		}
		this.selected = flag;
		notifyClipChanged(clips.size() - 1);
	}


	public void setDurationLimit(int duration) {
		this.durationLimit = duration;
	}

	public void setMaxClips(int max) {
		this.maxClips = max;
	}

	/**
	 * Example: 15000 and 2.0 store 15500 ms and speed 2.0.
	 */
	public void setMaxDuration(int duration, float speed) {
		mMaxDuration = duration + DURATION_ERROR_VALUE; //为mMaxDuration加一个视频误差容错
		this.speedFactor = speed;
	}

	/**
	 * Chosen slots are set to null first, so the later indices still point at the original
	 * positions; out-of-range indices are skipped and repeated ones are harmless. The project sync
	 * gets the list while those nulls are still in it, and they are dropped afterwards. Files are
	 * not deleted and no listener is told.
	 */
	public void removeClips(int[] clipIndex) {
		if(this.clips == null){
			return;
		}
		List<TPVideoBean> src = this.clips;

		for (int index : clipIndex) {
			if (index >= 0 && index < src.size()) {
				TPVideoBean tpVideoBean = src.get(index);
				if(tpVideoBean != null){
                    src.set(index, null);
                }
			}
		}
        ProjectCompat.syncClips(project, src);
		src.removeAll(Collections.singleton(null));
		updateTotals();
	}

	public boolean isEmpty(){ return clips == null || clips.isEmpty(); }

	/**
	 * Counts the pending clip as well.
	 */
	public int getClipCount(){ return clips.size() + (pendingClip == null ? 0 : 1); }

	@Deprecated
    public int getDurationLimitMs() {
		return durationLimit;
	}

	@Deprecated
    public int getMaxDurationMs() {
        return mMaxDuration;
    }

	public void addClip(String clipFile) {
		final TPVideoBean clip = new TPVideoBean();
		clip.videoPath = clipFile;
		clip.timeScale = 1.f;
		clips.add(clip);
		pendingClip = null;
		updateTotals();

		notifyClipChanged(clips.size() - 1);
        if (null == clip) {
            return;
        }
        ProjectCompat.addClip(project, clips.size() - 1, clip.videoPath, clip.getSpeed());
	}

	public boolean canAddClip() {
		if( hasNoClipLimit() ) {
			return false;
		}
		return getClipCount() >= maxClips;
	}

	public boolean isFull() {
		if(getTotalSeconds() >= getMaxDurationSeconds()){
			return true;
		}
		return false;
	}

	/**
	 * @return  未设置maxClips或maxClips <= 0 时为true
	 */
	public boolean hasNoClipLimit() {
		return maxClips <= 0;
	}

	/**
	 * 是否有录制片段
	 */
	public boolean hasClips() {
		return !(isEmpty() && pendingClip == null);
	}



	public boolean isPendingWithinLimit() {
        // True while a pending clip of non-negative length is still shorter than durationLimit ms.
        return pendingClip != null && pendingClip.duration >= 0 && pendingClip.duration < durationLimit;
	}

    public boolean isRemainingShort() {
        float remaining = getRemainingSeconds();
        return remaining < getDurationLimitSeconds() || remaining <= 0;
    }


	/**
	 * Recorded length as a share of the maximum, 0 to 1 (0 while no maximum is set).
	 */
	public float getTotalProgress() {
		float max = getMaxDurationSeconds();
		// Example: 7.75 s recorded against a maximum of 15.5 s gives 0.5.
		return max <= 0 ? 0 : clipSeconds / max;
	}

	/**
	 * The clip being recorded as a share of the maximum.
	 */
	public float getCurrentProgress() {
		float max = getMaxDurationSeconds();
		return max <= 0 ? 0 : getPendingSeconds() / max;
	}

	/**
	 * The least length to record as a share of the maximum.
	 */
	public float getMinProgress() {
		float max = getMaxDurationSeconds();
		return max <= 0 ? 0 : getDurationLimitSeconds() / max;
	}

	/**
	 * Keeps the clips at the given indices, in that order (the order the preview page returns);
	 * the files of the others are deleted. The project's clip tracks are numbered anew.
	 */
	public void resetClips(int[] selection) {
		// Indices outside the list are skipped.
		List<TPVideoBean> kept = new ArrayList<>();
		for (int index : selection) {
			if (index >= 0 && index < clips.size()) {
				kept.add(clips.get(index));
			}
		}
		List<TPVideoBean> old = new ArrayList<>(clips);
		clips.clear();
		clips.addAll(kept);
		updateTotals();
		// Dropped clips are found by checking against the kept list, and totals are already
		// updated when the delete listeners run.
		for (TPVideoBean clip : old) {
			if (!kept.contains(clip)) {
				TPFileUtils.deleteFile(clip.videoPath);
				notifyClipDeleted(clip);
			}
		}
		// Change listeners hear every kept index, since any position may have moved.
		ProjectCompat.renumberClips(project);
		for (int i = 0; i < clips.size(); i++) {
			notifyClipChanged(i);
		}
	}
}
