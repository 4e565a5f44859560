// Stand-in for the Flutter engine's Dart executor (the engine is not served): a BinaryMessenger whose other
// end is played by whoever holds it (a start example or a test) as the Dart side would: it calls the
// platform's method channels, answers the platform's invokeMethod calls and listens to event channels.
package io.flutter.plugin.common;

import java.util.HashMap;
import java.util.Map;

public class DartMessenger implements BinaryMessenger {
    private final Map<String, MethodChannel.MethodCallHandler> platformHandlers = new HashMap<>();
    private final Map<String, MethodChannel.MethodCallHandler> dartHandlers = new HashMap<>();
    private final Map<String, EventChannel.StreamHandler> streamHandlers = new HashMap<>();

    @Override
    public void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler) {
        put(platformHandlers, channel, handler);
    }

    @Override
    public void invokeMethod(String channel, MethodCall call, MethodChannel.Result result) {
        MethodChannel.MethodCallHandler handler = dartHandlers.get(channel);
        if (handler != null) {
            handler.onMethodCall(call, result != null ? result : new Reply());
        } else if (result != null) {
            result.notImplemented();
        }
    }

    @Override
    public void setStreamHandler(String channel, EventChannel.StreamHandler handler) {
        put(streamHandlers, channel, handler);
    }

    /** Dart side: calls a platform method and answers what the platform has replied by the time it returns. */
    public Reply call(String channel, String method, Object arguments) {
        Reply reply = new Reply();
        call(channel, method, arguments, reply);
        return reply;
    }

    /** Dart side: calls a platform method; the reply comes to result, now or later. */
    public void call(String channel, String method, Object arguments, MethodChannel.Result result) {
        MethodChannel.MethodCallHandler handler = platformHandlers.get(channel);
        if (handler == null) {
            result.notImplemented();
        } else {
            handler.onMethodCall(new MethodCall(method, arguments), result);
        }
    }

    /** Dart side: the handler that answers the platform's invokeMethod calls on a channel. */
    public void setDartHandler(String channel, MethodChannel.MethodCallHandler handler) {
        put(dartHandlers, channel, handler);
    }

    /** Dart side: listens to an event channel; returns false when the platform has no stream there. */
    public boolean listen(String channel, Object arguments, EventChannel.EventSink sink) {
        EventChannel.StreamHandler handler = streamHandlers.get(channel);
        if (handler != null) {
            handler.onListen(arguments, sink);
        }
        return handler != null;
    }

    /** Dart side: cancels the listening on an event channel. */
    public void cancel(String channel, Object arguments) {
        EventChannel.StreamHandler handler = streamHandlers.get(channel);
        if (handler != null) {
            handler.onCancel(arguments);
        }
    }

    private static <T> void put(Map<String, T> map, String channel, T value) {
        if (value == null) {
            map.remove(channel);
        } else {
            map.put(channel, value);
        }
    }

    /** A method call's reply as the Dart side receives it. */
    public static class Reply implements MethodChannel.Result {
        public boolean replied;
        public boolean notImplemented;
        public Object result;
        public String errorCode;
        public String errorMessage;

        @Override
        public void success(Object result) {
            this.replied = true;
            this.result = result;
        }

        @Override
        public void error(String errorCode, String errorMessage, Object errorDetails) {
            this.replied = true;
            this.errorCode = errorCode;
            this.errorMessage = errorMessage;
        }

        @Override
        public void notImplemented() {
            this.replied = true;
            this.notImplemented = true;
        }
    }
}
