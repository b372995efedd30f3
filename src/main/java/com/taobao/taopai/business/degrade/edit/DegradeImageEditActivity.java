/*
 * Shows a DegradeImageEditFragment full-screen in the activity's content container and hands it
 * the launching intent's extras as arguments, so it can read the image paths and Taopai
 * parameters.
 */
package com.taobao.taopai.business.degrade.edit;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.taobao.taopai.business.bizrouter.BaseControllerActivity;

public class DegradeImageEditActivity extends BaseControllerActivity {

    private DegradeImageEditFragment fragment;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the fragment manager has already restored a DegradeImageEditFragment into the
        // content view, that one is reused, because adding another here would stack a second copy
        // over it.
        if (getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof DegradeImageEditFragment) {
            fragment = (DegradeImageEditFragment) getSupportFragmentManager().findFragmentById(android.R.id.content);
            return;
        }
        fragment = new DegradeImageEditFragment();
        fragment.setArguments(getIntent().getExtras());
        getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitAllowingStateLoss();
    }
}
