// Stand-in for the tracking SDK's extension (custom event) points.
package com.taobao.ju.track.impl;

import android.content.Context;

import com.taobao.ju.track.constants.Constants;

public class ExtTrackImpl extends BaseTrackImpl {

    public ExtTrackImpl(Context context, String name) {
        super(context, name, Constants.EXT_CSV);
    }
}
