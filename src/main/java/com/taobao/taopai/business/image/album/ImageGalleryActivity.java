/*
 * Album entry activity. It first builds TaopaiParams from the intent extra or the intent's data
 * URI and finishes at once when none can be made. When the gallery is downgraded for the business
 * scene, it hands everything to FallbackImagePickerLauncher and keeps it in fallbackLauncher.
 * Otherwise, after storage permission is granted, it attaches an ImageGalleryFragment or
 * UnityGalleryFragment to the content view. A non-null fallbackLauncher marks fallback mode, and
 * onActivityResult and onKeyDown both branch on it.
 */
package com.taobao.taopai.business.image.album;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;

import com.taobao.taopai.business.ICheckParamsAvailable;
import com.taobao.taopai.business.R;
import com.taobao.taopai.business.bizrouter.BaseControllerActivity;
import com.taobao.taopai.business.common.model.TaopaiParams;
import com.taobao.taopai.business.image.ImageConfig;
import com.taobao.taopai.business.image.Pissarro;
import com.taobao.taopai.business.image.album.fragment.BasicGalleryFragment;
import com.taobao.taopai.business.image.album.fragment.ImageGalleryFragment;
import com.taobao.taopai.business.image.album.fragment.UnityGalleryFragment;
import com.taobao.taopai.business.image.external.Config;
import com.taobao.taopai.business.image.util.permission.PermissionGainer;
import com.taobao.taopai.business.ut.ImageGalleryPageTracker;
import com.taobao.taopai.business.util.OrangeUtil;
import com.taobao.taopai.business.util.ToastUtil;

/**
 * 多图相册
 */
public class ImageGalleryActivity extends BaseControllerActivity implements ICheckParamsAvailable {

    private BasicGalleryFragment galleryFragment;
    private FallbackImagePickerLauncher fallbackLauncher;

    /**
     * The two request codes separate the system picker result from the edit page result, so they
     * must stay distinct.
     */
    private static final int REQUEST_FALLBACK_PICK = 1;
    private static final int REQUEST_PREVIEW = 2;

    private String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE};
    private TaopaiParams mTaopaiParams;

    private boolean hasFallbackLauncher() {
        return fallbackLauncher != null;
    }

    /**
     * Every finish path uses this fade/slide-out animation, including the launcher's calls to
     * finish().
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_slide_out_bottom);
    }

    @Override
    public boolean isParamsAvailable(Intent intent) {
        if (intent == null) {
            return false;
        }
        if (getIntent().getSerializableExtra("pissaro_taopai_param") == null) {
            mTaopaiParams = TaopaiParams.from(intent.getData());
            if (mTaopaiParams != null) {
                getIntent().putExtra("pissaro_taopai_param", mTaopaiParams);
            }
        } else {
            mTaopaiParams = (TaopaiParams) getIntent().getSerializableExtra("pissaro_taopai_param");
        }
        if (mTaopaiParams == null) {
            return false;
        }

        // ImageConfig.applyConfig runs only after params exist, with photoMax as its second
        // argument.
        ImageConfig.applyConfig(mTaopaiParams, mTaopaiParams.photoMax);
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Outside fallback mode, only the super call runs here.
        if (hasFallbackLauncher()) {
            switch (requestCode) {
                case REQUEST_FALLBACK_PICK:
                    fallbackLauncher.onPickResult(resultCode, data, REQUEST_PREVIEW);
                    break;
                case REQUEST_PREVIEW:
                    // The edit page's result code and data are passed straight back to this
                    // activity's caller.
                    setResult(resultCode, data);
                    finish();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        setTheme(R.style.Theme_AppBase_Light);
        super.onCreate(savedInstanceState);

        if (!isParamsAvailable(getIntent())) {
            finish();
            return;
        }
        // In fallback mode, photoMax becomes the picker's selection limit and no fragment or theme
        // from params is set up.
        if (OrangeUtil.isImageGalleryDowngraded(mTaopaiParams.bizScene)) {
            int maxCount = 1;
            if (mTaopaiParams != null) {
                maxCount = mTaopaiParams.photoMax;
            }
            fallbackLauncher = new FallbackImagePickerLauncher(this, maxCount);
            fallbackLauncher.checkPermissionThenPick(REQUEST_FALLBACK_PICK);
            return;
        }

        setTheme(mTaopaiParams.theme);
        Config config = Pissarro.getInstance().getConfig();

        // The intent extras, including any params written back by isParamsAvailable, become the
        // fragment's arguments.
        Bundle args = null;
        try {
            args = getIntent().getExtras();
        } catch (Throwable t) {
            t.toString();
        }
        if (args == null) {
            args = new Bundle();
        }
        // A recreated activity keeps the gallery that its fragment manager restored.
        if (savedInstanceState != null) {
            galleryFragment = (BasicGalleryFragment) getSupportFragmentManager().findFragmentById(android.R.id.content);
            if (galleryFragment != null) {
                return;
            }
        }
        // The Pissarro config decides which gallery fragment implementation is created.
        if (config.isImageGalleryEnabled()) {
            galleryFragment = new ImageGalleryFragment();
        } else {
            galleryFragment = new UnityGalleryFragment();
        }
        galleryFragment.setArguments(args);
        // The fragment is attached only after the permission is granted. commitAllowingStateLoss
        // lets that callback commit even if the activity state has already been saved.
        PermissionGainer
            .with(this, permissions)
            .rationale(getString(R.string.taopai_pissarro_album_rational_str))
            .onGranted(new Runnable() {
                @Override
                public void run() {
                    getSupportFragmentManager().beginTransaction().add(android.R.id.content, galleryFragment)
                        .commitAllowingStateLoss();
                }
            })
            .onDenied(new Runnable() {
                @Override
                public void run() {
                    ToastUtil.toastShow(ImageGalleryActivity.this, R.string.taopai_pissarro_album_rational_str);
                    finish();
                }
            })
            .execute();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //fallback模式下没有galleryFragment
        if (hasFallbackLauncher()) {
            return super.onKeyDown(keyCode, event);
        }
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            galleryFragment.onKeyDown(keyCode);
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Page pause and resume are reported to ImageGalleryPageTracker, and resume also passes
        // the current params.
        ImageGalleryPageTracker.TRACKER.onActivityPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ImageGalleryPageTracker.TRACKER.onActivityResume(this, mTaopaiParams);
    }

}
