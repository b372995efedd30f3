/*
 * Holds up to two record-screen customizers obtained from CustomManager and fans lifecycle and
 * state events out to whichever of them are present. It also registers the built-in and
 * customizer-supplied plugins with the editor manager. Module fragments are placed into the hub
 * containers through the given FragmentManager. Either customizer field may be null from the start
 * or after destroy, and every public method checks before use, so calls made after destroy do
 * nothing.
 */
package com.taobao.taopai.container.record;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.taobao.taopai.business.R;
import com.taobao.taopai.business.common.model.TaopaiParams;
import com.taobao.taopai.business.record.RecorderModel;
import com.taobao.taopai.business.session.SessionClient;
import com.taobao.taopai.container.edit.MediaEditorManager;
import com.taobao.taopai.container.edit.MediaEditorSession;
import com.taobao.taopai.container.plugin.IPlugin;
import com.taobao.taopai.container.plugin.imp.AbstractRecordPlugin;
import com.taobao.taopai.container.plugin.imp.BindAreaPlugin;
import com.taobao.taopai.container.plugin.imp.CallActivityPlugin;
import com.taobao.taopai.container.plugin.imp.CheckPermissionPlugin;
import com.taobao.taopai.container.plugin.imp.ModulePlugin;
import com.taobao.taopai.container.record.module.MediaCaptureModule;
import com.taobao.taopai.container.record.module.MediaCaptureToolFragment;
import com.taobao.taopai.container.record.module.MediaCaptureToolModule;
import com.taobao.taopai.custom.CustomManager;
import com.taobao.taopai.custom.api.TaopaiCustomizer;
import com.taobao.taopai.custom.api.record.MediaCaptureCustomizer;
import com.taobao.taopai.custom.api.record.MediaCaptureToolCustomizer;
import com.taobao.taopai.media.task.SequenceBuilder;

import java.util.ArrayList;
import java.util.List;

public final class CustomModuleManager {

    private final FragmentManager mFragmentManager;
    private MediaCaptureCustomizer captureCustomizer;
    private MediaCaptureToolCustomizer toolCustomizer;
    
    public CustomModuleManager(FragmentManager fragmentManager) {
        mFragmentManager = fragmentManager;

        // The customizer registered under 1 is kept only if it is a MediaCaptureToolCustomizer,
        // and the one under 0 only if it is a MediaCaptureCustomizer; any other type leaves the
        // field null.
        TaopaiCustomizer customizer0 = CustomManager.getInstance().getCustomizer(1);
        if (customizer0 instanceof MediaCaptureToolCustomizer) {
            toolCustomizer = (MediaCaptureToolCustomizer) customizer0;
        }
        TaopaiCustomizer customizer1 = CustomManager.getInstance().getCustomizer(0);
        if (customizer1 instanceof MediaCaptureCustomizer) {
            captureCustomizer = (MediaCaptureCustomizer) customizer1;
        }
    }

    /**
     * Shows the hub module under the fixed name customizer_hub; without a capture customizer
     * nothing happens.
     */
    public final void openHub() {
        if (captureCustomizer != null) {
            showHubModule("customizer_hub");
        }
    }

    /**
     * Resets whichever customizers exist, tool customizer first.
     */
    public final void onShow() {
        if (null != toolCustomizer) {
            toolCustomizer.reset();
        }
        if (null != captureCustomizer) {
            captureCustomizer.reset();
        }
    }

    public final void initPlugins(
            Context context,
            MediaEditorManager pluginManager, RecorderModel recorderModel,
            TaopaiParams params, SessionClient sessionClient) {

        // Built-in plugins go first, followed by the capture customizer's own list when it returns
        // one; a null list is skipped.
        List<IPlugin> magicPlugins = new ArrayList<>();

        magicPlugins.add(new CheckPermissionPlugin());
        magicPlugins.add(new CallActivityPlugin());
        magicPlugins.add(new ModulePlugin());
        magicPlugins.add(new BindAreaPlugin());

        if (null != captureCustomizer) {
            List<IPlugin> cPlugins = captureCustomizer.getPlugins();
            if (null != cPlugins) {
                magicPlugins.addAll(cPlugins);
            }
        }

        // Plugins extending AbstractRecordPlugin receive the context, model, params, session
        // client and this manager through setup before being added. All plugins are added in list
        // order; the others are added unchanged.
        for (IPlugin plugin : magicPlugins) {
            if (plugin instanceof AbstractRecordPlugin) {
                ((AbstractRecordPlugin) plugin).setup(context, recorderModel, params, sessionClient, this);
            }
            pluginManager.addPlugin(plugin);
        }

    }

    /**
     * Hands the editor session to both customizers, capture customizer first.
     */
    public final void dispatchSession(MediaEditorSession editorSession) {

        if (captureCustomizer != null) {
            captureCustomizer.setEditorSession(editorSession);
        }

        if (null != toolCustomizer) {
            toolCustomizer.setEditorSession(editorSession);
        }
    }

