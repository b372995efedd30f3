package com.taobao.idlefish.router;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.taobao.fleamarket.home.activity.InitActivity;

/**
 * Entry for links from outside (fleamarket://...): passes the link on through the launcher,
 * which asks for consent first if needed and then opens the home screen with it.
 */
public class JumpActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent(this, InitActivity.class);
        intent.setData(getIntent().getData());
        if (getIntent().getExtras() != null) {
            intent.putExtras(getIntent().getExtras());
        }
        startActivity(intent);
        finish();
    }
}
