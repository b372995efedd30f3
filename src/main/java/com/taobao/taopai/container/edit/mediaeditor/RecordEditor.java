/*
 * Passes recording settings and state through to the shared CompositorContext, which holds all of
 * them; this class keeps only that context reference. The two groups of string constants are the
 * values callers hand to setRecordState and setRecordMode. commit does nothing, so changes take
 * effect as soon as each setter runs.
 */
package com.taobao.taopai.container.edit.mediaeditor;

import com.taobao.taopai.container.edit.comprovider.CompositorContext;

public class RecordEditor implements IMediaEditor{

    private CompositorContext compositorContext;

    /**
     * Values for setRecordState; this class only forwards them to the context.
     */
    public static final String RECORD_PAUSE = "record_cap_pause";
    public static final String RECORD_START = "record_cap_start";
    public static final String RECORD_COMPLATE = "record_cap_complate";

    /**
     * Values for setRecordMode; isPicMode and isVideoMode compare against these.
     */
    public static final String MODE_PIC = "record_mode_pic";
    public static final String MODE_VIDEO = "record_mode_video";

    public RecordEditor(CompositorContext compositorContext){
        this.compositorContext = compositorContext;
    }

    @Override
    public String getType() {
        return RecordEditor.class.getName();
    }

    @Override
    public void commit() {

    }

    public void resetSetting() {
        compositorContext.resetSetting();
    }

    public void setTimerOn(boolean timerOn){
        compositorContext.setTimerOn(timerOn);
    }

    public void setRecordMode(String recordMode){
        compositorContext.setRecordMode(recordMode);
    }

    public String getRecordMode(){
        return compositorContext.getRecordMode();
    }

    /**
     * Calls equals on the mode the context returns, so that mode must not be null here; any mode
     * other than the two constants makes both checks false.
     */
    public boolean isPicMode(){
        return getRecordMode().equals(MODE_PIC);
    }
    public boolean isVideoMode(){
        return getRecordMode().equals(MODE_VIDEO);
    }

    public void setRecordSpeed(int recordSpeed){
        compositorContext.setRecordSpeed(recordSpeed);
    }
    public int getRecordSpeed(){
        return compositorContext.getRecordSpeed();
    }

    public void setRecordState(String status){
        compositorContext.setRecordState(status);
    }
    public String getRecordState(){
        return compositorContext.getRecordState();
    }

    public boolean isRecording(){
       return compositorContext.isRecording();
    }

    public void setMaxRecordTime(Integer maxRecordTime){
        compositorContext.setMaxRecordTime(maxRecordTime);
    }

}
