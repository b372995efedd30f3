/*
 * Stand-in for Flutter's embedding SplashScreen (io.flutter.embedding.android): the Flutter engine
 * can't run here; this keeps the host Activity's splash provider working as plain Android views.
 */
package io.flutter.embedding.android;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

public interface SplashScreen {

    View createSplashView(Context context, Bundle savedInstanceState);

    void transitionToFlutter(Runnable onTransitionComplete);
}
