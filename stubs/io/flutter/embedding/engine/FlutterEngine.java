// Stand-in for the Flutter engine (not served; not rebuilt): it holds the messenger to the Dart side, the
// platform views' registry and the plugins, and shows created platform views in its container, which
// FlutterActivity makes its content. No Dart runs: the holder of getDartExecutor() plays the Dart side.
package io.flutter.embedding.engine;

import android.app.Activity;
import android.content.Context;
import android.widget.FrameLayout;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.plugin.common.DartMessenger;
import io.flutter.plugin.platform.PlatformView;
import io.flutter.plugin.platform.PlatformViewFactory;
import io.flutter.plugin.platform.PlatformViewRegistry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FlutterEngine {
    private final DartMessenger dartExecutor = new DartMessenger();
    private final Map<String, PlatformViewFactory> factories = new HashMap<>();
    private final PlatformViewRegistry registry = (type, factory) -> factories.putIfAbsent(type, factory) == null;
    private final FlutterPlugin.FlutterPluginBinding binding;
    private final Plugins plugins = new Plugins();
    private final FrameLayout container;
    private Activity activity;
    private int nextViewId;

    public FlutterEngine(Context context) {
        binding = new FlutterPlugin.FlutterPluginBinding(context.getApplicationContext(), dartExecutor, registry);
        container = new FrameLayout(context);
    }

    public DartMessenger getDartExecutor() {
        return dartExecutor;
    }

    public Plugins getPlugins() {
        return plugins;
    }

    /** The view that shows the Flutter screen: the platform views that Dart has created. */
    public FrameLayout getContainer() {
        return container;
    }

    /** Dart side: creates a platform view of a registered type, as a Flutter widget does, and shows it. */
    public PlatformView createPlatformView(String viewType, Object creationArgs) {
        PlatformViewFactory factory = factories.get(viewType);
        if (factory == null) {
            throw new IllegalStateException("No platform view factory for " + viewType);
        }
        PlatformView view = factory.create(container.getContext(), nextViewId++, creationArgs);
        container.addView(view.getView(), new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        view.onFlutterViewAttached(container);
        return view;
    }

    /** Dart side: removes a platform view, as when its widget leaves the screen. */
    public void disposePlatformView(PlatformView view) {
        container.removeView(view.getView());
        view.onFlutterViewDetached();
        view.dispose();
    }

    public void attachToActivity(Activity activity) {
        this.activity = activity;
        for (FlutterPlugin plugin : plugins.list) {
            if (plugin instanceof ActivityAware) {
                ((ActivityAware) plugin).onAttachedToActivity(() -> activity);
            }
        }
    }

    public void detachFromActivity() {
        for (FlutterPlugin plugin : plugins.list) {
            if (plugin instanceof ActivityAware) {
                ((ActivityAware) plugin).onDetachedFromActivity();
            }
        }
        activity = null;
    }

    /** The engine's plugin registry. */
    public class Plugins {
        private final List<FlutterPlugin> list = new ArrayList<>();

        public void add(FlutterPlugin plugin) {
            list.add(plugin);
            plugin.onAttachedToEngine(binding);
            if (activity != null && plugin instanceof ActivityAware) {
                Activity attached = activity;
                ((ActivityAware) plugin).onAttachedToActivity(() -> attached);
            }
        }
    }
}
