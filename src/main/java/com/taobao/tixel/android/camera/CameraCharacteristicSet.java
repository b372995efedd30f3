package com.taobao.tixel.android.camera;

/**
 * Characteristics of the active camera, read by tag: boolean 1 whether a flash is present,
 * integer 2 the API level of the implementation (1 or 2), integer 3 the facing, object 5 the
 * {@link StreamConfigurationMapCompat}.
 */
public interface CameraCharacteristicSet {

    boolean getBoolean(int tag);

    int getInteger(int tag);

    <T> T getObject(int tag);
}
