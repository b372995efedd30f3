// Stand-in for the QQ open SDK (com.tencent.tauth, com.tencent.open), which can't be had: a share
// is handed to the QQ app by intent when it is installed, else reported as an error.
package com.tencent.open.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class Util {
    public static final String QQ_PACKAGE = "com.tencent.mobileqq";

    public static boolean isMobileQQSupportShare(Context context) {
        try {
            context.getPackageManager().getPackageInfo(QQ_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
