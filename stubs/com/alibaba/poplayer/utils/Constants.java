// Stand-in for the PopLayer SDK (com.alibaba.poplayer): its trigger types.
package com.alibaba.poplayer.utils;

public class Constants {

    public static class AppTrigger {
        public static final int TRIGGER_TYPE_APP_START = 1;
    }
}
