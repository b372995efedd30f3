/*
 * Stand-in for the splash ad SDK's exposure reporter interface (com.alimm.xadsdk).
 */
package com.alimm.xadsdk.base.expose;

public interface IExposer {
    void onExpose(String type, String url);
}
