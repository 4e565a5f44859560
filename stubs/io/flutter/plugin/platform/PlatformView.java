// Stand-in for Flutter's PlatformView (the engine is not served): a native view shown in the Flutter screen.
package io.flutter.plugin.platform;

import android.view.View;

public interface PlatformView {
    View getView();

    void dispose();
}
