/*
 * Hosts the multi-image edit screen. onCreate opens an image-edit session, then checks the launch
 * intent through isParamsAvailable, which normalizes it into a TaopaiParams extra and a list of
 * MediaImage entries. It builds the Dagger editor component from those params and adds
 * ImageMultipleEditFragment using the intent's extras. locate hands the session, bootstrap and
 * component to collaborators, key events go to the fragment, and the session is closed in
 * onDestroy.
 */
package com.taobao.taopai.business.image.edit;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.taobao.taopai.business.DaggerEditorComponent;
import com.taobao.taopai.business.EditorComponent;
import com.taobao.taopai.business.ICheckParamsAvailable;
import com.taobao.taopai.business.R;
import com.taobao.taopai.business.common.ObjectLocator;
import com.taobao.taopai.business.common.model.TaopaiParams;
import com.taobao.taopai.business.draft.DraftHelper;
import com.taobao.taopai.business.image.ImageConfig;
import com.taobao.taopai.business.image.edit.entities.Elements;
import com.taobao.taopai.business.image.edit.entities.MediaImage;
import com.taobao.taopai.business.image.edit.fragment.ImageMultipleEditFragment;
import com.taobao.taopai.business.image.edit.tag.TagEditFragment;
import com.taobao.taopai.business.session.SessionBootstrap;
import com.taobao.taopai.business.session.SessionClient;
import com.taobao.taopai.business.session.Sessions;
import com.taobao.taopai.business.session.SubMission;
import com.taobao.taopai.business.ut.ImageEditPageTracker;
import com.taobao.taopai.business.util.KitKatCompat;
import com.taobao.taopai.business.util.TPSupportDisplayCutout;
import com.taobao.taopai.logging.Log;
import com.taobao.taopai.utils.IntentSupport;
import com.taobao.tixel.api.session.SessionUsage;
import com.ut.mini.UTAnalytics;
import com.ut.mini.UTHitBuilders;

import java.util.ArrayList;
import java.util.List;

public class ImageMultipleEditActivity extends AppCompatActivity implements ICheckParamsAvailable, ObjectLocator<Activity> {

    private ImageMultipleEditFragment mFragment;
    private SessionClient session;

    private EditorComponent component;

    private TaopaiParams taopaiParams;

    private SessionBootstrap bootstrap;
    private DraftHelper mDraftHelper;

