/*
 * Drives the video edit screen for one session. The constructor stores its collaborators and
 * builds the module manager. create() then builds the compositing player on the Activity's shared
 * TextureView, sizes the preview overlay to the project's aspect ratio, binds a MediaEditorManager
 * to the module manager, and registers the color, module and activity-callback plugins.
 * setOrientation reruns the overlay sizing. destroy() closes the player, editor manager, session
 * client and module manager, then releases the custom provider that the constructor loaded with
 * the parameters.
 */
package com.taobao.taopai.container.edit;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.taobao.taopai.business.R;
import com.taobao.taopai.business.common.model.TaopaiParams;
import com.taobao.taopai.business.edit.AspectRatioBinding;
import com.taobao.taopai.business.project.Project;
import com.taobao.taopai.business.project.ProjectCompat;
import com.taobao.taopai.business.session.SessionBootstrap;
import com.taobao.taopai.business.session.SessionClient;
import com.taobao.taopai.business.session.SubMission;
import com.taobao.taopai.business.util.ScreenUtils;
import com.taobao.taopai.container.edit.comprovider.CompositorContext;
import com.taobao.taopai.container.edit.comprovider.DefaultVideoSupply;
import com.taobao.taopai.container.edit.module.EditorModuleManagerV2;
import com.taobao.taopai.container.plugin.imp.editPlugin.VECallActivityPlugin;
import com.taobao.taopai.container.plugin.imp.editPlugin.VEContainerColorPlugin;
import com.taobao.taopai.container.plugin.imp.editPlugin.VEModulePlugin;
import com.taobao.taopai.custom.CustomManager;
import com.taobao.taopai.graphics.TextureViewSurfaceHolder;

public class BaseEditorContainerV2 {
    protected final SessionClient sessionClient;
    protected final EditorModuleManagerV2 moduleManager;
    protected ActivityCallback callback;
    private final FragmentManager mFragmentManager;
    private final SessionBootstrap session;
    private Activity mActivity;
    protected int mOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    protected final TaopaiParams mTaopaoParameters;
    private View overlayView;
    protected AspectRatioBinding aspectRatioBinding;
    private CompositingPlayerWrap player;
    private FrameLayout editContainer;
    private MediaEditorManager mMediaEditorManager;
    private View rootView;

    /**
     * Only stores state and builds the module manager; views and the player are not touched until
     * create(). The parameters pushed into the CustomManager singleton here are released by
     * destroy().
     */
    public BaseEditorContainerV2(Activity activity, FragmentManager fragmentManager, SessionClient sessionClient, TaopaiParams taopaiParams, SessionBootstrap sessionBootstrap, ActivityCallback activityCallback) {
        this.callback = activityCallback;
        this.sessionClient = sessionClient;
        this.mTaopaoParameters = taopaiParams;
        this.session = sessionBootstrap;
        this.mFragmentManager = fragmentManager;
        this.mActivity = activity;
        CustomManager.getInstance().setTaopaiParameters(taopaiParams);
        this.moduleManager = new EditorModuleManagerV2(mFragmentManager, this.mActivity);
    }

    /**
     * Must run before anything uses player or aspectRatioBinding. create() wraps the player right
     * after this, and setAspectRatio reads the binding built here.
     */
    private void initPlayer() {
        sessionClient.setSubMission(SubMission.VIDEOEDIT);
        Project project = sessionClient.getProject();
        overlayView = mActivity.findViewById(R.id.ly_taopai_preview_overlay_container);
        aspectRatioBinding = new AspectRatioBinding(overlayView);
        TextureView shareSurface = mActivity.findViewById(R.id.taopai_share_surface);
        TextureViewSurfaceHolder surfaceHolder = new TextureViewSurfaceHolder(shareSurface);
        surfaceHolder.setFixedSize(project.getWidth(), project.getHeight());
        player = new CompositingPlayerWrap(session.createPlayer(sessionClient, surfaceHolder));
        setAspectRatio(ProjectCompat.getAspectRatio(project));
        player.getPlayer().setProject(project);
    }

