/*
 * Serves as the PKV module registered through the FishModule annotation. Each createKV overload
 * builds a new FishKV from the given context and file name, plus the optional mode and store type.
 * Both getGlobalKV variants return whatever FishKV.global supplies, with or without a mode.
 */
package com.taobao.idlefish.storage.fishkv;

import android.content.Context;

import com.idlefish.blink.FishModule;
import com.taobao.idlefish.protocol.fishkv.IFishKV;
import com.taobao.idlefish.protocol.fishkv.PKV;

@FishModule(protocol = "com.taobao.idlefish.protocol.fishkv.PKV")
public class PKVImpl implements PKV {
    @Override
    public IFishKV createKV(Context context, String filename) {
        return new FishKV(context, filename);
    }

    @Override
    public IFishKV createKV(Context context, String filename, StoreType storeType) {
        return new FishKV(context, filename, storeType);
    }

    @Override
    public IFishKV createKV(Context context, Mode mode, String filename, StoreType storeType) {
        return new FishKV(context, mode, filename, storeType);
    }

    @Override
    public IFishKV getGlobalKV() {
        return FishKV.global();
    }

    @Override
    public IFishKV getGlobalKV(Mode mode) {
        return FishKV.global(mode);
    }
}
