// Stand-in for the Flutter engine's BinaryMessenger (the engine is not served): the link between the
// platform's channels and the Dart side. Plain objects pass between the sides; nothing is encoded.
package io.flutter.plugin.common;

public interface BinaryMessenger {

    /** Platform side: the handler that answers Dart's calls on a method channel (null removes it). */
    void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler);

    /** Platform side: a call from the platform to Dart on a method channel. */
    void invokeMethod(String channel, MethodCall call, MethodChannel.Result result);

    /** Platform side: the handler of an event channel (null removes it). */
    void setStreamHandler(String channel, EventChannel.StreamHandler handler);
}
