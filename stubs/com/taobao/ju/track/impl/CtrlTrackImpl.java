// Stand-in for the tracking SDK's control points: a control's row holds "c.d" (or "c") in "_spm";
// its full spm joins the page's "a.b".
package com.taobao.ju.track.impl;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.taobao.ju.track.JTrack;
import com.taobao.ju.track.constants.Constants;

public class CtrlTrackImpl extends BaseTrackImpl {

    public CtrlTrackImpl(Context context, String name) {
        super(context, name, Constants.CTRL_CSV);
    }

    /** "a.b.c.d" of the control on the activity's page, or null when either is unknown. */
    public String getSpm(Activity activity, String key) {
        String ab = JTrack.Page.getSpmAB(activity);
        String cd = getSpm(key);
        if (TextUtils.isEmpty(ab) || TextUtils.isEmpty(cd)) {
            return null;
        }
        return cd.indexOf('.') < 0 ? ab + "." + cd + ".0" : ab + "." + cd;
    }

    /** "c.cell" of the control in the given cell, or null. */
    public String getSpm(String key, String cell) {
        String cd = getSpm(key);
        if (TextUtils.isEmpty(cd)) {
            return null;
        }
        int dot = cd.indexOf('.');
        return (dot < 0 ? cd : cd.substring(0, dot)) + "." + cell;
    }
}
