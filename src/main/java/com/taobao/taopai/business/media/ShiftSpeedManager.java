/*
 * Binds a radio group of five speed buttons to a speed level from -2 to 2 and forwards each
 * selection to the recorder. One constructor targets a RecorderModel, the other a RecordEditor;
 * onCheckedChanged sends the level to the editor when one was given, otherwise to the model.
 * setSpeedLevel maps a level back to its button, and tapping the root view hides the panel.
 */
package com.taobao.taopai.business.media;

import android.view.View;
import android.widget.RadioGroup;

import com.taobao.taopai.business.R;
import com.taobao.taopai.business.record.RecorderModel;
import com.taobao.taopai.container.edit.mediaeditor.RecordEditor;

public class ShiftSpeedManager implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {

    private final View flShiftSpeedRoot;
    private final RadioGroup llShiftSpeed;
    private RecorderModel model;
    private RecordEditor recordEditor;

    /**
     * The change listener is attached before the normal button is checked, so a change made by
     * that check reaches the model as level 0.
     */
    public ShiftSpeedManager(View root, RecorderModel model) {
        this.model = model;
        flShiftSpeedRoot = root;
        flShiftSpeedRoot.setOnClickListener(this);
        llShiftSpeed = flShiftSpeedRoot.findViewById(R.id.ll_shift_speed);
        llShiftSpeed.setOnCheckedChangeListener(this);
        flShiftSpeedRoot.setOnClickListener(this);
        llShiftSpeed.check(R.id.btn_normal);
    }

    /**
     * Leaves model null, so onCheckedChanged has to send levels to the editor, which it checks
     * first.
     */
    public ShiftSpeedManager(View root, RecordEditor editor) {
        this.recordEditor = editor;
        flShiftSpeedRoot = root;
        flShiftSpeedRoot.setOnClickListener(this);
        llShiftSpeed = flShiftSpeedRoot.findViewById(R.id.ll_shift_speed);
        llShiftSpeed.setOnCheckedChangeListener(this);
        flShiftSpeedRoot.setOnClickListener(this);
        llShiftSpeed.check(R.id.btn_normal);
    }


    public void hide() {
        if (flShiftSpeedRoot != null) {
            flShiftSpeedRoot.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // An id other than the five buttons leaves the level at 0, the same as normal speed.
        int speedLevel = 0;
        if (checkedId == R.id.btn_normal) {
            speedLevel = 0;
        } else if (checkedId == R.id.btn_fast) {
            speedLevel = 1;
        } else if (checkedId == R.id.btn_fastest) {
            speedLevel = 2;
        } else if (checkedId == R.id.btn_slow) {
            speedLevel = -1;
        } else if (checkedId == R.id.btn_slowest) {
            speedLevel = -2;
        }

        if (recordEditor != null) {
            recordEditor.setRecordSpeed(speedLevel);
        } else {
            model.setSpeedLevel(speedLevel);
        }
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        // Hides the panel only when the tapped view is the root container.
        if (viewId != R.id.ll_shift_speed && viewId == R.id.rl_shift_speed_root) {
            hide();
        }
    }

    public void setSpeedLevel(int speedLevel) {
        // Levels outside -2 to 2 fall back to the normal button, e.g. 3 checks btn_normal; a
        // change made here also reaches onCheckedChanged and so the recorder.
        switch (speedLevel) {
            case -1:
                llShiftSpeed.check(R.id.btn_slow);
                break;
            case -2:
                llShiftSpeed.check(R.id.btn_slowest);
                break;
            case 0:
                llShiftSpeed.check(R.id.btn_normal);
                break;
            case 1:
                llShiftSpeed.check(R.id.btn_fast);
                break;
            case 2:
                llShiftSpeed.check(R.id.btn_fastest);
                break;
            default:
                llShiftSpeed.check(R.id.btn_normal);
        }

    }


    public void show() {
        if (flShiftSpeedRoot != null) {
            flShiftSpeedRoot.setVisibility(View.VISIBLE);
        }

    }
}
