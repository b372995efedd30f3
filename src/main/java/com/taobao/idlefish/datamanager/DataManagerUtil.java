/*
 * Fills every field annotated with DataManager on an object with a proxy from
 * DataManagerProxy.createProxy, built from the field's declared type and the annotation's value
 * class. enterAnnotation starts at the object's runtime class. injectDataManagerFields then
 * recurses through each superclass until getSuperclass returns null, so inherited annotated fields
 * are filled too. Fields that already hold a non-null value are left as they are.
 */
package com.taobao.idlefish.datamanager;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.idlefish.blink.FishModule;
import com.taobao.idlefish.annotation.DataManager;
import com.taobao.idlefish.protocol.datamanager.PDataManager;

import java.lang.reflect.Field;

@FishModule(protocol = "com.taobao.idlefish.protocol.datamanager.PDataManager")
public class DataManagerUtil implements PDataManager {
    /**
     * A null class ends the recursion. A null object returns before any field is touched.
     */
    private static void injectDataManagerFields(Object obj, Class cls) {
        if (cls != null && obj != null) {
            Field[] declaredFields = cls.getDeclaredFields();
            if (declaredFields != null) {
                int length = declaredFields.length;
                for (int i = 0; i < length; i++) {
                    Field field = declaredFields[i];
                    DataManager dataManager = field.getAnnotation(DataManager.class);
                    if (dataManager != null) {
                        Class value = dataManager.value();
                        try {
                            boolean isAccessible = field.isAccessible();
                            field.setAccessible(true);
                            Object current;
                            try {
                                // Reading the field first lets an existing value survive, whether
                                // a constructor or an earlier call set it. Calling enterAnnotation
                                // twice on the same object therefore creates a proxy only once per
                                // field.
                                current = field.get(obj);
                            } catch (Throwable t) {
                                // a field that cannot be read is treated as empty
                                current = null;
                            }
                            if (current == null) {
                                field.set(obj, DataManagerProxy.createProxy(field.getType(), value));
                                field.setAccessible(isAccessible);
                            }
                        } catch (Exception e) {
                            // An exception for one field is printed, and the loop moves on to the
                            // next field.
                            ThrowableExtension.printStackTrace(e);
                        }
                    }
                }
            }
            injectDataManagerFields(obj, cls.getSuperclass());
            return;
        }
    }

    @Override
    public void enterAnnotation(Object obj) {
        if (obj != null) {
            injectDataManagerFields(obj, obj.getClass());
        }
    }
}
