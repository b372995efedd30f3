// Stand-in for AliWeex (the Weex SDK's app layer), which can't be had (an engine): initSDKEngine
// marks the engine as started; no Weex page renders here.
package com.alibaba.aliweex;

public class AliWXSDKEngine {

    private static volatile boolean sInited;

    public static void initSDKEngine() {
        sInited = true;
    }
}
