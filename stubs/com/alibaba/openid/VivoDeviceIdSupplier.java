// Stand-in for the openid SDK's vivo supplier: reads the OAID from the vendor's id provider
// (content://com.vivo.vms.IdProvider/IdentifierId/OAID); null where there is none.
package com.alibaba.openid;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

class VivoDeviceIdSupplier implements IDeviceIdSupplier {
    private static final Uri OAID_URI = Uri.parse("content://com.vivo.vms.IdProvider/IdentifierId/OAID");

    @Override
    public String getOAID(Context context) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(OAID_URI, null, null, null, null);
            if (cursor != null && cursor.moveToNext()) {
                int index = cursor.getColumnIndex("value");
                return index >= 0 ? cursor.getString(index) : null;
            }
        } catch (Exception e) {
            // no provider
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }
}
