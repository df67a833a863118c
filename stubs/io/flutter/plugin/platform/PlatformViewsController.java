package io.flutter.plugin.platform;

import android.view.ViewGroup;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Flutter's PlatformViewsController: the registered factories by view type, and the
 * platform views that Dart creates (the console's {@code !view}) and disposes ({@code !dispose}),
 * each placed in the FlutterView as a child view.
 */
public class PlatformViewsController {
  private final Map<String, PlatformViewFactory> factories = new HashMap<>();
  private final Map<Integer, PlatformView> views = new HashMap<>();
  private ViewGroup flutterView;

  public PlatformViewRegistry getRegistry() {
    return (viewType, factory) -> factories.putIfAbsent(viewType, factory) == null;
  }

  public void attachToView(ViewGroup flutterView) {
    this.flutterView = flutterView;
  }

  /** Dart's create request: the factory of that type makes the view with the id. */
  public void create(int viewId, String viewType, Object args) {
    PlatformViewFactory factory = factories.get(viewType);
    if (factory == null) {
      throw new IllegalStateException("Trying to create a platform view of unregistered type: " + viewType);
    }
    if (views.containsKey(viewId)) {
      throw new IllegalStateException("Trying to create an already created platform view, view id: " + viewId);
    }
    PlatformView view = factory.create(flutterView.getContext(), viewId, args);
    views.put(viewId, view);
    // Each view becomes a plain child of the FlutterView, with none of Flutter's virtual-display
    // or hybrid-composition handling.
    flutterView.addView(view.getView());
    view.onFlutterViewAttached(flutterView);
  }

  /** Dart's dispose request; also each view left when the engine goes. */
  public void dispose(int viewId) {
    PlatformView view = views.remove(viewId);
    if (view == null) {
      throw new IllegalStateException("Trying to dispose a platform view with unknown id: " + viewId);
    }
    view.onFlutterViewDetached();
    flutterView.removeView(view.getView());
    view.dispose();
  }

  public void disposeAll() {
    for (Integer viewId : views.keySet().toArray(new Integer[0])) {
      dispose(viewId);
    }
  }
}
