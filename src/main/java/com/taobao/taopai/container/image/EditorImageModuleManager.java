/*
 * Coordinates image-editor modules across a panel area, a hub area and per-page overlay areas.
 * Module groups are created on demand by registered factories and cached by name. Each group hands
 * out a "-panel" module, shown through the activity-level fragment manager, and per-page
 * "-overlay" modules, shown through the child fragment manager of that page's fragment.
 * pageModules records which overlays each page holds, so they can later be saved to drafts,
 * merged, removed or closed by the same name and page keys. bindEditor must run before modules are
 * opened, since it supplies the session and parameters and the current-page lookups need it.
 */
package com.taobao.taopai.container.image;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.taobao.taopai.business.R;
import com.taobao.taopai.business.common.model.TaopaiParams;
import com.taobao.taopai.business.draft.DraftHelperV2;
import com.taobao.taopai.business.image.edit.ImageMergeCallback;
import com.taobao.taopai.business.image.edit.ImagePageAdapter;
import com.taobao.taopai.container.edit.MediaEditorManager;
import com.taobao.taopai.container.edit.MediaEditorSession;
import com.taobao.taopai.container.edit.mediaeditor.ImageEditor;
import com.taobao.taopai.container.edit.module.IModuleFactory;
import com.taobao.taopai.container.module.CustomModule;
import com.taobao.taopai.container.module.CustomModuleGroup;
import com.taobao.taopai.container.module.fragment.CustomFragment;
import com.taobao.taopai.custom.CustomManager;
import com.taobao.taopai.custom.api.TaopaiCustomizer;
import com.taobao.taopai.custom.api.edit.EditorImageCustomizer;
import com.taobao.taopai.custom.api.edit.EditorImageToolCustomizer;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class EditorImageModuleManager {


    /**
     * Maps a group name to the factory that creates it; a later registration for the same name
     * replaces the earlier one.
     */
    private final HashMap<String, IModuleFactory> factories = new HashMap<>();
    /**
     * Cache of created groups by name, filled by getModuleGroup and emptied by destroy.
     */
    private final HashMap<String, CustomModuleGroup> moduleGroups = new HashMap<>();
    /**
     * Keyed by a page tag such as "2Page". Each value maps a module name to the overlay module
     * opened on that page.
     */
    private final HashMap<String, Map<String, CustomModule>> pageModules = new HashMap<>();
    private MediaEditorManager mediaEditorManager;

    /**
     * Created in bindEditor and passed to every module opened afterwards; it is null until then.
     */
    private MediaEditorSession mEditorSession;

    /**
     * Hosts the panel and hub fragments, while page overlays go through each page fragment's child
     * manager instead.
     */
    private final FragmentManager mFragmentManager;

    private ImagePageAdapter mPageAdapter;
    /**
     * 这里提供的功能的接入方，在自定义面板，overlay之类的，可以接触到的接口
     */
    private ImageEditor mImageEditor;

    /**
     * Set only when the first customizer lookup in the constructor returns an
     * EditorImageCustomizer; hub modules come from it.
     */
    private EditorImageCustomizer imageCustomizer;

    /**
     * Registered as a factory when present, and also used by getModuleGroup for names that no
     * registered factory claims.
     */
    private EditorImageToolCustomizer mCustomizerTool;

    private TaopaiParams params;

    public EditorImageModuleManager(FragmentManager fragmentManager, ImagePageAdapter pageAdapter) {
        mFragmentManager = fragmentManager;
        mPageAdapter = pageAdapter;
        // pageStateCallback is an instance field initializer, which Java runs before this
        // constructor body, so it is already non-null here.
        pageAdapter.setCallback(pageStateCallback);
        TaopaiCustomizer customizer = CustomManager.getInstance().getCustomizer(3);
        if (customizer instanceof EditorImageCustomizer) {
            imageCustomizer = (EditorImageCustomizer) customizer;
        }
        TaopaiCustomizer customizerTool = CustomManager.getInstance().getCustomizer(5);
        if (customizerTool instanceof EditorImageToolCustomizer) {
            mCustomizerTool = (EditorImageToolCustomizer) customizerTool;
        }
        // The built-in factory is registered first, so any name the tool customizer also
        // advertises ends up mapped to the tool customizer.
        registerFactory(new BuildImageInModuleFactory());
        if (mCustomizerTool != null) {
            registerFactory(mCustomizerTool);
        }
    }

    /**
     * Shows the hub module named "customizer_hub"; does nothing without an image customizer.
     */
    public final void showCustomizerHub() {
        if (imageCustomizer != null) {
            showHubModule("customizer_hub");
        }
    }

    /**
     * Returns the cached group if there is one. Otherwise it uses the factory registered for the
     * name, falling back to the tool customizer. Only non-null results are cached, so a name that
     * fails is tried again on the next call.
     */
    private CustomModuleGroup getModuleGroup(String name) {
        if (moduleGroups.containsKey(name))
            return moduleGroups.get(name);
        IModuleFactory factory = factories.get(name);
        if (factory == null) {
            factory = mCustomizerTool;
        }
        if (factory == null) {
            return null;
        }
        CustomModuleGroup group = factory.createModuleGroup(name);
        if (group == null) {
            return null;
        }
        moduleGroups.put(name, group);
        return group;
    }

    private Map<String, CustomModule> getPageModules(int currentPage) {
        // Page 2 uses the key "2Page", the same tag that is passed to getOrCreateModule for that
        // page's overlays.
        Map<String, CustomModule> modules = pageModules.get(currentPage + "Page");
        if (modules == null) {
            // LinkedHashMap keeps modules in the order they were opened, and the save and remove
            // loops follow that order.
            modules = new LinkedHashMap<>();
            pageModules.put(currentPage + "Page", modules);
        }
        return modules;
    }

    /**
     * Opens a group's overlay module on the given page. For "Tag" on page 1, the module
     * "Tag-overlay" tagged "1Page" is fetched or created. If its fragment is not yet added, the
     * module is recorded for the page, given the session, params and bundle, and added to that
     * page's overlay container. A module whose fragment is already added is returned unchanged and
     * the bundle is ignored. Returns null when no group can be made.
     */
    public final CustomModule openOverlayModule(final String moduleName, final int pageCount, final Bundle bundle) {
        CustomModuleGroup group = getModuleGroup(moduleName);
        if (group == null) {
            return null;
        }

        CustomModule module = group.getOrCreateModule(moduleName + "-overlay", pageCount + "Page");
        if (module != null) {
            if (!module.getFragment().isAdded()) {
                getPageModules(pageCount).put(moduleName, module);
                module.setEditorSession(mEditorSession)
                        .setTaopaiParams(params)
                        .setBundle(bundle);
                FragmentTransaction transaction = mPageAdapter.getItem(pageCount).getChildFragmentManager().beginTransaction();
                CustomFragment fragment = module.getFragment();
                fragment.setArguments(bundle);
                // commit only schedules the transaction, so the fragment is attached after this
                // method returns; no back-stack entry is made, so Back doesn't undo it.
                transaction.add(R.id.ly_image_page_overlay_container, fragment)
                        .disallowAddToBackStack()
                        .commit();
                return module;
            }
        }

        return module;
    }

    public final CustomModule openOverlayOnCurrentPage(final String moduleName, Bundle bundle) {
        //这里取当前的page
        final int currentPage = mImageEditor.getCurrentPage();
        return openOverlayModule(moduleName, currentPage, bundle);
    }

    /**
     * Saves every overlay of the page and then drops them.
     */
    public final void saveDraft(DraftHelperV2 draftHelper, int currentPage) {
        saveDraftForPage(draftHelper, currentPage, true);
    }

    /**
     * For each overlay recorded on the page, fetches the group's module by "name-overlay" and the
     * page tag, saves it into the draft helper and, when clearAll is set, removes it from its
     * group. For "Tag" on page 1 the module is fetched as ("Tag-overlay", "1Page") and removed
     * under the joined key "Tag-overlay1Page". This method issues no fragment transaction itself.
     */
    public final void saveDraftForPage(DraftHelperV2 draftHelper, int currentPage, boolean clearAll) {
        //获取当前的page
        Set<String> keys = getPageModules(currentPage).keySet();
        for (String moduleName : keys) {
            CustomModuleGroup group = getModuleGroup(moduleName);
            if (group == null) {
                return;
            }
            String uniqueId = moduleName + "-" + "overlay";
            CustomModule module = group.getModule(uniqueId, currentPage + "Page");
            if (module != null) {
                module.saveDraft(draftHelper);
                if (clearAll) {
                    group.removeModule(uniqueId + currentPage + "Page");
                }
            }
        }

        if (clearAll) {
            // Cleared after the loop rather than inside it, because the loop iterates this map's
            // key set and changing the map during that iteration would throw
            // ConcurrentModificationException.
            getPageModules(currentPage).clear();
        }
    }

    /**
     * Must be called before modules are opened or the current page is read. Each call creates a
     * fresh session from the manager.
     */
    public final void bindEditor(MediaEditorManager mediaEditorManager, TaopaiParams params) {
        this.mediaEditorManager = mediaEditorManager;
        mEditorSession = this.mediaEditorManager.createSession();
        mImageEditor = mEditorSession.getImageEditor();
        this.params = params;
    }

    /**
     * Ignores a null factory or one that returns no name set; otherwise every name it advertises
     * is pointed at this factory.
     */
    public final void registerFactory(IModuleFactory factory) {
        if (factory == null || factory.getSupportedModuleGroupNames() == null) {
            return;
        }
        for (String name : factory.getSupportedModuleGroupNames()) {
            factories.put(name, factory);
        }
    }

    /**
     * Reopens the overlay on the given page without a bundle, then hands the saved data to the
     * module.
     */
    public final void restoreDraft(String moduleName, int currentPage, Object data) {
        CustomModule module = openOverlayModule(moduleName, currentPage, null);
        if (module != null) {
            module.restoreDraft(currentPage, data);
        }

    }

    /**
     * Gets or creates the page's overlay module without attaching its fragment, then asks it to
     * merge at the given image size. Returns false when no group or module is available; true only
     * means that merge was invoked.
     */
    public final boolean mergeOverlay(String moduleName, Context context, int fragmentPosition, int imageWidth, int imageHeight, Object overlayRestore, ImageMergeCallback callback) {
        CustomModuleGroup group = getModuleGroup(moduleName);
        if (group == null) {
            return false;
        }
        CustomModule module = group.getOrCreateModule(moduleName + "-overlay", fragmentPosition + "Page");
        if (module != null) {
            module.setEditorSession(mEditorSession)
                    .setTaopaiParams(params);
            module.merge(fragmentPosition, context, imageWidth, imageHeight, overlayRestore, callback);
            return true;
        }

        return false;

    }

    /**
     * Detaches the page callback, destroys and forgets every cached group, then drops both
     * customizers. Registered factories and the per-page records are kept.
     */
    public final void destroy() {
        if (mPageAdapter != null) {
            mPageAdapter.clearCallback();
        }
        Set<String> keys = moduleGroups.keySet();
        for (String key : keys) {
            CustomModuleGroup group = moduleGroups.get(key);
            if (group != null) {
                group.destroy();
            }
        }
        moduleGroups.clear();
        if (imageCustomizer != null) {
            if (imageCustomizer != null) {
                imageCustomizer = null;
            }
        }
        if (mCustomizerTool != null) {
            if (mCustomizerTool != null) {
                mCustomizerTool = null;
            }
        }
    }


    /**
     * Forwards page-destroy events from the adapter to onItemDestroyed.
     */
    ImagePageAdapter.ImagePageStateCallback pageStateCallback = new ImagePageAdapter.ImagePageStateCallback() {
        @Override
        public void onDestroyItem(int position) {
            EditorImageModuleManager.onItemDestroyed(position);
        }

    };

    static final void onItemDestroyed(int position) {
    }

    /**
     * Shows a group's panel, then its overlay on the current page. The panel replaces whatever the
     * panel container holds, and executePendingTransactions runs that replace at once, so the
     * panel is attached before the overlay step. The overlay step follows the same rules as
     * openOverlayModule.
     */
    public final void openModulePanel(String moduleName, Bundle bundle) {
        CustomModuleGroup group = getModuleGroup(moduleName);
        if (group == null) {
            return;
        }
        CustomModule panelModule = group.getOrCreateModule(moduleName + "-panel");
        if (panelModule != null) {
            panelModule.setEditorSession(mEditorSession)
                    .setTaopaiParams(params)
                    .setBundle(bundle);
            FragmentTransaction transaction = mFragmentManager.beginTransaction();
            CustomFragment fragment = panelModule.getFragment();
            fragment.setArguments(bundle);
            transaction.replace(R.id.ly_image_edit_panel_container, fragment)
                    .disallowAddToBackStack()
                    .commit();
            mFragmentManager.executePendingTransactions();
        }
        CustomModule overlayModule = group.getOrCreateModule(moduleName + "-overlay", mImageEditor.getCurrentPage() + "Page");
        if (overlayModule != null) {
            if (!overlayModule.getFragment().isAdded()) {
                getPageModules(mImageEditor.getCurrentPage()).put(moduleName, overlayModule);
                overlayModule.setEditorSession(mEditorSession)
                        .setTaopaiParams(params)
                        .setBundle(bundle);
                FragmentTransaction transaction = mPageAdapter.getItem(mImageEditor.getCurrentPage()).getChildFragmentManager().beginTransaction();
                CustomFragment fragment = overlayModule.getFragment();
                fragment.setArguments(bundle);
                transaction.add(R.id.ly_image_page_overlay_container, fragment)
                        .disallowAddToBackStack()
                        .commit();
            }
        }

    }


    /**
     * Removes the overlay modules recorded for the page from their groups and clears the page
     * record. It works like saveDraftForPage with clearAll, but without saving, and it issues no
     * fragment transaction here.
     */
    public final void removePageOverlays(int page) {
        Set<String> keys = getPageModules(page).keySet();
        for (String key : keys) {
            CustomModuleGroup group = getModuleGroup(key);
            if (group == null) {
                return;
            }
            String uniqueId = key + "-" + "overlay";
            CustomModule overlayModule = group.getModule(uniqueId, page + "Page");
            if (overlayModule != null) {
                group.removeModule(uniqueId + page + "Page");
            }
        }

        getPageModules(page).clear();
    }

    /**
     * Works only when an image customizer is set. The named hub module gets the session and params
     * and replaces the hub container's contents; nothing is committed when the module has no
     * fragment.
     */
    public final void showHubModule(String hubModuleName) {
        if (imageCustomizer != null) {
            CustomModule hubModule = imageCustomizer.getModule(hubModuleName);
            if (hubModule != null) {
                hubModule.setEditorSession(mEditorSession)
                        .setTaopaiParams(params);
                FragmentTransaction transaction = mFragmentManager.beginTransaction();
                CustomFragment fragment = hubModule.getFragment();
                if (fragment != null) {
                    transaction.replace(R.id.ly_image_edit_container_hub, fragment);
                }
                if (fragment != null) {
                    transaction.commit();
                }

            }
        }
    }

    /**
     * Removes both a group's panel and its overlay on the current page. Both are fetched with
     * getOrCreateModule, so a module not yet made is created and then removed.
     * commitAllowingStateLoss lets the removal go through even after the host has saved its state.
     * For "Crop" on page 0 the removal keys are "Crop-panel" and "Crop-overlay0Page".
     */
    public final void closeModule(String uniqueId) {
        CustomModuleGroup group = getModuleGroup(uniqueId);
        if (group == null) {
            return;
        }
        CustomModule panelModule = group.getOrCreateModule(uniqueId + "-panel");
        if (panelModule != null) {
            mFragmentManager.beginTransaction().remove(panelModule.getFragment()).commitAllowingStateLoss();
            group.removeModule(uniqueId + "-panel");
        }

        CustomModule overlayModule = group.getOrCreateModule(uniqueId + "-overlay", mImageEditor.getCurrentPage() + "Page");
        if (overlayModule != null) {
            // Dropping the page record means later saves and page removals skip this module.
            if (getPageModules(mImageEditor.getCurrentPage()).containsKey(uniqueId)) {
                getPageModules(mImageEditor.getCurrentPage()).remove(uniqueId);
            }
            mPageAdapter.getItem(mImageEditor.getCurrentPage())
                    .getChildFragmentManager()
                    .beginTransaction()
                    .remove(overlayModule.getFragment())
                    .commitAllowingStateLoss();
            group.removeModule(uniqueId + "-overlay" + mImageEditor.getCurrentPage() + "Page");

        }
    }

    /**
     * Panel-only counterpart of closeModule; the current page's overlay stays in place.
     */
    public final void closePanel(String uniqueId) {
        CustomModuleGroup group = getModuleGroup(uniqueId);
        if (group == null) {
            return;
        }
        CustomModule panelModule = group.getOrCreateModule(uniqueId + "-panel");
        if (panelModule != null) {
            mFragmentManager.beginTransaction().remove(panelModule.getFragment()).commitAllowingStateLoss();
            group.removeModule(uniqueId + "-panel");
        }
    }
}
