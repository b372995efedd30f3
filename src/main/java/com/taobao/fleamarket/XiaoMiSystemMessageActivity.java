package com.taobao.fleamarket;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Opened when a system push message is tapped: brings the app up through its launcher entry,
 * passing the message's data on, and closes.
 */
public class XiaoMiSystemMessageActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent launch = getPackageManager().getLaunchIntentForPackage(getPackageName());
        if (launch != null) {
            launch.setData(getIntent().getData());
            startActivity(launch);
        }
        finish();
    }
}
