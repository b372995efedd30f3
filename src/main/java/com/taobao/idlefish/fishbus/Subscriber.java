/*
 * Turns the FishSubscriber-annotated one-parameter methods of a registered object into Subscriber
 * entries, and later calls them with a payload. parse walks the object's class and then its
 * superclasses. invoke reaches the target through the ObjectRef's weak reference, so an entry
 * whose object has been collected does nothing.
 */
package com.taobao.idlefish.fishbus;

import com.taobao.idlefish.protocol.notify.FishSubscriber;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * One {@link FishSubscriber} method of a registered object. It listens on its annotation's filter,
 * else on the filter of the registering transaction, else on its parameter's class name.
 */
class Subscriber {
    final ObjectRef ref;
    final Method method;
    final String filter;
    final int priority;
    final boolean runOnUI;

    private Subscriber(ObjectRef ref, Method method, String filter, int priority, boolean runOnUI) {
        this.ref = ref;
        this.method = method;
        this.filter = filter;
        this.priority = priority;
        this.runOnUI = runOnUI;
    }

    static List<Subscriber> parse(String filter, ObjectRef ref) {
        Object target = ref.get();
        List<Subscriber> subs = new ArrayList<>();
        Set<String> seen = new HashSet<>();
        if (target == null) {
            return subs;
        }
        // Walks from the runtime class up to Object, leaving Object out, so a subclass's methods
        // are seen before the ones they override.
        for (Class<?> c = target.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Method method : c.getDeclaredMethods()) {
                FishSubscriber annotation = method.getAnnotation(FishSubscriber.class);
                if (annotation == null || method.getParameterTypes().length != 1) {
                    continue;
                }
                // A non-private method whose name and parameter types were already seen lower down
                // is skipped, so an override is registered once. Example: if B extends A and both
                // declare an annotated public onEvent(String), B's method is kept and A's is
                // skipped. Private methods are never recorded in seen, so one is kept at every
                // level.
                if (!Modifier.isPrivate(method.getModifiers())
                        && !seen.add(method.getName() + Arrays.toString(method.getParameterTypes()))) {
                    continue;
                }
                String token = annotation.filter();
                if (token.isEmpty()) {
                    token = filter != null && !filter.isEmpty() ? filter : method.getParameterTypes()[0].getName();
                }
                // Lets invoke call private and package-private methods too.
                method.setAccessible(true);
                subs.add(new Subscriber(ref, method, token, annotation.priority(), annotation.runOnUI()));
            }
        }
        return subs;
    }

    /**
     * A payload whose type the method can't take is not handed to it.
     */
    boolean accepts(Object data) {
        return method.getParameterTypes()[0].isInstance(data);
    }

    void invoke(Object data) {
        Object target = ref.get();
        // A collected target or a payload of the wrong type is dropped without a log.
        if (target == null || !accepts(data)) {
            return;
        }
        try {
            method.invoke(target, data);
        } catch (Exception e) {
            Tools.exception("subscriber " + method + " failed", e);
        }
    }
}
