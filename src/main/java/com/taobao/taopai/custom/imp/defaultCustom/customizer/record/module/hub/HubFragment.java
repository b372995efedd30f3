/*
 * Hosts the hub recording screen: it inflates the hub layout, fits it around any display cutout,
 * and then hands the view and the module's params, recorder model and editor session to a
 * RecordLayer. That layer receives back presses, activity results, pause and destroy. The fragment
 * manages the view's focus so its key listener can see the back key. An insets listener stores the
 * cutout height in a field read both for the curtain ratios and for the top bar margin.
 */
package com.taobao.taopai.custom.imp.defaultCustom.customizer.record.module.hub;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.taobao.taopai.business.R;
import com.taobao.taopai.business.util.KitKatCompat;
import com.taobao.taopai.business.util.TPSupportDisplayCutout;
import com.taobao.taopai.container.plugin.PluginCompat;
import com.taobao.taopai.container.record.module.MediaCaptureToolFragment;
import com.taobao.taopai.custom.imp.defaultCustom.customizer.record.module.hub.layer.RecordLayer;
import com.taobao.taopai.media.task.SequenceBuilder;

public class HubFragment extends MediaCaptureToolFragment<HubModule> {

    private RecordLayer mRecordBinding;
    /**
     * Pixel height of the display cutout as last measured by the insets listener; it stays 0 when
     * there is no cutout or when the manufacturer is HUAWEI.
     */
    private int cutOutHeight;
    private View mView;

    private void initKeyEvent(View view) {
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the release of the back key is consumed and forwarded to processBack; the
                // press event and every other key return false and fall through to default
                // handling.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    mRecordBinding.processBack();
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mRecordBinding.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onComplete(SequenceBuilder result) {

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.lay_default_hub, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The binding is built only at the end of onViewCreated, so it can still be null if the
        // fragment is destroyed without ever creating its view.
        if (null != mRecordBinding) {
            mRecordBinding.onDestroy();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (null != mView) {
            // Giving up focus while paused stops the key listener from receiving keys until
            // onResume takes focus back.
            mView.setFocusableInTouchMode(false);
            mView.clearFocus();
        }
        if (mRecordBinding != null) {
            mRecordBinding.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (null != mView) {
            // Focus is requested 200 ms after resume rather than at once; until the view regains
            // focus its key listener does not see the back key.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mView.setFocusableInTouchMode(true);
                    mView.requestFocus();
                }
            }, 200);
        }
    }

    @Override
    protected void onStateUpdated(String key, Object value) {

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mView = view;
        initKeyEvent(view);
        final LinearLayout topFunctionLayout = view.findViewById(R.id.taopai_recorder_video_topfunction_layout);
        KitKatCompat.applyWindowInsetsListener(getActivity().getWindow().getDecorView(), new KitKatCompat.OnApplyWindowInsetsListenerCompat() {
            @Override
            public KitKatCompat.WindowInsetsCompat onApplyWindowInsets(View v, KitKatCompat.WindowInsetsCompat insets) {
                // go fullscreen when the device has no display cutout
                if (!TPSupportDisplayCutout.hasDisplayCutout(getActivity(), insets.getInsets()))
                    getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                cutOutHeight = 0;
                // Example: a 90 px cutout on a non-HUAWEI device sets cutOutHeight to 90, which is
                // added to each curtain height below and moves the top bar down by 45 px.
                if (TPSupportDisplayCutout.hasDisplayCutout(getActivity().getApplicationContext(), insets.getInsets())
                        && !Build.MANUFACTURER.equals("HUAWEI")) {
                    cutOutHeight = TPSupportDisplayCutout.getCutoutHeight(getActivity().getApplicationContext(), insets.getInsets());
                }
                // Each of the three curtain heights is extended by the cutout height, so with no
                // cutout the plain dimension values are used.
                new PluginCompat(mModule.editorSession).setCurtainRatio(new int[]{
                        //3:4
                        getResources().getDimensionPixelOffset(R.dimen.taopai_ratio_3_4) + cutOutHeight,
                        //1:1
                        getResources().getDimensionPixelOffset(R.dimen.taopai_ratio_1_1) + cutOutHeight,
                        //16:9
                        getResources().getDimensionPixelOffset(R.dimen.taopai_ratio_16_9) + cutOutHeight
                });
                return insets;
            }
        });
        // The posted runnable reads cutOutHeight when it runs, using whatever the insets listener
        // has stored by then. With 0 the margin is left alone; otherwise the top bar moves down by
        // half the cutout height.
        topFunctionLayout.post(new Runnable() {
            @Override
            public void run() {
                if (cutOutHeight != 0) {
                    ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) topFunctionLayout.getLayoutParams();
                    params.topMargin += cutOutHeight / 2;
                    topFunctionLayout.setLayoutParams(params);
                }
            }
        });
        // Created last, after the listeners are installed, so callbacks that use mRecordBinding
        // depend on onViewCreated having completed.
        mRecordBinding = new RecordLayer(view, this, mModule.taopaiParams, mModule.recorderModel, mModule.editorSession);
    }
}
