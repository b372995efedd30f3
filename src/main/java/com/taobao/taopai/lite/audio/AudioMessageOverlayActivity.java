/*
 * Shows the audio message screen in a window anchored to the bottom. It reads TaopaiParams from
 * the intent's data URI, adds the fragment once, and serves those params through ObjectLocator.
 * Pause and resume are reported to the page tracker.
 */
package com.taobao.taopai.lite.audio;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;

import com.taobao.taopai.business.common.ObjectLocator;
import com.taobao.taopai.business.common.model.TaopaiParams;
import com.taobao.taopai.lite.tracking.AudioMessagePageTracker;

public class AudioMessageOverlayActivity extends AppCompatActivity implements ObjectLocator<Void> {
    private TaopaiParams taopaiParams;

    @Override
    public <T> T locate(Void request, Class<T> interfaceClass) {
        if (TaopaiParams.class == interfaceClass) {
            return interfaceClass.cast(this.taopaiParams);
        }
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setFinishOnTouchOutside(false);
        this.taopaiParams = TaopaiParams.from(this.getIntent().getData());
        this.getWindow().setGravity(Gravity.BOTTOM | Gravity.FILL_HORIZONTAL);
        // On recreation the fragment manager restores the existing fragment, so a new one is added
        // only on first creation.
        if (null == savedInstanceState) {
            AudioMessageFragment fragment = new AudioMessageFragment();
            this.getSupportFragmentManager()
                    .beginTransaction()
                    .add(android.R.id.content, fragment)
                    .commit();
        }
    }

    @Override
    protected void onPause() {
        AudioMessagePageTracker.TRACKER.onActivityPause(this);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AudioMessagePageTracker.TRACKER.onActivityResume(this, this.taopaiParams);
    }
}
