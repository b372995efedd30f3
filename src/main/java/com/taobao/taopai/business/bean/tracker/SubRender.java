package com.taobao.taopai.business.bean.tracker;

import java.io.Serializable;

/**
 * How many times one render step ran in a window, and its total time in milliseconds.
 */
public class SubRender implements Serializable {
    public int count;
    public double cost;

    public SubRender(int count, double cost) {
        this.count = count;
        this.cost = cost;
    }
}
