/*
 * Stand-in for Flutter's embedding SplashScreenProvider (io.flutter.embedding.android).
 */
package io.flutter.embedding.android;

public interface SplashScreenProvider {
    SplashScreen provideSplashScreen();
}
