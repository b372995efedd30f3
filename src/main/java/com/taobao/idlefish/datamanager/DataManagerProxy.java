package com.taobao.idlefish.datamanager;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * Builds the value of a @DataManager field: for an interface type, a proxy that makes the
 * implementation on its first call and hands every call to it; otherwise the implementation itself.
 */
public class DataManagerProxy {

    /**
     * An implementation that can't be made fails with an IllegalStateException.
     */
    public static Object createProxy(Class type, final Class impl) {
        if (!type.isInterface()) {
            try {
                return impl.newInstance();
            } catch (InstantiationException | IllegalAccessException e) {
                throw new IllegalStateException("can't make " + impl, e);
            }
        }
        return Proxy.newProxyInstance(impl.getClassLoader(), new Class[]{type}, new InvocationHandler() {
            private Object target;

            @Override
            public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                synchronized (this) {
                    if (target == null) {
                        target = impl.newInstance();
                    }
                }
                try {
                    return method.invoke(target, args);
                } catch (InvocationTargetException e) {
                    throw e.getTargetException();
                }
            }
        });
    }
}
