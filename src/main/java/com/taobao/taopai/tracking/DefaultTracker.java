/*
 * Tracker backend that sends error reports to BizErrorReporter and events to the UT analytics
 * default tracker. sendException and sendErrorDetail each fill a fresh BizErrorModule under
 * business type TAOPAI_ERROR and send it with the Context taken from SendService. sendException
 * aggregates by STACK and sendErrorDetail by CONTENT. sendDeviceEvent and sendEvent build custom
 * hits tagged with EVENT_ID and send them through the UTTracker captured in the constructor.
 */
package com.taobao.taopai.tracking;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.alibaba.ha.bizerrorreporter.BizErrorReporter;
import com.alibaba.ha.bizerrorreporter.module.AggregationType;
import com.alibaba.ha.bizerrorreporter.module.BizErrorModule;
import com.alibaba.motu.tbrest.SendService;
import com.ut.mini.UTAnalytics;
import com.ut.mini.UTHitBuilders;
import com.ut.mini.UTTracker;

import java.util.Map;

final
public class DefaultTracker extends Tracker {
    private static final String TAG = "TRACKER";

    private final BizErrorReporter reporter = BizErrorReporter.getInstance();

    /**
     * Fetched once in the constructor and shared by both event methods.
     */
    private final UTTracker tracker;

    private static final String EVENT_ID = "2201";


    protected static final String BUSINESS_TYPE = "TAOPAI_ERROR";

    private static final String EVENT_NAME = "DeviceReport";
    private static final String EVENT_PAGE = "Tixel2";

    private static final String KEY_SDK_VERSION = "sdk_version";

    private static final String KEY_TYPE = "type";
    private static final String KEY_CONTENT = "content";

    public DefaultTracker() {
        UTAnalytics analytics;

        analytics = UTAnalytics.getInstance();

        // An exception thrown here leaves the constructor, and TrackerFactory.create catches it
        // and falls back to NullTracker.
        tracker = analytics.getDefaultTracker();
    }

    @Override
    protected void sendException(int viewerId, @NonNull Throwable throwable, @Nullable String errorCode, @Nullable String message) throws Throwable {
        final BizErrorModule module;

        module = new BizErrorModule();

        module.aggregationType = AggregationType.STACK;
        module.businessType = BUSINESS_TYPE;

        module.exceptionCode = errorCode;
        // The integer is turned into its decimal text, so viewerId 0 becomes "0".
        module.exceptionId = viewerId + "";

        module.exceptionDetail = message;
        module.thread = Thread.currentThread();
        module.throwable = throwable;

        module.exceptionArg1 = null;

        Context context;

        context = SendService.a().context;

        reporter.send(context, module);
    }

    @Override
    protected void sendErrorDetail(@NonNull String errorCode, @Nullable String errorID, @Nullable Throwable throwable, @Nullable String arg) throws Throwable {
        final BizErrorModule module;

        module = new BizErrorModule();

        // CONTENT here, where sendException uses STACK.
        module.aggregationType = AggregationType.CONTENT;
        module.businessType = BUSINESS_TYPE;

        module.exceptionCode = errorCode;
        // errorID may be null and is passed through unchanged.
        module.exceptionId = errorID;

        module.exceptionDetail = arg;
        module.thread = Thread.currentThread();
        module.throwable = throwable;

        Context context;

        context = SendService.a().context;

        reporter.send(context, module);
    }

    @Override
    protected void sendDeviceEvent(String type, String content) {
        final Map<String, String> params;

        // The hit carries a fixed event name, page, event id, SDK version string and the caller's
        // type and content.
        params = new UTHitBuilders.UTCustomHitBuilder(EVENT_NAME)
                .setEventPage(EVENT_PAGE)
                .setProperty("_field_event_id", EVENT_ID)
                .setProperty(KEY_TYPE, type)
                .setProperty(KEY_SDK_VERSION, "6.21.0.1-live")
                .setProperty(KEY_CONTENT, content)
                .build();

        tracker.send(params);
    }

    @Override
    protected void sendEvent(String page, String... property) throws Throwable {
        final UTHitBuilders.UTHitBuilder builder;

        // Unlike sendDeviceEvent, the event name is null and the page comes from the caller.
        builder = new UTHitBuilders.UTCustomHitBuilder(null)
                .setEventPage(page)
                .setProperty("_field_event_id", EVENT_ID);

        // property must hold key/value pairs: for ("a", "1", "b") it sets a=1, then at i=2 reading
        // property[3] throws before anything is sent, and trackEvent swallows that.
        for (int i = 0; i < property.length; i += 2) {
            builder.setProperty(property[i], property[i + 1]);
        }

        tracker.send(builder.build());
    }

}
