// Stand-in for Flutter's PlatformView (the engine is not served): a native view shown in the Flutter screen.
package io.flutter.plugin.platform;

import android.view.View;

public interface PlatformView {
    View getView();

    /** The view is now shown in the Flutter view. */
    default void onFlutterViewAttached(View flutterView) {
    }

    /** The view has left the Flutter view. */
    default void onFlutterViewDetached() {
    }

    void dispose();
}
