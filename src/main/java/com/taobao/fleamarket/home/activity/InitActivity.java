package com.taobao.fleamarket.home.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.taobao.idlefish.R;
import com.taobao.idlefish.TaoBaoApplication;
import com.taobao.idlefish.startup.blink.FishBlink;
import com.taobao.idlefish.startup.process.FishProcess;

/**
 * Launcher: the privacy gate. Until the user agrees nothing behind FishBlink runs; agreeing stores
 * the consent, runs the boot that MainProcess held back and opens MainActivity. Declining keeps the
 * user here.
 */
public class InitActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (((TaoBaoApplication) getApplication()).authorized()) {
            enterMain();
            return;
        }
        setContentView(R.layout.activity_init);
        findViewById(R.id.privacy_agree).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                agree();
            }
        });
        findViewById(R.id.privacy_disagree).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(InitActivity.this, R.string.privacy_declined_hint, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void agree() {
        ((TaoBaoApplication) getApplication()).setAuthorized();
        if (FishBlink.sFishBlink == null) {
            try {
                FishBlink.prepare(getApplication(), FishProcess.getCurrent().getName());
            } catch (Throwable t) {
                FishProcess.handleException(getApplication(), t);
            }
        }
        enterMain();
    }

    /**
     * Hands this launch's link and extras on to the home screen.
     */
    private void enterMain() {
        Intent intent = new Intent();
        intent.setClassName(this, FishBlink.MAIN_ACTIVITY);
        intent.setData(getIntent().getData());
        if (getIntent().getExtras() != null) {
            intent.putExtras(getIntent().getExtras());
        }
        startActivity(intent);
        finish();
    }
}
