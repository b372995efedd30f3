/*
 * Groups four SubRender records: processing, beauty, filter and face detection.
 */
package com.taobao.taopai.business.bean.tracker;

import java.io.Serializable;

public class Render implements Serializable {
    public SubRender process;
    public SubRender beauty;
    public SubRender filter;
    public SubRender faceDetection;
}
