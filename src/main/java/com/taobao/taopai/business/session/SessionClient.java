/*
 * Declares one editing session: the project it edits, the bootstrap behind it, and lifecycle calls
 * that follow an Android component's start, resume, pause and stop. A session is set up with
 * initialize, with or without an Intent, and is ended with close.
 */
package com.taobao.taopai.business.session;

import android.content.Intent;
import android.os.Bundle;

import com.taobao.taopai.business.project.Project;
import com.taobao.tixel.api.font.FontRegistrar;
import com.taobao.tixel.api.session.SessionUsage;
import com.taobao.tixel.dom.v1.TixelDocument;

import java.util.Map;

/**
 * One editing session: its project, its bootstrap and its lifecycle.
 */
public interface SessionClient {

    void close();

    Project createProject(TixelDocument document);

    void fillSessionData(Intent intent);

    void fillSessionData(Bundle bundle);

    SessionBootstrap getBootstrap();

    FontRegistrar getFontRegistrar();

    String getId();

    Project getProject();

    void initialize();

    void initialize(Intent intent);

    boolean isBroken();

    void notifyTimelineChanged();

    void onPause();

    void onResume();

    void onStart();

    void onStop();

    void setBizInfo(Map<String, String> info);

    void setProject(Project project);

    /**
     * The sub-mission names the step this session serves; its getType string is the reported
     * mission type.
     */
    void setSubMission(SubMission subMission);

    void setUsageHint(SessionUsage hint);

    void setVideoInfo(int videoWidth, int videoHeight, int videoRotation);
}