    /**
     * Lets the tool customizer and then the capture customizer complete their modules into the
     * same sequence builder.
     */
    public final void applySequence(SequenceBuilder sequenceBuilder) {

        if (null != toolCustomizer) {
            toolCustomizer.completeModule(sequenceBuilder);
        }
        if (null != captureCustomizer) {
            captureCustomizer.completeModule(sequenceBuilder);
        }
    }

    public final void onModelChanged(RecorderModel recorderModel) {

        if (null != captureCustomizer) {
            captureCustomizer.setRecorderModel(recorderModel);
        }
        if (null != toolCustomizer) {
            toolCustomizer.setRecorderModel(recorderModel);
        }
    }

    /**
     * Each customizer is destroyed and its field cleared, so a second call, and any later event
     * dispatch, does nothing.
     */
    public final void destroy() {
        if (toolCustomizer != null) {
            toolCustomizer.destroy();
            toolCustomizer = null;
        }
        if (captureCustomizer != null) {
            captureCustomizer.destroy();
            captureCustomizer = null;
        }
    }

    /**
     * Opens a tool module by name, returning silently when there is no tool customizer or no
     * module of that name. The bundle is set on the module before its fragments are fetched. The
     * module is then bound even if it provides no fragments.
     */
    public final void showCustomModule(String moduleName, Bundle module_bundle) {
        if (null == toolCustomizer) {
            return;
        }

        MediaCaptureToolModule toolPanel = (MediaCaptureToolModule) toolCustomizer.getModule(moduleName);
        if (null == toolPanel) {
            return;
        }
        toolPanel.setBundle(module_bundle);

        MediaCaptureToolFragment toolFragment = null;
        FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();

        //顶层
        toolFragment = toolPanel.getPrimaryFragment();
        if (null != toolFragment) {
            // A dialog-style primary fragment is shown through its own show call with its tag,
            // outside the shared transaction; otherwise it replaces whatever sits in the above-hub
            // container.
            if (toolFragment.useAsDialog()) {
                toolFragment.show(mFragmentManager, toolFragment.getFragmentTag());
            } else {
                fragmentTransaction.replace(R.id.taopai_above_hub_container, toolFragment);
            }
        }
        //底层
        MediaCaptureToolFragment secondaryFragment = toolPanel.getSecondaryFragment();
        if (null != secondaryFragment) {
            fragmentTransaction.replace(R.id.taopai_before_hub_container, secondaryFragment);
        }
        // The shared transaction is committed only when at least one fragment exists; with
        // neither, it is dropped without commit.
        if (null != secondaryFragment || null != toolFragment) {
            fragmentTransaction.commit();
        }

        toolCustomizer.bindModule(toolPanel);
    }

    /**
     * Places a capture module's tool fragment into the hub container and binds the module; unknown
     * names or a missing capture customizer do nothing.
     */
    public final void showHubModule(String moduleName) {
        if (null != captureCustomizer) {

            MediaCaptureModule module = (MediaCaptureModule) captureCustomizer.getModule(moduleName);
            if (null != module) {
                FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
                MediaCaptureToolFragment toolFragment = module.getToolFragment();
                // A fragment that is already added is left in place instead of being added a
                // second time. The transaction is still committed in that case, just with no
                // change.
                if (toolFragment != null
                        && !toolFragment.isAdded()) {
                    fragmentTransaction.replace(R.id.taopai_hub_container, toolFragment);
                }
                if (null != toolFragment ) {
                    fragmentTransaction.commit();
                }
                captureCustomizer.bindModule(module);
            }

        }
    }

    /**
     * Asks both customizers to unbind the name, so the caller need not know which one holds the
     * module.
     */
    public final void closeCustomModule(String moduleName) {
        if (null != toolCustomizer) {
            toolCustomizer.unbindModule(moduleName);
        }
        if (null != captureCustomizer) {
            captureCustomizer.unbindModule(moduleName);
        }
    }

    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (null != toolCustomizer) {
            toolCustomizer.onActivityResult(requestCode, resultCode, data);
        }
        if (null != captureCustomizer) {
            captureCustomizer.onActivityResult(requestCode, resultCode, data);
        }
    }

    public final void updateMode(String mode) {
        if (null != toolCustomizer) {
            toolCustomizer.clearModule(mode);
        }
        if (null != captureCustomizer) {
            captureCustomizer.clearModule(mode);
        }
    }

    /**
     * Broadcasts a state name and its payload to both customizers; RecorderModelCompat uses this
     * for clip-list changes and added videos.
     */
    public final void updateState(String state, Object stateData) {
        if (null != toolCustomizer) {
            toolCustomizer.dispatchState(state, stateData);
        }
        if (null != captureCustomizer) {
            captureCustomizer.dispatchState(state, stateData);
        }
    }
}
