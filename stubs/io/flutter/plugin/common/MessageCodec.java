// Stand-in for Flutter's MessageCodec (the engine is not served): only a type here, since plain objects
// pass between the sides without encoding.
package io.flutter.plugin.common;

public interface MessageCodec<T> {
}