    /**
     * Accepts two inputs. The first is a TaopaiParams extra already present on the activity's own
     * intent; the method returns true whenever that extra exists, even without elements. The
     * second is params parsed from the given intent's data URI; that path returns true only when
     * the elements JSON is non-empty.
     */
    @Override
    public boolean isParamsAvailable(Intent intent) {
        if (intent != null) {
            if (getIntent().getSerializableExtra("pissaro_taopai_param") != null) {
                TaopaiParams params = (TaopaiParams) getIntent().getSerializableExtra("pissaro_taopai_param");
                if (params.elements != null && !params.elements.equals("")) {
                    List<MediaImage> mediaList = new ArrayList();
                    List<Elements> elements = JSONObject.parseArray(params.elements, Elements.class);
                    for (Elements element : elements) {
                        MediaImage media = new MediaImage();
                        // This branch uses fileUrl only, with no CDN fallback and no local flag.
                        media.setPath(element.getFileUrl());
                        media.setDraftId(element.getDraftId());
                        mediaList.add(media);
                    }
                    getIntent().putParcelableArrayListExtra("PREVIEW_CHECKED", (ArrayList<MediaImage>) mediaList);
                }
                return true;
            }

            TaopaiParams params = TaopaiParams.from(intent.getData());
            if (params != null) {
                List<MediaImage> mediaList = new ArrayList();
                if (params.elements != null && !params.elements.equals("")) {
                    List<Elements> elements = JSONObject.parseArray(params.elements, Elements.class);
                    for (Elements element : elements) {
                        MediaImage media = new MediaImage();
                        String fileUrl = element.getFileUrl();
                        if (TextUtils.isEmpty(fileUrl)) {
                            fileUrl = element.getCdnUrl();
                        }
                        media.setPath(fileUrl);
                        // An image counts as local only when it came from fileUrl; a CDN fallback
                        // leaves local false.
                        media.setLocal(!TextUtils.isEmpty(element.getFileUrl()));
                        media.setDraftId(element.getDraftId());
                        mediaList.add(media);
                    }
                    ImageConfig.applyConfig(params, 0);
                    // The parsed params are written back as the extra, so the read in onCreate and
                    // the fragment's arguments both find them.
                    getIntent().putExtra("pissaro_taopai_param", params);
                    getIntent().putParcelableArrayListExtra("PREVIEW_CHECKED", (ArrayList<MediaImage>) mediaList);
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public <T> T locate(Activity host, Class<T> spec) {
        // Matches the exact class only; any other spec, including subclasses, gets null.
        if (SessionClient.class == spec) {
            return spec.cast(session);
        }

        if (SessionBootstrap.class == spec) {
            return spec.cast(bootstrap);
        }

        if (EditorComponent.class == spec) {
            return spec.cast(component);
        }

        return null;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        Log.e("Taopai", "ImageMultipleEditActivity");
        // The session and bootstrap are created before super.onCreate, so they exist even when
        // invalid params finish the activity early; onDestroy relies on this when it closes the
        // session.
        bootstrap = Sessions.createBootstrap(this, savedInstanceState);
        session = bootstrap.createSessionClient();
        session.setSubMission(SubMission.IMAGEEDIT);
        session.setUsageHint(SessionUsage.IMAGE_EDIT);
        KitKatCompat.applyWindowInsetsListener(getWindow().getDecorView(), new KitKatCompat.OnApplyWindowInsetsListenerCompat() {
            @Override
            public KitKatCompat.WindowInsetsCompat onApplyWindowInsets(View v, KitKatCompat.WindowInsetsCompat insets) {
                // Marks a display cutout through the static TagEditFragment flag, except when
                // Build.MANUFACTURER equals the single value checked here.
                if (TPSupportDisplayCutout.hasDisplayCutout(getApplicationContext(), insets.getInsets()) && !Build.MANUFACTURER.equals("HUAWEI")) {
                    TagEditFragment.isCutOut = true;
                }
                return insets;
            }
        });
        // The base theme and fullscreen flag are applied before super.onCreate; the params' own
        // theme is applied later, once the params are known.
        setTheme(R.style.Theme_AppBase_Light);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        // Invalid launch data ends the activity before any component or fragment is created.
        if (!isParamsAvailable(getIntent())) {
            finish();
            return;
        }
        taopaiParams = IntentSupport.getSerializableExtra(getIntent(), "pissaro_taopai_param", TaopaiParams.class);
        component = DaggerEditorComponent
            .builder()
            .setActivity(this)
            .setParams(taopaiParams)
            .setSessionClient(session)
            .get();
        Log.e("Taopai", "taopai params: " + JSON.toJSONString(taopaiParams));
        setTheme(taopaiParams.theme);


        mFragment = ImageMultipleEditFragment.newInstance(getIntent().getExtras());
        // commitAllowingStateLoss lets the fragment be added even if the state has already been
        // saved.
        getSupportFragmentManager().beginTransaction().add(android.R.id.content, mFragment).commitAllowingStateLoss();

        // A draft helper is attached only when auto-save is enabled; otherwise the fragment runs
        // without one.
        if (taopaiParams.isOpenDraftAutoSave()) {
            mDraftHelper = new DraftHelper(session.getProject());
            mFragment.setDraftHelper(mDraftHelper);
        }

        UTHitBuilders.UTCustomHitBuilder hitBuilder = new UTHitBuilders.UTCustomHitBuilder("imageedit-old");
        // 设置事件页面
        hitBuilder.setEventPage("taopai");
        UTAnalytics.getInstance().getDefaultTracker().send(hitBuilder.build());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        session.close();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // When a fragment exists, it alone decides the key result; super handles keys only when no
        // fragment was added.
        if (mFragment != null)
            return mFragment.onKeyDownChild(keyCode, event);
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        // The page tracker is told about the pause before super.onPause, and about the resume
        // after super.onResume along with the current params.
        ImageEditPageTracker.TRACKER.onActivityPause(this);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ImageEditPageTracker.TRACKER.onActivityResume(this, taopaiParams);
    }

}
