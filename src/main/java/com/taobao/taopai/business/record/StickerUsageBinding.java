/*
 * Maps a sticker action type (0 to 3) to its localized tip text.
 */
package com.taobao.taopai.business.record;

import android.content.res.Resources;

import com.taobao.taopai.business.R;

public class StickerUsageBinding {
    public static String getActionTip(Resources resources, int actionType) {
        int tipRes;
        switch (actionType) {
            case 3:
                tipRes = R.string.tp_action_tip_nod_head;
                break;
            case 2:
                tipRes = R.string.tp_action_tip_blink;
                break;
            case 1:
                tipRes = R.string.tp_action_tip_eye_brow;
                break;
            case 0:
                tipRes = R.string.tp_action_tip_open_mouse;
                break;
            // Unknown action types give an empty string without touching the resources.
            default:
                return "";
        }
        return resources.getString(tipRes);
    }
}
