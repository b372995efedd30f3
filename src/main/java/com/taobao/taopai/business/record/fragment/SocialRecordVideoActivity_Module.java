/*
 * Hosts SocialRecordVideoFragment full-screen in the activity's content view and forwards activity
 * results to it. The fragment's arguments are the launch intent's extras plus mTaopaiParams. The
 * activity wraps its base context so that audio system-service lookups go to the application
 * context. Any saved-state bundle handed to beforeSuperCreate is emptied, so nothing from it
 * reaches later steps.
 */
package com.taobao.taopai.business.record.fragment;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Bundle;

import com.taobao.taopai.business.common.BaseActivity;

public class SocialRecordVideoActivity_Module extends BaseActivity {
    private SocialRecordVideoFragment fragment;
    @Override
    protected void attachBaseContext(Context base) {
        // Wrapping the base context routes every getSystemService call made on this activity's
        // context through the override below.
        super.attachBaseContext(new ContextWrapper(base) {
            @Override
            public Object getSystemService(String name) {
                // 音频服务从 Application 的 Context 获取
                if ("audio".equals(name)) {
                    return getApplicationContext().getSystemService(name);
                }
                return super.getSystemService(name);
            }
        });
    }

    @Override
    protected void beforeSuperCreate(Bundle savedInstanceState) {
        super.beforeSuperCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // 清空被系统保存的状态
            savedInstanceState.clear();
        }
    }

    @Override
    protected void init() {
        getIntent().putExtra("pissaro_taopai_param",mTaopaiParams);

        fragment = new SocialRecordVideoFragment();
        fragment.setArguments(getIntent().getExtras());
        // commitAllowingStateLoss lets the add go through even after state has been saved, at the
        // cost of the transaction being lost on restore.
        getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitAllowingStateLoss();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The fragment stays null until init runs, so results that arrive earlier are not
        // forwarded.
        if (fragment != null) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
