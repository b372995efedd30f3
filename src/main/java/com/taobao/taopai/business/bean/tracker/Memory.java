/*
 * Holds the app's memory usage and its increment for tracker reports.
 */
package com.taobao.taopai.business.bean.tracker;

import java.io.Serializable;

public class Memory implements Serializable {
    public float appUsage;
    public float increment;
}
