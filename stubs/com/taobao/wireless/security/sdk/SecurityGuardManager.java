// Stand-in for the SecurityGuard SDK (com.taobao.wireless.security.sdk), which can't be had: its
// initializer only records that the app's context was handed to it.
package com.taobao.wireless.security.sdk;

import android.content.Context;

import com.taobao.wireless.security.sdk.initialize.IInitializeComponent;

public class SecurityGuardManager {

    private static final Initializer INITIALIZER = new Initializer();

    public static IInitializeComponent getInitializer() {
        return INITIALIZER;
    }

    private static final class Initializer implements IInitializeComponent {
        private volatile Context context;

        @Override
        public int initialize(Context context) {
            if (context == null) {
                throw new IllegalArgumentException("context is null");
            }
            this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
            return 0;
        }
    }
}
