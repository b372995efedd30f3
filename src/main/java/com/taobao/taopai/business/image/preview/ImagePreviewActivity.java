/*
 * Hosts one image-preview fragment as the whole content view, handing it the launch intent's
 * extras, and passes the back key to it. The TaopaiParams extra read in onCreate supplies the
 * theme and is later given to the page tracker on resume.
 */
package com.taobao.taopai.business.image.preview;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;

import com.taobao.taopai.business.R;
import com.taobao.taopai.business.bizrouter.BaseControllerActivity;
import com.taobao.taopai.business.common.model.TaopaiParams;
import com.taobao.taopai.business.image.preview.fragment.ImagePreviewFragment;
import com.taobao.taopai.business.ut.ImagePreviewPageTracker;
import com.taobao.taopai.utils.IntentSupport;

public class ImagePreviewActivity extends BaseControllerActivity {

    private ImagePreviewFragment previewFragment;

    private TaopaiParams taopaiParams;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // A theme is applied before super.onCreate so the base activity starts with it. The theme
        // from the parsed params is applied further down.
        setTheme(R.style.Theme_AppBase_Light);
        super.onCreate(savedInstanceState);
        taopaiParams = IntentSupport.getExtra(getIntent(), "pissaro_taopai_param", TaopaiParams.class);
        Bundle bundle;
        // If reading the extras throws, an empty bundle is used instead, so the fragment is still
        // created.
        try {
           bundle = getIntent().getExtras();
        } catch (Throwable throwable) {
            bundle = new Bundle();
        }
        setTheme(taopaiParams.theme);
        // When the activity is recreated, the framework has already restored the fragment into
        // android.R.id.content. Looking it up here keeps a second copy from being added.
        if (savedInstanceState != null) {
            previewFragment = (ImagePreviewFragment) getSupportFragmentManager().findFragmentById(android.R.id.content);
        }
        if (previewFragment == null) {
            previewFragment = ImagePreviewFragment.newInstance(bundle);
            // commitAllowingStateLoss lets the add go through even if the activity's state has
            // already been saved.
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, previewFragment).commitAllowingStateLoss();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key, so only the fragment decides what back does. Every
        // other key gets the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            previewFragment.onBackPressed();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onPause() {
        // The tracker is told about the pause before super.onPause. On resume it is told after
        // super.onResume.
        ImagePreviewPageTracker.TRACKER.onActivityPause(this);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ImagePreviewPageTracker.TRACKER.onActivityResume(this, taopaiParams);
    }
}
