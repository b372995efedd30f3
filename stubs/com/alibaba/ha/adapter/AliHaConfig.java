// Stand-in for the high-availability SDK's start config.
package com.alibaba.ha.adapter;

import android.app.Application;
import android.content.Context;

public class AliHaConfig {
    public boolean isAliyunos;
    public String appKey;
    public String channel;
    public String appVersion;
    public String userNick;
    public Application application;
    public Context context;
}
