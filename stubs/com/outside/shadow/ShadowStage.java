package com.outside.shadow;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for the native stage renderer (com.taobao.taopai.stage.Stage). It keeps the scene, size,
 * time and renderer type, and draws nothing. Like the native stage, it calls its Java objects back
 * on the looper of the thread that made it: "ready" once a scene is set, an update request to each
 * image node that is shown at the current time and has no content yet, and "rendered" after each
 * render.
 */
@Implements(className = "com.taobao.taopai.stage.Stage", isInAndroidSdk = false)
public class ShadowStage {

    private static final int MESSAGE_RENDERED = 1;
    private static final int MESSAGE_READY = 2;
    private static final int TEXTURE_MSG_UPDATE = 1;

    public static final class State {
        final Handler.Callback owner;
        final Handler handler;
        public long scene;
        public int width;
        public int height;
        public float time;
        public int renderer;
        public int renderCount;

        State(Handler.Callback owner) {
            this.owner = owner;
            final Looper looper = Looper.myLooper();
            this.handler = new Handler(null != looper ? looper : Looper.getMainLooper());
        }

        void send(Handler.Callback target, int what) {
            handler.post(() -> target.handleMessage(Message.obtain(null, what)));
        }

        /**
         * The scene's nodes, or an empty list without a scene.
         */
        public java.util.List<StageNodes.Node> nodes() {
            return StageNodes.flatten(0 != scene ? StageNodes.get(scene) : null);
        }
    }

    private static volatile State latest;

    public static State getState(long stagePtr) {
        return MediaHandles.get(stagePtr);
    }

    /**
     * The stage made last, for a test to look at its scene.
     */
    public static State latest() {
        return latest;
    }

    @Implementation
    protected static long nInitialize(long queuePtr, com.taobao.taopai.stage.Stage owner,
                                      android.content.res.AssetManager assetManager) {
        final State state = new State(owner);
        latest = state;
        return MediaHandles.put(state);
    }

    @Implementation
    protected static void nRelease(long ptr) {
        MediaHandles.remove(ptr);
    }

    @Implementation
    protected static void nSetTime(long ptr, float time) {
        State state = getState(ptr);
        state.time = time;
        for (StageNodes.Node node : state.nodes()) {
            if ("texture".equals(node.kind) && node.peer instanceof Handler.Callback
                    && node.isActiveAt(time) && !ShadowTextureElement.hasContent(node)) {
                state.send((Handler.Callback) node.peer, TEXTURE_MSG_UPDATE);
            }
        }
    }

    @Implementation
    protected static void nSetSize(long ptr, int width, int height) {
        State state = getState(ptr);
        state.width = width;
        state.height = height;
    }

    @Implementation
    protected static boolean nIsReady(long ptr) {
        return 0 != getState(ptr).scene;
    }

    @Implementation
    protected static void nRender(long ptr, int which) {
        State state = getState(ptr);
        state.renderCount++;
        state.send(state.owner, MESSAGE_RENDERED);
    }

    @Implementation
    protected static void nSetRenderer(long ptr, int type) {
        getState(ptr).renderer = type;
    }

    @Implementation
    protected static void nSetScene(long ptr, long scenePtr) {
        State state = getState(ptr);
        state.scene = scenePtr;
        if (0 != scenePtr) {
            state.send(state.owner, MESSAGE_READY);
        }
    }
}
