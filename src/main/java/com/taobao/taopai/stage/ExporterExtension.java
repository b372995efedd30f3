/*
 * Connects an externally produced texture and an output surface to an extension host for export.
 * The caller stores a surface and its size with setSurface, then onCreate installs the external
 * image host and binds a render output built from that surface, and onDestroy unbinds both and
 * closes the output. setSurface, setGain and updateTexture check that they run on the command
 * queue's handler thread.
 */
package com.taobao.taopai.stage;

import android.view.Surface;

import com.taobao.taopai.opengl.DefaultCommandQueue;
import com.taobao.taopai.opengl.RenderOutput;
import com.taobao.taopai.util.ThreadCompat;
import com.taobao.tixel.api.function.Consumer;

public class ExporterExtension extends AbstractExtension {

    private final ExternalImageHost externalImageHost = new ExternalImageHost();
    /**
     * Reused for every setGain call; this class writes only gain, so timestamp keeps whatever
     * value it already holds.
     */
    private final ScheduleData scheduleData = new ScheduleData();
    private final ExtensionHost extensionHost;
    private Consumer<ExporterExtension> consumer;
    private final DefaultCommandQueue commandQueue;
    private Surface surface;
    private int surfaceWidth;
    private int surfaceHeight;
    private RenderOutput renderOutput;

    public ExporterExtension(ExtensionHost extensionHost)
    {
        this.extensionHost = extensionHost;
        this.commandQueue = extensionHost.getCommandQueue();
    }

    @Override
    protected void onCreate() {
        extensionHost.setDeviceImageHost(externalImageHost);

        // Uses the surface, width and height stored by setSurface, so setSurface has to run before
        // the extension is created.
        renderOutput = commandQueue.getDevice().createRenderOutput(surface);
        extensionHost.bindRenderOutput(renderOutput, surfaceWidth, surfaceHeight);
    }

    @Override
    protected void onDestroy() {
        extensionHost.setDeviceImageHost(null);
        // Both host bindings are cleared before the output is closed, so the host no longer holds
        // the output when it is released.
        extensionHost.bindRenderOutput(null, 0, 0);
        renderOutput.close();
    }

    @Override
    protected void onStop() {
        // Hands this extension to the consumer when it stops; nothing happens if no consumer was
        // set.
        if(consumer != null) consumer.accept(this);
    }

    public void setSurface(Surface surface, int width, int height) {
        ThreadCompat.checkThread(commandQueue.getHandler());

        this.surface = surface;
        this.surfaceWidth = width;
        this.surfaceHeight = height;
    }

    public void setGain(float gain)
    {
        ThreadCompat.checkThread(commandQueue.getHandler());

        scheduleData.gain = gain;
        extensionHost.submitSchedule(scheduleData);
    }

    public void updateTexture(int target, int id, float[] coordinateTransform)
    {
        ThreadCompat.checkThread(commandQueue.getHandler());

        externalImageHost.updateTexture(target, id, coordinateTransform);
    }

    public void setConsumer(Consumer<ExporterExtension> consumer) {
        this.consumer = consumer;
    }
}
