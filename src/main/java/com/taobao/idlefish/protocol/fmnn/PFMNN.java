/*
 * Runs computations on a model file path and an input map, with results delivered through an
 * NNCallback. isReady gates the use of runCompute. Receivers are registered under an extra string;
 * unregister removes them either by extra and receiver together or by extra alone.
 */
package com.taobao.idlefish.protocol.fmnn;

import com.taobao.idlefish.protocol.Protocol;

import java.util.Map;

public interface PFMNN extends Protocol {

    /**
     * 初始化是否完成，完成才能进行计算使用
     *
     * @return
     */
    public boolean isReady();

    /**
     * 执行一次计算
     *
     * @param modleFile 模型的文件路径
     * @param inputs    执行计算的输入
     */
    public void runCompute(String modleFile, Map<String, Object> inputs, NNCallback callback);

    /**
     * 添加一个监听
     */
    public void register(String extra, FMNNReceiver receiver);

    /**
     * 移除一个监听，需要匹配的extra，recevier
     */
    public void unregister(String extra, FMNNReceiver receiver);

    /**
     * 移除一个监听, 只匹配extra
     */
    public void unregister(String extra);

}
