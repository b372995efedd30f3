package com.taobao.taopai.business.record.setting;

import android.support.annotation.IdRes;
import android.widget.RadioGroup;

import com.taobao.taopai.business.R;
import com.taobao.taopai.business.TPRecordVideoActivity;
import com.taobao.taopai.business.record.RecorderModel;
import com.taobao.taopai.utils.TPLogUtils;

/**
 * Turns the size radio buttons into codes for the activity and the self-timer buttons into the
 * model's countdown switch; other ids are only logged.
 */
public class TPRecordSettingsChangeListener implements RadioGroup.OnCheckedChangeListener {

	protected TPRecordVideoActivity mContext;

	private final RecorderModel model;

	public TPRecordSettingsChangeListener(TPRecordVideoActivity context, RecorderModel model) {
		mContext = context;
		this.model = model;
	}

	@Override
	public void onCheckedChanged(RadioGroup p_radioGroup, @IdRes int p_checkedId) {
		TPLogUtils.info("checkedId :" + p_checkedId);
		// The checked id is kept in the group's tag so it can be read back from the view.
		p_radioGroup.setTag(p_checkedId);
		// The self-timer buttons turn the countdown before recording on or off.
		if (p_checkedId == R.id.radioButton_open_self_timer ||
				p_checkedId == R.id.radioButton_stop_self_timer) {
			model.setSpeedPanelVisible(p_checkedId == R.id.radioButton_open_self_timer);
		}   else if (p_checkedId == R.id.radioButton_size_1) {
			if (mContext != null) {
				// The codes are 2, 1, 4 and 8 for size_1, size_9, size_16 and size_34. Each is a
				// single distinct bit. With a null context, only the tag is updated.
				mContext.onSettingsCheckedChanged(2);
			}
		}   else if (p_checkedId == R.id.radioButton_size_9) {
			if (mContext != null) {
				mContext.onSettingsCheckedChanged(1);
			}
		}   else if (p_checkedId == R.id.radioButton_size_16) {
			if (mContext != null) {
				mContext.onSettingsCheckedChanged(4);
			}
		}   else if (p_checkedId == R.id.radioButton_size_34) {
			if (mContext != null) {
				mContext.onSettingsCheckedChanged(8);
			}
		}
		else{
			TPLogUtils.w("no this id : " + p_checkedId );
		}

	}

}
