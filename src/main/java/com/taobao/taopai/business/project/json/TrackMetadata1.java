package com.taobao.taopai.business.project.json;

import com.taobao.tixel.dom.Metadata;
import com.taobao.tixel.dom.nle.Track;

/**
 * What the business pages keep with a track: the resource it came from, its length in seconds,
 * and a draft's JSON.
 */
public class TrackMetadata1 implements Metadata<Track> {

    public String tid;

    public String name;

    public float duration;

    public String draftJson;
}
