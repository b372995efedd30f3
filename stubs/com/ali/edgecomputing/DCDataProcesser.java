// Stand-in for the edge computing SDK (com.ali.edgecomputing), which can't be had: a processor of
// the data the collector gathers.
package com.ali.edgecomputing;

import android.content.Context;

import java.util.Map;

public interface DCDataProcesser {

    void onProcess(Context context, Map<String, Object> data, String info);
}
