/*
 * Builds editor modules and shows them as fragments in an activity's layout. The constructor picks
 * up optional hub and module customizers and registers module factories by group name. bind must
 * run before any show call, since it supplies the MediaEditorManager that creates sessions and the
 * params handed to modules. showModule creates a group and a per-module session on demand, then
 * places the group's "-panel" and "-overlay" modules into their containers. commitModule or
 * rollbackModule ends that session.
 */
package com.taobao.taopai.container.edit.module;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup.LayoutParams;

import com.taobao.taopai.business.R.id;
import com.taobao.taopai.business.common.model.TaopaiParams;
import com.taobao.taopai.container.edit.MediaEditorManager;
import com.taobao.taopai.container.edit.MediaEditorSession;
import com.taobao.taopai.container.edit.base.Size;
import com.taobao.taopai.container.edit.impl.BuildInModuleFactory;
import com.taobao.taopai.container.edit.module.show.fragment.EmptyFragment;
import com.taobao.taopai.container.module.CustomModule;
import com.taobao.taopai.container.module.CustomModuleGroup;
import com.taobao.taopai.container.module.fragment.CustomFragment;
import com.taobao.taopai.custom.CustomManager;
import com.taobao.taopai.custom.api.TaopaiCustomizer;
import com.taobao.taopai.custom.api.edit.EditorVideoCustomizer;
import com.taobao.taopai.custom.api.edit.EditorVideoHubCustomizer;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class EditorModuleManagerV2 {
    public static final String PROPERTY_SHOW_NAME = "name";
    public static final String PROPERTY_SHOW_TYPE = "showType";

    private final FragmentManager mFragmentManager;
    private final EmptyFragment emptyFragment;
    /**
     * Held weakly so the manager does not keep the activity alive; view lookups call get()
     * directly, so they need the activity to still exist.
     */
    private WeakReference<Activity> mActivity;

    private EditorVideoHubCustomizer hubCustomizer;
    private EditorVideoCustomizer mCustomizerTool;
    private MediaEditorManager mediaEditorManager;

    private TaopaiParams taopaiParams;
    private MediaEditorSession mEditorSession;


    /**
     * Group name to factory, filled by registerFactory; a name registered twice keeps the last
     * factory.
     */
    private final HashMap<String, IModuleFactory> moduleFactories = new HashMap<String, IModuleFactory>();
    private final HashMap<String, CustomModuleGroup> moduleGroups = new HashMap<String, CustomModuleGroup>();
    /**
     * One session per shown module name, created on first show and removed on commit or rollback.
     */
    private final HashMap<String, MediaEditorSession> editorSessions = new HashMap<String, MediaEditorSession>();


    public EditorModuleManagerV2(final FragmentManager fragmentManager,Activity activity) {
        this.mActivity = new WeakReference<>(activity);
        this.mFragmentManager = fragmentManager;

        //注册自定义hub模块
        TaopaiCustomizer customizer = CustomManager.getInstance().getCustomizer(4);
        if (customizer instanceof EditorVideoHubCustomizer) {
            hubCustomizer = (EditorVideoHubCustomizer) customizer;
        }

        //注册自定义模块
        TaopaiCustomizer customizer1 = CustomManager.getInstance().getCustomizer(2);
        if (customizer1 instanceof EditorVideoCustomizer) {
            mCustomizerTool = (EditorVideoCustomizer)customizer1;
        }


        //注册默认模块实现
        registerFactory(new BuildInModuleFactory());


        //注册自定义模块
        if (mCustomizerTool != null){
            registerFactory(mCustomizerTool);
        }

        emptyFragment = new EmptyFragment();
    }

    /**
     * Default panel size when a module reports none: full width and a third of the height with
     * integer division, e.g. 1080x1920 gives 1080x640.
     */
    private Size computePanelSize(int width, int height) {
        return new Size(width, height / 3);
    }

    /**
     * Uses a cached group, else the factory registered for the name, falling back to the module
     * customizer for unclaimed names; a null group is not cached, so the factory is asked again
     * next time.
     */
    private CustomModuleGroup getOrCreateModuleGroup(String name) {
        if (moduleGroups.containsKey(name)) {
            return moduleGroups.get(name);
        } else {
            IModuleFactory moduleFactory = moduleFactories.get(name);
            moduleFactory = (moduleFactory == null) ? mCustomizerTool : moduleFactory;
            CustomModuleGroup moduleGroup = moduleFactory.createModuleGroup(name);
            if(moduleGroup==null){
                return null;
            }
            moduleGroups.put(name, moduleGroup);
            return moduleGroup;
        }
    }

    public final void openCustomizerHub(){
        if (hubCustomizer != null){
            showHubModule("customizer_hub");
        }

    }

    /**
     * A later bind replaces mEditorSession without committing the old one.
     */
    public final void bind(MediaEditorManager mediaEditorManager,TaopaiParams taopaiParams){
        this.mediaEditorManager = mediaEditorManager;
        this.mEditorSession = this.mediaEditorManager.createSession();
        this.taopaiParams = taopaiParams;
    }


    public final void registerFactory(IModuleFactory moduleFactory) {
        if (moduleFactory == null || moduleFactory.getSupportedModuleGroupNames() == null) {
            return;
        }
        for (String moduleGroupName : moduleFactory.getSupportedModuleGroupNames()) {
            moduleFactories.put(moduleGroupName, moduleFactory);
        }
    }

    /**
     * Sessions are dropped without commit or rollback; each group is destroyed before the map is
     * cleared.
     */
    public final void destroy() {
        editorSessions.clear();
        for (String key : moduleGroups.keySet()) {
            CustomModuleGroup moduleGroup = moduleGroups.get(key);
            if (moduleGroup != null) {
                moduleGroup.destroy();
            }
        }
        moduleGroups.clear();

        if (hubCustomizer != null&&hubCustomizer!=null){
            hubCustomizer = null;
        }

        if (mCustomizerTool != null&&mCustomizerTool != null){
            mCustomizerTool = null;
        }
    }

    public final void showModule(String moduleName, Bundle bundle) {
        CustomModuleGroup moduleGroup = getOrCreateModuleGroup(moduleName);
        if (moduleGroup == null) {
            return;
        }
        // Reuses the session of an earlier show that was never committed or rolled back, so
        // repeated shows edit in one session.
        if (!editorSessions.containsKey(moduleName)) {
            editorSessions.put(moduleName, mediaEditorManager.createSession());
        }
        // The size is measured from edit_container's current size, so the layout must already be
        // measured; before that both sizes read as zero.
        CustomModule panel = moduleGroup.getOrCreateModule(moduleName + "-panel");
        if (panel != null) {
            panel.setEditorSession(editorSessions.get(moduleName)).setTaopaiParams(taopaiParams).setBundle(bundle);
            View view = mActivity.get().findViewById(id.edit_container);
            int collectionWidth = view.getWidth();
            int collectionHeight = view.getHeight();
            Size outputSize = panel.getOutputSize(collectionWidth, collectionHeight);
            if (outputSize == null) {
                outputSize = computePanelSize(collectionWidth, collectionHeight);
            }
            View viewGroup = mActivity.get().findViewById(id.ly_taopai_control_panel);
            LayoutParams lp = viewGroup.getLayoutParams();
            lp.height = outputSize.height;
            lp.width = outputSize.width;
            viewGroup.setLayoutParams(lp);
            viewGroup.setVisibility(View.VISIBLE);
            // Replaces whatever fragment held the panel container and keeps it off the back stack,
            // so Back does not restore the previous panel.
            mFragmentManager.beginTransaction().replace(id.ly_taopai_control_panel, panel.getFragment()).disallowAddToBackStack().commit();
        }

        CustomModule overlay = moduleGroup.getOrCreateModule(moduleName + "-overlay");
        if (overlay != null) {
            overlay.setEditorSession(editorSessions.get(moduleName)).setTaopaiParams(taopaiParams).setBundle(bundle);
            View viewGroup = mActivity.get().findViewById(id.ly_taopai_preview_overlay);
            viewGroup.setVisibility(View.VISIBLE);
            mFragmentManager.beginTransaction().replace(id.ly_taopai_preview_overlay, overlay.getFragment()).disallowAddToBackStack().commit();
        }
    }

    public final void showHubModule(String moduleName) {
        if (hubCustomizer == null){
            return;
        }
        // Hub modules come straight from the hub customizer rather than a group, and use the bound
        // session instead of a per-module one.
        CustomModule module = hubCustomizer.getModule(moduleName);
        if (module == null){
            return;
        }
        module.setEditorSession(mEditorSession).setTaopaiParams(taopaiParams);
        FragmentTransaction beginTransaction = mFragmentManager.beginTransaction();
        CustomFragment fragment = module.getFragment();
        // With no fragment, the transaction is left uncommitted.
        if (fragment != null){
            beginTransaction.replace(id.ly_edit_container_hub, fragment);
        }
        if (fragment != null){
            beginTransaction.commit();
        }
    }

    public final void hideModule(String moduleName) {
        CustomModuleGroup moduleGroup = getOrCreateModuleGroup(moduleName);
        if (moduleGroup == null) {
            return;
        }
        // The panel container gets the empty fragment, while the overlay fragment is removed and
        // its container hidden; this path can create modules that were never shown.
        CustomModule panel = moduleGroup.getOrCreateModule(moduleName + "-panel");
        if (panel != null) {
            mFragmentManager.beginTransaction().replace(id.ly_taopai_control_panel, emptyFragment).disallowAddToBackStack().commit();
        }
        CustomModule overlay = moduleGroup.getOrCreateModule(moduleName + "-overlay");
        if (overlay != null) {
            mFragmentManager.beginTransaction().remove(overlay.getFragment()).commit();
            View viewGroup = mActivity.get().findViewById(id.ly_taopai_preview_overlay);
            viewGroup.setVisibility(View.GONE);
        }
    }

    /**
     * Rolls back the group and this module's session, then forgets the session so the next show
     * starts fresh; the bind session is untouched.
     */
    public final void rollbackModule(String moduleName) {
        CustomModuleGroup moduleGroup = moduleGroups.get(moduleName);
        if (moduleGroup != null) {
            moduleGroup.rollback();
        }
        MediaEditorSession editorSession = editorSessions.get(moduleName);
        if (editorSession != null) {
            editorSession.rollback();
        }
        editorSessions.remove(moduleName);
    }

    /**
     * Commits the group, then the bind session, then the module's session, and forgets the module
     * session.
     */
    public final void commitModule(String moduleName) {
        CustomModuleGroup moduleGroup = moduleGroups.get(moduleName);
        if (moduleGroup != null) {
            moduleGroup.commit();
        }

        if (mEditorSession != null){
            mEditorSession.commit();
        }

        MediaEditorSession editorSession = editorSessions.get(moduleName);
        if (editorSession != null) {
            editorSession.commit();
        }
        editorSessions.remove(moduleName);
    }

}
