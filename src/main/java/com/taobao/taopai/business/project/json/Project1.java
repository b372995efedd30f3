package com.taobao.taopai.business.project.json;

import com.taobao.tixel.dom.nle.impl.AbstractTrack;
import com.taobao.tixel.dom.nle.impl.DefaultTixelDocument;

/**
 * A draft as it is kept in its folder's project1.json: the tracks saved in it, the duration and,
 * for a video draft, the document they came from.
 */
public class Project1 {

    public float duration;

    public int width;

    public int height;

    public AbstractTrack rootTrack;

    public DefaultTixelDocument document;
}