    /**
     * Mutates the overlay view's existing layout params. Orientation and screen size choose the
     * width and left margin, the ratio chooses the top margin and gravity, and the binding
     * receives the ratio last.
     */
    private void setAspectRatio(float aspectRatio) {
        View view = aspectRatioBinding.getView();
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        int screenWidth = ScreenUtils.getScreenWidth(mActivity);
        int screenHeight = ScreenUtils.getScreenHeight(mActivity);
        boolean useFullscreen = (float) screenWidth / screenHeight == 0.88709676f && aspectRatio < 1;
        // Landscape, or full-screen mode, centres a 9:16 column sized from the screen height.
        // Full-screen needs an exact float match against the constant above plus a ratio below 1.
        // On a 1920x1080 screen, width is 9*1080/16 = 607 with integer division, and the left
        // margin is (1920-607)/2 = 656. Any other orientation keeps the previous width and margin.
        if ((mOrientation == Configuration.ORIENTATION_LANDSCAPE || useFullscreen)) {
            params.width = 9 * screenHeight / 16;
            params.leftMargin = (screenWidth - params.width) / 2;
        } else if (mOrientation == Configuration.ORIENTATION_PORTRAIT) {
            params.width = screenWidth;
            params.leftMargin = 0;
        }
        // Ratios above 1 and exactly 1 each read their own top-margin dimension, while 0.75
        // changes only gravity. Every other ratio keeps the earlier margin and gravity. All
        // comparisons are exact float equality.
        if (aspectRatio > 1) {
            params.topMargin = mActivity.getResources().getDimensionPixelOffset(R.dimen.taopai_share_video_16_9_margin_top);
            aspectRatioBinding.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        } else if (aspectRatio == 1) {
            params.topMargin = mActivity.getResources().getDimensionPixelOffset(R.dimen.taopai_share_video_1_1_margin_top);
            aspectRatioBinding.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        } else if (aspectRatio == 0.75f) {
            aspectRatioBinding.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        }
        view.setLayoutParams(params);
        aspectRatioBinding.setAspectRatio(aspectRatio);
    }


    /**
     * Looks up the overlay, surface and edit_container views through the Activity, not through
     * getView()'s root, so those views must already be in the Activity's hierarchy. Each call
     * builds a new player and editor manager.
     */
    public final void create() {
        initPlayer();
        editContainer = mActivity.findViewById(R.id.edit_container);
        DefaultVideoSupply superDelegate = new DefaultVideoSupply(player);
        CompositorContext mCompositorContext = new CompositorContext();
        mCompositorContext.setDelegate(superDelegate);
        mMediaEditorManager = new MediaEditorManager(sessionClient, sessionClient.getProject(), mCompositorContext);
        moduleManager.bind(mMediaEditorManager, mTaopaoParameters);
        moduleManager.openCustomizerHub();

        //颜色管理注册
        VEContainerColorPlugin veContainerColorPlugin = new VEContainerColorPlugin(editContainer);
        mMediaEditorManager.addPlugin(veContainerColorPlugin);
        //Module管理注册
        VEModulePlugin veModulePlugin = new VEModulePlugin(moduleManager);
        mMediaEditorManager.addPlugin(veModulePlugin);
        //与Activity通信注册
        VECallActivityPlugin veCallActivityPlugin = new VECallActivityPlugin(callback);
        mMediaEditorManager.addPlugin(veCallActivityPlugin);
    }

    /**
     * Each resource is null-checked so destroy() also works when create() never ran. After it
     * returns, the editor manager's plugin list is null, so this container cannot be reused.
     */
    public final void destroy() {
        if (player != null) {
            player.getPlayer().close();
        }
        if (mMediaEditorManager != null) {
            mMediaEditorManager.destroy();
        }

        if (sessionClient != null) {
            sessionClient.close();
        }

        callback = null;
        moduleManager.destroy();
        CustomManager.getInstance().releaseProvider();
    }

    /**
     * Expects Configuration orientation values, as setAspectRatio compares against them. It must
     * follow create(), which builds aspectRatioBinding.
     */
    public void setOrientation(int orientation) {
        mOrientation = orientation;
        setAspectRatio(ProjectCompat.getAspectRatio(sessionClient.getProject()));
    }

    public final void pause() {
        if (player != null) {
            player.getPlayer().stopRecording();
        }
    }

    public final void resume() {
        if (player != null) {
            player.getPlayer().releaseResources();
        }
    }

    public final void start() {
        if (player != null) {
            player.getPlayer().startRecording();
        }
    }

    public final void stop() {
        if (player != null) {
            player.getPlayer().resume();
        }
    }


    /**
     * Inflates once and then caches the view. With a null parent, the layout root's own layout
     * attributes are not applied.
     */
    public final View getView() {
        if (rootView == null) {
            rootView = LayoutInflater.from(mActivity).inflate(R.layout.ly_edit_container, null);
        }
        return rootView;
    }

    /**
     * Handed to VECallActivityPlugin in create(); the container drops its own reference in
     * destroy().
     */
    public interface ActivityCallback {

        //跳转至合成页面
        void gotoMergeActivity();

        //跳转至选择封面
        void openSelectCover();

        void finish();
    }


}
