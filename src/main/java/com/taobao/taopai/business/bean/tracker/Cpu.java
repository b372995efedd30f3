/*
 * Holds one CPU usage reading for a tracker performance report.
 */
package com.taobao.taopai.business.bean.tracker;

import java.io.Serializable;

public class Cpu implements Serializable {
    public float use;
}
