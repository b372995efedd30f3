// Stand-in for the openid SDK's supplier contract: one vendor's way to read the OAID.
package com.alibaba.openid;

import android.content.Context;

interface IDeviceIdSupplier {
    String getOAID(Context context);
}
