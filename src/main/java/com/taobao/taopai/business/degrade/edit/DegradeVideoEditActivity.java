/*
 * Shows a DegradeVideoEditFragment full-screen in the activity's content container and passes it
 * the launching intent's extras as arguments.
 */
package com.taobao.taopai.business.degrade.edit;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.taobao.taopai.business.bizrouter.BaseControllerActivity;

public class DegradeVideoEditActivity extends BaseControllerActivity {

    private DegradeVideoEditFragment fragment;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An existing fragment is reused only when the activity is restored from saved state; on a
        // fresh start a new fragment is always added, even if one is already present in the
        // content view.
        if (savedInstanceState != null && getSupportFragmentManager()
                .findFragmentById(android.R.id.content) instanceof DegradeVideoEditFragment) {
            fragment = (DegradeVideoEditFragment) getSupportFragmentManager()
                    .findFragmentById(android.R.id.content);
            return;
        }
        fragment = new DegradeVideoEditFragment();
        fragment.setArguments(getIntent().getExtras());
        getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitAllowingStateLoss();
    }
}
