/*
 * onViewCreated builds one button per bottomToolSet group from the module config and wires the
 * next, commit and cancel buttons. The openModule field records which group is open and switches
 * the bar between the next button and the commit and cancel pair. Every action leaves this
 * fragment as a map handed to the editor session's executePlugin, under the module plugin name or
 * plugin_video_callactivity. setOpenModule reads getView, so it works only between view creation
 * and destruction.
 */
package com.taobao.taopai.custom.imp.defaultCustom.customizer.videoedit.module.hub;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taobao.taopai.business.R;
import com.taobao.taopai.container.edit.module.ModuleConfig;
import com.taobao.taopai.container.edit.module.descriptor.ModuleGroupDescriptor;
import com.taobao.taopai.container.module.fragment.CustomFragment;
import com.taobao.taopai.container.plugin.PluginCompat;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Tool bar of the video editor: one button per group of the module config's bottom tool set,
 * which opens the group's modules (or its page), and a next button to the merge page. While a
 * module is open, done commits its edits and cancel rolls them back; either closes it.
 */
public class HubFragment extends CustomFragment<HubModule> {
    /**
     * Plugin name the session routes module messages to; each message carries module_name and
     * action.
     */
    private static final String PLUGIN_MODULE = "plugin_video_editor_module";

    /**
     * Name of the group opened from this bar, or null; null shows the next button and makes
     * closeModule do nothing.
     */
    private String openModule;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.lay_default_video_editor_hub, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        LinearLayout toolset = view.findViewById(R.id.ly_video_edit_toolset);
        view.findViewById(R.id.video_edit_next).setOnClickListener(v -> callActivity("activity_mearge"));
        view.findViewById(R.id.video_edit_module_commit).setOnClickListener(v -> closeModule("commit"));
        view.findViewById(R.id.video_edit_module_cancel).setOnClickListener(v -> closeModule("rollback"));
        try {
            // optJSONArray gives null when the config has no "groups" key; the loop condition
            // checks for that, so such a config leaves the bar without buttons.
            JSONArray groups = new JSONObject(ModuleConfig.buildModuleConfig(getModule().getTaopaiParams())).optJSONArray("groups");
            for (int i = 0; groups != null && i < groups.length(); i++) {
                ModuleGroupDescriptor group = ModuleGroupDescriptor.fromJson(groups.optJSONObject(i));
                // Groups that fromJson cannot read come back null and are skipped, as are groups
                // of any other category.
                if (group != null && "bottomToolSet".equals(group.category)) {
                    toolset.addView(createToolButton(toolset, group));
                }
            }
        } catch (JSONException e) {
            // a broken config leaves the tool bar empty
        }
    }

    private View createToolButton(ViewGroup parent, final ModuleGroupDescriptor group) {
        TextView button = (TextView) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.lay_default_video_editor_hub_item, parent, false);
        button.setText(group.showName);
        button.setOnClickListener(v -> {
            // An OpenPage group opens the cover page instead of a module; openModule is not set,
            // so next stays visible.
            if ("OpenPage".equals(group.showType)) {
                callActivity("activity_selectcover");
            } else {
                // A new PluginCompat wraps the session on each tap; the group name picks the
                // module to show.
                new PluginCompat(getModule().getEditorSession()).showVideoEditorModuleByName(group.groupName);
                setOpenModule(group.groupName);
            }
        });
        return button;
    }

    private void setOpenModule(String name) {
        openModule = name;
        // getView is null before onCreateView and after the view is destroyed, so this must only
        // run while the view exists.
        View view = getView();
        view.findViewById(R.id.video_edit_next).setVisibility(name == null ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.video_edit_module_commit).setVisibility(name == null ? View.GONE : View.VISIBLE);
        view.findViewById(R.id.video_edit_module_cancel).setVisibility(name == null ? View.GONE : View.VISIBLE);
    }

    private void closeModule(String action) {
        if (openModule == null) {
            return;
        }
        Map<String, Object> msg = new HashMap<>();
        msg.put("module_name", openModule);
        msg.put("action", action);
        // The same map goes out twice: first with commit or rollback so the module settles its
        // edit, then with closeCustomModule to close it. Swapping the two would close the module
        // before its edit is decided.
        getModule().getEditorSession().executePlugin(PLUGIN_MODULE, msg);
        msg.put("action", "closeCustomModule");
        getModule().getEditorSession().executePlugin(PLUGIN_MODULE, msg);
        // Clearing the name after both messages brings back the next button.
        setOpenModule(null);
    }

    /**
     * The target is a page key such as activity_mearge or activity_selectcover, sent as "class".
     */
    private void callActivity(String target) {
        Map<String, Object> msg = new HashMap<>();
        msg.put("class", target);
        getModule().getEditorSession().executePlugin("plugin_video_callactivity", msg);
    }
}
