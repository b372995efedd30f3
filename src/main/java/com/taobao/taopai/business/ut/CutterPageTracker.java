/*
 * Tracks button events on the video import and cut page. Each method sends one control hit named
 * after the action through the ActivityTracker path, and frame switches add the chosen aspect
 * ratio as an extra field.
 */
package com.taobao.taopai.business.ut;

import com.taobao.taopai.business.common.model.TaopaiParams;

import java.util.HashMap;
import java.util.Map;

public class CutterPageTracker extends ActivityTracker{

    public CutterPageTracker() {
        super("Page_VideoImportCut",VIDEO_IMPORT_CUT_SPM_CNT);
    }

    public static final CutterPageTracker TRACKER = new CutterPageTracker();
    /**
     * The constructor reads this while TRACKER is being built, and because it is a compile-time
     * constant it is already set at that point.
     */
    public static final String VIDEO_IMPORT_CUT_SPM_CNT="a211fk.12544048";


    public void trackFrameSwitch(TaopaiParams params, int currentState) {

        Map<String,String> map = new HashMap<>();
        // These are bit flags, and each case matches exactly one flag, so a state with several
        // bits set matches no case.
        final int FRAME_SWITCH_16_9 = 1;
        final int FRAME_SWITCH_1_1 = 1 << 1;
        final int FRAME_SWITCH_4_3 = 1 << 2;
        final int FRAME_SWITCH_ORIGINAL = 1 << 3;

        // The codes sent do not follow bit order: 4:3 is sent as 0, 16:9 as 1, 1:1 as 2 and
        // original as 3, and an unknown state sends the hit with no Frameswitch field.
        switch (currentState) {
            case FRAME_SWITCH_16_9:
                map.put("Frameswitch","1");
                break;
            case FRAME_SWITCH_1_1:
                map.put("Frameswitch","2");
                break;
            case FRAME_SWITCH_4_3:
                map.put("Frameswitch","0");
                break;
            case FRAME_SWITCH_ORIGINAL:
                map.put("Frameswitch","3");
                break;
        }
        sendButtonHitWithExtra("sizevideo",params,map);
    }


    public void trackDelete(TaopaiParams params) {
        sendButtonHit("deletevideo",params);
    }

    public void trackSplit(TaopaiParams params) {
        sendButtonHit("splitevideo",params);
    }

    public void trackRotate(TaopaiParams params) {
        sendButtonHit("rotatevideo",params);
    }

    public void trackSure(TaopaiParams params) {
        sendButtonHit("VideoImportCut_Sure",params);
    }

    public void trackCancel(TaopaiParams params) {
        sendButtonHit("VideoImportCut_Cancel",params);
    }

    public void trackTimeLine(TaopaiParams params) {
        sendButtonHit("VideoImportCut_TimeLine",params);

    }
}
