/*
 * Groups the memory, battery and CPU readings of one tracker report.
 */
package com.taobao.taopai.business.bean.tracker;

import java.io.Serializable;

public class Performance implements Serializable {
    public Memory memory;
    public Batteries batteries;
    public Cpu cpu;
}
