package com.taobao.idlefish.event.fw;

import com.taobao.idlefish.event.EventAction;
import com.taobao.idlefish.event.EventDispatcher;
import com.taobao.idlefish.event.EventIntent;
import com.taobao.idlefish.event.EventReceiverBuilder;
import com.taobao.idlefish.event.EventSender;
import com.taobao.idlefish.event.ThreadBus;

import java.lang.reflect.Method;

/**
 * The app's event bus: {@link #register} binds every {@link FWEventAnnotation} method of an object
 * to its {@link FWEventActionKey}; the post methods hand an intent with the given values to them.
 */
public class FWEvent {
    private static final EventDispatcher dispatcher = new EventDispatcher();

    public static void register(Object target) {
        for (Class<?> c = target.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Method method : c.getDeclaredMethods()) {
                FWEventAnnotation annotation = method.getAnnotation(FWEventAnnotation.class);
                if (annotation == null) {
                    continue;
                }
                dispatcher.addBinding(action(annotation.name()), EventReceiverBuilder.create()
                        .setTarget(target)
                        .setMethod(method)
                        .setType(annotation.thread())
                        .setPriority(annotation.priority())
                        .setFlag(annotation.flag())
                        .build());
            }
        }
    }

    /**
     * Dispatches at once on the calling thread; each receiver then runs on its own thread.
     */
    public static void post(Object sender, FWEventActionKey key, Object... values) {
        EventIntent intent = new EventIntent(new EventSender(sender), action(key));
        if (values != null) {
            intent.addValues(values);
        }
        dispatcher.notifyEvent(intent);
    }

    public static void sendEvent(Object sender, FWEventActionKey key, Object... values) {
        post(sender, key, values);
    }

    /**
     * Dispatches on the {@link ThreadBus} thread of the given id.
     */
    public static void postWithType(final Object sender, final FWEventActionKey key, int type, final Object... values) {
        ThreadBus.post2(type, new Runnable() {
            @Override
            public void run() {
                post(sender, key, values);
            }
        });
    }

    private static EventAction action(FWEventActionKey key) {
        return new EventAction(key, key.sticky);
    }
}
