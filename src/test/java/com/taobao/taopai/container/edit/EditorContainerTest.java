/*
 * Tests the editor container hosted by SocialVideoPreviewActivityRefactor. Each test first builds
 * a session with a one-clip project, then opens the preview page for a scene. The tests check that
 * the hub builds its tool row from the module config and that each tool opens the expected panel
 * fragment or page. They also check that a module's editor session rolls back or commits its edits
 * to the session's project, and that a registered scene customizer replaces only the module group
 * it supports. Panels are opened by clicking a tool by its label and reading the fragment placed
 * in the control-panel container.
 */
package com.taobao.taopai.container.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taobao.idlefish.Boot;
import com.taobao.taopai.business.SocialVideoPreviewActivityRefactor;
import com.taobao.taopai.business.R;
import com.taobao.taopai.business.common.model.TaopaiParams;
import com.taobao.taopai.business.project.Project;
import com.taobao.taopai.business.project.ProjectCompat;
import com.taobao.taopai.business.session.SessionBootstrap;
import com.taobao.taopai.business.session.SessionClient;
import com.taobao.taopai.business.session.Sessions;
import com.taobao.taopai.business.util.PageUrlConstants;
import com.taobao.taopai.container.edit.impl.modules.cut.CutPanelFragment;
import com.taobao.taopai.container.edit.impl.modules.filter.FilterPanelFragment;
import com.taobao.taopai.container.edit.impl.modules.effect.EffectPanelFragment;
import com.taobao.taopai.container.edit.impl.modules.music.MusicPanelFragment;
import com.taobao.taopai.container.edit.impl.modules.textlabel.TextLabelPanelFragment;
import com.taobao.taopai.container.module.CustomModule;
import com.taobao.taopai.container.module.CustomModuleGroup;
import com.taobao.taopai.container.module.fragment.CustomFragment;
import com.taobao.taopai.custom.CustomManager;
import com.taobao.taopai.custom.api.AbstractCustomizerProvider;
import com.taobao.taopai.custom.api.TaopaiCustomizer;
import com.taobao.taopai.custom.api.edit.EditorVideoCustomizer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class EditorContainerTest {

    /**
     * Kept so a test can pause, stop and destroy the page it opened.
     */
    private ActivityController<SocialVideoPreviewActivityRefactor> page;
    private FragmentActivity activity;

    /** The preview page of the scene hosts the editor container, on a session carrying a one-clip project. */
    private void open(String scene) {
        Boot.agreeAndBoot();
        Activity caller = Robolectric.buildActivity(Activity.class).get();
        SessionBootstrap bootstrap = Sessions.createBootstrap(caller, null);
        SessionClient session = bootstrap.createSessionClient();
        Project project = bootstrap.createProject();
        // The project is attached to the session before fillSessionData, so the page sees this
        // one-clip project.
        session.setProject(project);
        // A 720x1280 frame and one track lasting 2 s, set explicitly as the document duration.
        ProjectCompat.setResolution(project, 720, 1280);
        ProjectCompat.addVideoTrack(project, "/sdcard/a.mp4", 0f);
        project.getDocument().setDuration(2f);
        Uri uri = Uri.parse(PageUrlConstants.socialPreviewRefactorUrl + "?biz_scene=" + scene);
        Bundle extras = new Bundle();
        // The session's data and the enter params, parsed from the same URI, travel as extras on
        // the intent that starts the preview page.
        session.fillSessionData(extras);
        extras.putSerializable("taopai_enter_param", TaopaiParams.from(uri));
        page = Robolectric.buildActivity(SocialVideoPreviewActivityRefactor.class,
                new Intent(Intent.ACTION_VIEW, uri).putExtras(extras)).setup();
        activity = page.get();
        Boot.idle(100);
    }

    @Test
    public void hubBuildsItsToolsFromTheModuleConfigAndOpensTheBuiltInPanelsAndPages() {
        // this scene's provider is not in the app, so the default customizers serve it
        open("tbonion");
        // The i-th tool label is paired with the i-th panel class it must open.
        String[] tools = {"滤镜", "剪裁", "音乐", "字幕", "特效"};
        Class<?>[] panels = {FilterPanelFragment.class, CutPanelFragment.class, MusicPanelFragment.class,
                TextLabelPanelFragment.class, EffectPanelFragment.class};
        // The row has one more child than these five tools; the cover entry, clicked below, is the
        // extra one.
        assertEquals(tools.length + 1, ((ViewGroup) hubView().findViewById(R.id.ly_video_edit_toolset)).getChildCount());
        for (int i = 0; i < tools.length; i++) {
            assertSame(panels[i], openPanel(tools[i]).getClass());
            assertEquals(View.VISIBLE, activity.findViewById(R.id.ly_taopai_control_panel).getVisibility());
            // Each panel is cancelled before the next tool is clicked, so the control panel holds
            // one fragment at a time.
            hubView().findViewById(R.id.video_edit_module_cancel).performClick();
        }
        // the effect panel lists the undo button and the effects
        RecyclerView effects = openPanel("特效").getView().findViewById(R.id.rv_effect_list);
        // Every adapter item has been bound as a child, so the whole list was laid out.
        assertEquals(effects.getAdapter().getItemCount(), effects.getChildCount());
        hubView().findViewById(R.id.video_edit_module_cancel).performClick();
        // the cover group opens a page, as the next button does
        tool("封面").performClick();
        // getNextStartedActivity takes the intent off the shadow's queue, so the next-button check
        // below sees only its own start.
        assertEquals(PageUrlConstants.shareVideoCoverUrl, shadowOf(activity).getNextStartedActivity().getData().toString());
        hubView().findViewById(R.id.video_edit_next).performClick();
        assertEquals(PageUrlConstants.mergeVideoUrl, shadowOf(activity).getNextStartedActivity().getData().toString());
    }

    @Test
    public void aModuleSessionCommitsOrRollsBackItsEditsToTheProject() {
        open("tbonion");
        // The page's session is read through the private field "session".
        SessionClient session = ReflectionHelpers.getField(activity, "session");
        Project original = session.getProject();
        final List<String> events = new ArrayList<>();
        MediaEditorSession editing = openPanel("音乐").getModule().getEditorSession();
        editing.addObserver(new IObserver() {
            @Override
            public void onEditorDataChanged(String event) {
                events.add(event);
            }

            @Override
            public void onPlayStateChanged(String event, Object value) {
            }

            @Override
            public void onCommandResponse(String command, Object value) {
            }
        });
        editing.getAudioEditor().setPrimaryAudioVolume(0.25f);
        // Changing the primary volume in the module session reports exactly this data event to
        // observers.
        assertEquals("state_data_internalvolume", events.get(0));

        hubView().findViewById(R.id.video_edit_module_cancel).performClick();
        // Cancelling replaces the session's project with a different object whose primary volume
        // is still the untouched 1.
        Project rolledBack = session.getProject();
        assertNotSame(original, rolledBack);
        assertEquals(1f, ProjectCompat.getPrimaryAudioVolume(rolledBack), 0f);

        // A second music session is opened after the rollback, and this time its edit is
        // committed.
        openPanel("音乐").getModule().getEditorSession().getAudioEditor().setPrimaryAudioVolume(0.5f);
        hubView().findViewById(R.id.video_edit_module_commit).performClick();
        assertEquals(0.5f, ProjectCompat.getPrimaryAudioVolume(session.getProject()), 0f);
        // The activity is taken through pause, stop and destroy so the test leaves no running page
        // behind.
        page.pause().stop().destroy();
    }

    /** A scene's provider that customizes the cut module alone. */
    public static class CutProvider extends AbstractCustomizerProvider {
        @Override
        protected void onRelease() {
        }

        @Override
        protected void onLoaded() {
        }

        @Override
        public String getBizName() {
            return "custom_cut";
        }

        @Override
        public TaopaiCustomizer onGetCustomizer(int feature) {
            // Only the editor-module video feature gets a customizer; for every other feature this
            // returns null, and the defaults serve it.
            return feature != TaopaiCustomizer.EDITOR_MODULE_VIDEO_CUSTOMIZER ? null : new EditorVideoCustomizer() {
                @Override
                public CustomModuleGroup createModuleGroup(String name) {
                    return new CustomModuleGroup() {
                        @Override
                        protected CustomModule createModule(String type) {
                            return new CustomModule() {
                                @Override
                                protected CustomFragment createFragment() {
                                    return new CustomFragment();
                                }
                            };
                        }
                    };
                }

                @Override
                public Set<String> getSupportedModuleGroupNames() {
                    // Only the "Cut" group is claimed, so every other group keeps its built-in
                    // module.
                    return Collections.singleton("Cut");
                }

                @Override
                public JSONObject getConfig() {
                    return null;
                }

                @Override
                protected void onParamsChanged() {
                }

                @Override
                public String getName() {
                    return "cut";
                }
            };
        }
    }

    @Test
    public void aSceneCustomizerReplacesItsModuleAndTheDefaultsServeTheRest() {
        // The name matches getBizName and the scene opened below, so the manager can create
        // CutProvider by class name.
        CustomManager.getInstance().registerProvider("custom_cut", CutProvider.class.getName());
        open("custom_cut");
        // The cut tool now opens the plain CustomFragment, while the filter tool still opens its
        // built-in panel.
        assertSame(CustomFragment.class, openPanel("剪裁").getClass());
        hubView().findViewById(R.id.video_edit_module_cancel).performClick();
        assertSame(FilterPanelFragment.class, openPanel("滤镜").getClass());
    }

    /**
     * Returns the first toolset child whose text equals the label exactly. It fails the test with
     * the label as the message if no child matches, and every child must be a TextView or the cast
     * fails.
     */
    private View tool(String name) {
        ViewGroup toolset = hubView().findViewById(R.id.ly_video_edit_toolset);
        for (int i = 0; i < toolset.getChildCount(); i++) {
            if (name.contentEquals(((TextView) toolset.getChildAt(i)).getText())) {
                return toolset.getChildAt(i);
            }
        }
        throw new AssertionError(name);
    }

    /**
     * The hub is the fragment placed in the edit container hub view.
     */
    private View hubView() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.ly_edit_container_hub).getView();
    }

    /**
     * Clicks the tool, then returns whatever fragment now sits in the control-panel container. The
     * cast fails if that fragment is not a CustomFragment.
     */
    private CustomFragment<?> openPanel(String tool) {
        tool(tool).performClick();
        Boot.idle(100);
        return (CustomFragment<?>) activity.getSupportFragmentManager().findFragmentById(R.id.ly_taopai_control_panel);
    }
}
