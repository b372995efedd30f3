// Stand-in for the WindVane H5 container SDK, which can't be had: events of the UC web
// core's start-up and who is told of them.
package android.taobao.windvane.extra.uc;

public class WVCoreSettings {

    private static final WVCoreSettings INSTANCE = new WVCoreSettings();

    private CoreEventCallback mCallback;
    private Object mLastEventData;

    public interface CoreEventCallback {
        void onEvent(CoreEvent event, Object data);
    }

    public enum CoreEvent {
        SWITCH_OFF_ON_INIT_SUCCESS(1),
        SWITCH_OFF_ON_INIT_FAILED(2),
        INIT_EXCEPTION(3),
        INIT_TIME(4),
        SWITCH_TIME_OUT(5),
        INIT_SDK_VERSION_NOT_MATCH(6),
        DOWNLOAD_TIME(7);

        public final int value;

        CoreEvent(int value) {
            this.value = value;
        }
    }

    public static WVCoreSettings getInstance() {
        return INSTANCE;
    }

    public void setCoreEventCallback(CoreEventCallback callback) {
        mCallback = callback;
    }

    public Object getLastEventData() {
        return mLastEventData;
    }
}
