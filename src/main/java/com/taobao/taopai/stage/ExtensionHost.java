package com.taobao.taopai.stage;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.taobao.taopai.mediafw.AlgorithmOutputLink;
import com.taobao.taopai.mediafw.RenderStateOutputLink;
import com.taobao.taopai.mediafw.TextureOutputLink;
import com.taobao.taopai.opengl.DefaultCommandQueue;
import com.taobao.taopai.opengl.RenderOutput;
import com.taobao.taopai.tracking.Tracker;
import com.taobao.tixel.api.media.android.BitmapLoader;

/**
 * Services a stage extension relies on: the command queue, output links, render outputs and
 * schedule submission.
 */
public abstract class ExtensionHost {

    /**
     * Signals to the host that the stage should be rendered.
     */
    public abstract void refresh();

    /**
     * The command queue.
     */
    public abstract DefaultCommandQueue getCommandQueue();

    public abstract Tracker getTracker();

    public abstract @NonNull BitmapLoader getBitmapLoader();

    /**
     * Add a link to the algorithm output
     */
    public abstract void addAlgorithmOutput(AlgorithmOutputLink link);

    /**
     * Add a link to the render state output
     */
    public abstract void addRenderStateOutput(RenderStateOutputLink link);

    /**
     * Add a link to the texture output
     */
    public abstract void addTextureOutput(TextureOutputLink link);

    /**
     * A null output is allowed; width and height give the size the output is bound with.
     */
    public abstract void bindRenderOutput(@Nullable RenderOutput output, int width, int height);

    /**
     * Like bindRenderOutput, but for the layer selected by which.
     */
    public abstract void bindRenderOutputLayer(@Nullable RenderOutput output, int which, int width, int height);

    /**
     * Add a data provider interface.
     */
    public abstract void addDataHost(DataHost dataHost);

    /**
     * ExporterExtension passes null on destroy to clear the host it set on create.
     */
    public abstract void setDeviceImageHost(DeviceImageHost deviceImageHost);

    /**
     * ExporterExtension ignores the returned flag.
     */
    public abstract boolean submitSchedule(ScheduleData scheduleData);

    public abstract void setFrameSize(int width, int height);

    public abstract long getTimestamp();

    public abstract Context getContext();

    public abstract void setLayerVisible(int which, boolean visible);

    public abstract void setCanvasSize(int width, int height);

    public abstract boolean isPrepared();

}
