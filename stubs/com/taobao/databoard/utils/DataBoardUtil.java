// Stand-in for the DataBoard tool's view tagging (com.taobao.databoard.utils.DataBoardUtil): keeps
// the spm each view is tagged with, for the board to show.
package com.taobao.databoard.utils;

import android.view.View;

import java.util.Map;
import java.util.WeakHashMap;

public class DataBoardUtil {
    private static final Map<View, String> spmTags = new WeakHashMap<View, String>();

    public static synchronized void setSpmTag(View view, String spm) {
        if (view != null) {
            spmTags.put(view, spm);
        }
    }

    public static synchronized String getSpmTag(View view) {
        return spmTags.get(view);
    }
}
