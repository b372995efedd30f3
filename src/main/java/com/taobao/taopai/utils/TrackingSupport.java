package com.taobao.taopai.utils;

import android.media.MediaFormat;

import com.taobao.tixel.android.media.MediaFormatSupport;
import com.taobao.tixel.dom.nle.impl.DefaultTixelDocument;
import com.taobao.tixel.dom.v1.TrackGroup;

import java.util.HashMap;
import java.util.Map;

/**
 * Turns what an export or import produced into the form the mission reports carry.
 */
public class TrackingSupport {

    /**
     * A track group spanning the media's duration, with its size, bit rate, frame rate, frame
     * count and file length as extras.
     */
    public static TrackGroup createTrackGroup(MediaFormat format) {
        TrackGroup group = new DefaultTixelDocument(null).createNode(TrackGroup.class);
        group.setOutPoint(MediaFormatSupport.getDuration(format, 0) / 1e6f);
        Map<String, String> extras = new HashMap<>();
        extras.put("width", String.valueOf(MediaFormatSupport.getWidth(format, 0)));
        extras.put("height", String.valueOf(MediaFormatSupport.getHeight(format, 0)));
        extras.put("bitrate", String.valueOf(MediaFormatSupport.getBitRate(format, 0)));
        extras.put("frameRate", String.valueOf(MediaFormatSupport.getFrameRate(format, 0)));
        extras.put("frameCount", String.valueOf(MediaFormatSupport.getFrameCount(format, 0)));
        extras.put("fileLength", String.valueOf(MediaFormatSupport.getLong(format, MediaFormatSupport.KEY_FILE_LENGTH, 0)));
        group.setExtras(extras);
        return group;
    }
}
