package com.taobao.taopai.business.project;

import com.taobao.tixel.dom.v1.TixelDocument;
import com.taobao.tixel.dom.v1.TrackGroup;

import java.io.File;
import java.io.Serializable;

/**
 * An editing project: its document, its working directory and its output settings.
 */
public interface Project extends Serializable {

    int getAudioSampleRate();

    TixelDocument getDocument();

    int getWidth();

    int getHeight();

    File getProjectDir();

    void setProjectDir(File value);

    boolean hasProjectDir();

    File getProjectCacheDir();

    String getProjectName();

    TrackGroup getRootTrack();

    void setRootTrack(TrackGroup rootTrack);

    boolean setUpWorkspace();

    int getVideoEncodeQuality();

    void setVideoEncodeQuality(int value);
}
