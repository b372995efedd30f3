/*
 * Answers tag-based characteristic queries from a camera2 CameraCharacteristics and offers its
 * stream configuration map as a StreamConfigurationMapCompat. The constructor builds the map
 * wrapper once, and tag 5 returns it. The wrapper turns sizes into int pairs through
 * Camera2Support. Unknown tags answer false, 0 or null rather than failing.
 */
package com.taobao.tixel.android.camera.v2;

import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.os.Build;
import android.support.annotation.RequiresApi;

import com.taobao.taopai.camera.Camera2Support;
import com.taobao.tixel.android.camera.CameraCharacteristicSet;
import com.taobao.tixel.android.camera.StreamConfigurationMapCompat;

/**
 * The characteristics of one camera2 camera.
 */
@RequiresApi(21)
public class CameraCharacteristicSet2 implements CameraCharacteristicSet {

    public final String id;

    public final CameraCharacteristics characteristics;

    private final StreamConfigurationMapCompat streamConfigurationMap;

    public CameraCharacteristicSet2(String id, CameraCharacteristics characteristics) {
        this.id = id;
        this.characteristics = characteristics;
        // The camera may report no configuration map; the wrapper then answers null to every size
        // query.
        this.streamConfigurationMap = new StreamConfigurationMap2(
            characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP));
    }

    public <T> T get(CameraCharacteristics.Key<T> key) {
        return characteristics.get(key);
    }

    @Override
    public boolean getBoolean(int tag) {
        switch (tag) {
            case 1:
                // FLASH_INFO_AVAILABLE may be absent; Boolean.TRUE.equals treats null as no flash.
                return Boolean.TRUE.equals(characteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE));
        }
        return false;
    }

    /**
     * Tag 2 yields 2, tag 3 the lens facing; any other tag 0.
     */
    @Override
    public int getInteger(int tag) {
        switch (tag) {
            case 2:
                // Marks this as the camera2 implementation, as the interface's API level tag
                // expects.
                return 2;
            case 3: {
                Integer facing = characteristics.get(CameraCharacteristics.LENS_FACING);
                // An absent LENS_FACING answers 0.
                return null != facing ? facing : 0;
            }
        }
        return 0;
    }

    @Override
    public <T> T getObject(int tag) {
        switch (tag) {
            case 5:
                // Unchecked cast: the caller's type must be StreamConfigurationMapCompat or a
                // supertype of it.
                return (T) streamConfigurationMap;
        }
        return null;
    }

    private static class StreamConfigurationMap2 implements StreamConfigurationMapCompat {

        private final StreamConfigurationMap map;

        StreamConfigurationMap2(StreamConfigurationMap map) {
            this.map = map;
        }

        @Override
        public int[][] getOutputSizes(Class<?> klass) {
            if (null == map) {
                return null;
            }
            // A null class falls back to SurfaceTexture, the preview target.
            Class<?> target = null != klass ? klass : SurfaceTexture.class;
            return Camera2Support.toIntSizePairs(map.getOutputSizes(target));
        }

        @Override
        public int[][] getOutputSizesForFormat(int format) {
            if (null == map) {
                return null;
            }
            return Camera2Support.toIntSizePairs(map.getOutputSizes(format));
        }

        @Override
        public int[][] getHighResolutionOutputSizes(int format) {
            // getHighResolutionOutputSizes exists only from API 23 (M); on earlier levels the
            // answer is null, the same as with no map.
            if (null == map || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                return null;
            }
            return Camera2Support.toIntSizePairs(map.getHighResolutionOutputSizes(format));
        }
    }
}
