// Stand-in for DinamicX (the dynamic card template engine), which can't be had (an engine; no
// template renders here): the engine's global set-up, the widget builders (c) and data parsers (b)
// it is given.
package com.taobao.android.dinamicx;

import com.taobao.android.dinamicx.model.DXLongSparseArray;

public class DXGlobalInitConfig {

    DXLongSparseArray widgetBuilders;
    DXLongSparseArray dataParsers;

    public static class Builder {
        private final DXGlobalInitConfig config = new DXGlobalInitConfig();

        public Builder c(DXLongSparseArray widgetBuilders) {
            config.widgetBuilders = widgetBuilders;
            return this;
        }

        public Builder b(DXLongSparseArray dataParsers) {
            config.dataParsers = dataParsers;
            return this;
        }
    }
}
