package com.taobao.taopai.common;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * Opens pages by URL. navigation(context) starts a request that the other calls fill in before
 * start(url).
 */
public interface ITPNavAdapter {

    ITPNavAdapter navigation(Context context);

    ITPNavAdapter withFragment(Fragment fragment);

    ITPNavAdapter forResult(int requestCode);

    ITPNavAdapter putExtra(Bundle extras);

    ITPNavAdapter addFlags(int flags);

    boolean start(String url);

    void openPage(Context context, String url);

    void openH5Page(Context context, String url);

    void openPageForResult(Activity activity, String url, int requestCode);
}
