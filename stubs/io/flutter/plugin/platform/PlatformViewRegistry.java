package io.flutter.plugin.platform;

/** Stand-in for Flutter's PlatformViewRegistry: the factories by view type. */
public interface PlatformViewRegistry {
  /** False when a factory is already registered for that type. */
  boolean registerViewFactory(String viewType, PlatformViewFactory factory);
}
