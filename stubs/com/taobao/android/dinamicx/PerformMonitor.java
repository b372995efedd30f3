// Stand-in for DinamicX (the dynamic card template engine), which can't be had (an engine; no
// template renders here): the performance monitor registered with the engine.
package com.taobao.android.dinamicx;

public class PerformMonitor {
}
