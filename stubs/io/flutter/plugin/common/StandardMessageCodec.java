// Stand-in for Flutter's StandardMessageCodec (the engine is not served): the codec the factories name.
package io.flutter.plugin.common;

public class StandardMessageCodec implements MessageCodec<Object> {
    public static final StandardMessageCodec INSTANCE = new StandardMessageCodec();
}
