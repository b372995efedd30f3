// Stand-in for the desugar runtime's ThrowableExtension (Android build tools), which the
// first commit calls but no registry serves: printStackTrace hands on to Throwable's own.
package com.google.devtools.build.android.desugar.runtime;

import java.io.PrintStream;

public final class ThrowableExtension {

    private ThrowableExtension() {
    }

    public static void printStackTrace(Throwable throwable) {
        throwable.printStackTrace();
    }

    public static void printStackTrace(Throwable throwable, PrintStream stream) {
        throwable.printStackTrace(stream);
    }
}
