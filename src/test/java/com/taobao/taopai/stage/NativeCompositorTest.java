package com.taobao.taopai.stage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.taobao.taopai.opengl.DefaultCommandQueue;
import com.taobao.taopai.opengl.GraphicsDevice;
import com.taobao.taopai.opengl.GraphicsDeviceFactory;
import com.taobao.tixel.android.graphics.DefaultTypefaceResolver;
import com.taobao.taopai.tracking.Trackers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class NativeCompositorTest {

    private static <T> T onQueue(DefaultCommandQueue queue, Callable<T> task) throws Exception {
        return queue.submit(task).get(5, TimeUnit.SECONDS);
    }

    @Test
    public void probe() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        GraphicsDevice device = new GraphicsDeviceFactory().setChooser(GraphicsDeviceFactory.createDefaultChooser()).build();
        DefaultCommandQueue queue = device.getQueue(0);
        NativeCompositorImpl compositor = new NativeCompositorImpl(context, queue,
                new DefaultTypefaceResolver(context, Trackers.TRACKER), false);
        compositor.onResume();
        Object o = onQueue(queue, () -> android.opengl.EGL14.eglGetCurrentContext());
        assertNotNull(o);
        System.out.println("CTX " + o + " " + device.awaitDescription(1000));
    }
}
