/*
 * Hosts the recording fragment for the degraded flow. It reads entry parameters from a serialized
 * extra or, failing that, from the intent's data URI, applies legacy feature limits and marks them
 * as degraded. It then puts the parameters back into the intent and passes all extras to a new
 * fragment added over the content area. Activity results and the back key are forwarded to that
 * fragment.
 */
package com.taobao.taopai.business.degrade.record;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;

import com.taobao.taopai.business.bizrouter.BaseControllerActivity;
import com.taobao.taopai.business.common.model.TaopaiParams;
import com.taobao.taopai.business.util.KitKatCompat;

/**
 * (降生版)视频录制入口
 */
public class DegradeRecordVideoActivity extends BaseControllerActivity {
    private TaopaiParams mTaopaiParams;
    private DegradeRecordVideoFragment fragment;

    /**
     * 音频服务改从ApplicationContext获取
     */
    @Override
    protected void attachBaseContext(Context baseContext) {
        // Only AUDIO_SERVICE lookups go to the application context; every other service still
        // comes from the base context.
        super.attachBaseContext(new ContextWrapper(baseContext){
            @Override
            public Object getSystemService(String name) {
                if(Context.AUDIO_SERVICE.equals(name)){
                    return  getApplicationContext().getSystemService(name);
                }
                return super.getSystemService(name);
            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results reach the fragment only once onCreate has created it.
        if(fragment != null){
            fragment.onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate( @Nullable Bundle savedInstanceState) {
        final Intent intent = getIntent();
        // 参数解析
        initTaopaiParams(intent);

        // 清空保存的状态
        if(savedInstanceState!=null){
            // Cleared before super.onCreate, so the superclass receives an empty bundle rather
            // than the earlier instance's state, and only the fragment created below is added.
            savedInstanceState.clear();
        }

        super.onCreate(savedInstanceState);

        // The fragment receives the parsed parameters under this key along with the original
        // extras.
        intent.putExtra("pissaro_taopai_param", mTaopaiParams);

        fragment = new DegradeRecordVideoFragment();
        fragment.setArguments(intent.getExtras());

        getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitAllowingStateLoss();

    }

    /**
     * 解析参数
     */
    private void initTaopaiParams(Intent intent) {
        // 没有序列化参数时从Uri解析
        if (intent.getSerializableExtra("taopai_enter_param") == null && intent.getData()!=null) {
            mTaopaiParams = TaopaiParams.from(intent.getData());
            KitKatCompat.applyLegacyFeatureLimits(mTaopaiParams);
            mTaopaiParams.isDegradeTaopai = true;
        } else {
            // Taken whenever the serialized extra is present, and also whenever the intent carries
            // no data URI.
            mTaopaiParams = (TaopaiParams) intent.getSerializableExtra("taopai_enter_param");
            KitKatCompat.applyLegacyFeatureLimits(mTaopaiParams);
            mTaopaiParams.isDegradeTaopai = true;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed here and left to fragment.processBack, so this method never lets
        // the framework's default back handling run.
        if(KeyEvent.KEYCODE_BACK== keyCode){
            fragment.processBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
