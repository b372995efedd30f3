package com.taobao.taopai.business.bean.tracker;

import com.taobao.tixel.dom.v1.TixelDocument;

import java.io.Serializable;
import java.util.Map;

/**
 * One report of a media session: what happened (usability), on which mission and document, and
 * how the device performed and rendered meanwhile.
 */
public class TrackerModel implements Serializable {
    public Usability usability;
    public Map<String, String> bizInfo;
    public String fileSource;
    public String mediaType;
    public String missionId;
    public String missionType;
    public String subMissionId;
    public int deviceLevel;
    public TixelDocument document;
    public Performance performance;
    public Render render;
}
