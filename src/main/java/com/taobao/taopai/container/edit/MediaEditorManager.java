/*
 * Holds the editing Project, the session client and the compositor context, and collects plugins
 * for editor sessions. createSession hands each new session those objects, the current plugin list
 * and a shared callback. When a session reports an edited Project, that callback updates this
 * manager's own copy, the session client and the compositor, in that order.
 */
package com.taobao.taopai.container.edit;

import com.taobao.taopai.business.project.Project;
import com.taobao.taopai.business.session.SessionClient;
import com.taobao.taopai.container.edit.comprovider.CompositorContext;
import com.taobao.taopai.container.plugin.IPlugin;

import java.util.ArrayList;
import java.util.List;

public class MediaEditorManager {
    private CompositorContext compositorContext;
    private SessionClient sessionClient;
    List<IPlugin> plugins;
    //session通信协议
    MediaEditorSession.IDataOperationCallback dataOperationCallback = new MediaEditorSession.IDataOperationCallback() {
        @Override
        public void onDataOperationChange(Project tempProject) {
            // Stored first so that later createSession calls start from the edited project.
            // Sessions created earlier still hold the Project they were given.
            project = tempProject;
            sessionClient.setProject(project);
            compositorContext.dataOperationChange(project);
        }
    };


    private Project project;

    public MediaEditorManager(SessionClient sessionClient, Project project, CompositorContext context) {
        this.project = project;
        this.sessionClient = sessionClient;
        this.compositorContext = context;
        plugins = new ArrayList<>();
    }

    /**
     * 创建会话
     */
    public MediaEditorSession createSession() {
        // Every session gets the same callback object, so a change from any session updates the
        // shared state.
        MediaEditorSession editorSession = new MediaEditorSession(sessionClient, project, compositorContext, plugins);
        editorSession.setDataOperationCallback(dataOperationCallback);
        return editorSession;
    }

    public void addPlugin(IPlugin iPlugin) {
        plugins.add(iPlugin);
    }

    /**
     * 退出媒体编辑器管理器，清空注册操作
     */
    public void destroy() {
        plugins.clear();
        plugins = null;
    }
}
