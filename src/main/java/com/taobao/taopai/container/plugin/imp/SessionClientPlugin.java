/*
 * Plugin that, given an Intent, reinitializes the session client from it and takes the last child
 * of the project's video track group. If that child exists, it appends the child's path to the
 * clip manager and notifies the custom modules with the new path and a copy of the clip list.
 * Other payloads are ignored, and the callback is never invoked.
 */
package com.taobao.taopai.container.plugin.imp;

import android.content.Intent;
import android.util.ArrayMap;

import com.taobao.taopai.business.project.Project;
import com.taobao.taopai.business.project.ProjectCompat;
import com.taobao.taopai.business.session.SessionClient;
import com.taobao.taopai.clip.TPClipManager;
import com.taobao.taopai.container.plugin.IPlugin;
import com.taobao.taopai.container.record.CustomModuleManager;
import com.taobao.tixel.dom.v1.TrackGroup;
import com.taobao.tixel.dom.v1.VideoTrack;

import java.util.Map;

public class SessionClientPlugin implements IPlugin {

    /**
     * PluginCompat.sendIntent sends messages to this name, so it must stay equal to what getName
     * returns.
     */
    public static String pluginName = "plugin_sessionClient";

    private SessionClient sessionClient;
    private TPClipManager mClipManager;
    private CustomModuleManager mCustomModuleManager;

    public SessionClientPlugin(SessionClient sessionClient, TPClipManager clipManager,CustomModuleManager customModuleManager) {
        this.sessionClient = sessionClient;
        this.mClipManager = clipManager;
        this.mCustomModuleManager = customModuleManager;
    }

    @Override
    public void excute(Object data, PluginCallback callback) {
        // Only an Intent is acted on; anything else, including null, does nothing.
        if (data instanceof Intent) {
            sessionClient.initialize((Intent) data);

            Project project = sessionClient.getProject();
            TrackGroup trackGroup = ProjectCompat.getVideoTrackGroup(project);
            if(trackGroup != null) {
                // The last child is cast to VideoTrack, so the group must hold only video tracks.
                // If there is no last child, nothing is added.
                VideoTrack trackSegment = (VideoTrack) trackGroup.getLastChild();
                if(trackSegment != null) {
                    mClipManager.addClip(trackSegment.getPath());
                    Map<String, Object> msgMap = new ArrayMap<>();
                    msgMap.put("path", trackSegment.getPath());
                    msgMap.put("clip", mClipManager.getClipsCopy());
                    // Modules receive this through CustomModule.updateState, which forwards it to
                    // their fragments' onStateUpdated with the path and a copy of the clips.
                    mCustomModuleManager.updateState("record_state_video_extra_add", msgMap);
                }
            }
        }
    }

    @Override
    public String getName() {
        return pluginName;
    }
}
