// Stand-in for Flutter's BinaryMessenger (io.flutter.plugin.common): the engine's message pipe to
// Dart. The Flutter engine is a host that cannot run here; a messenger keeps what was sent.
package io.flutter.plugin.common;

public interface BinaryMessenger {

    void send(String channel, String method, Object arguments);
}
