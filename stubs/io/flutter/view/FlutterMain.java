// Stand-in for Flutter's FlutterMain (io.flutter.view): the Flutter engine is a host that cannot
// run here, so starting its initialization does nothing.
package io.flutter.view;

import android.content.Context;

public class FlutterMain {

    public static void startInitialization(Context applicationContext) {
    }
}
