// Stand-in for Flutter's PlatformViewRegistry (the engine is not served).
package io.flutter.plugin.platform;

public interface PlatformViewRegistry {
    /** Registers a factory for a view type; false when the type is taken already. */
    boolean registerViewFactory(String viewTypeId, PlatformViewFactory factory);
}
