package io.flutter.embedding.engine.systemchannels;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.MethodChannel;

/** Stand-in for Flutter's NavigationChannel: tells Dart's navigator to open a route. */
public class NavigationChannel {
  public final MethodChannel channel;

  public NavigationChannel(DartExecutor dartExecutor) {
    // Flutter encodes this channel with JSONMethodCodec, while this uses the standard method
    // codec.
    this.channel = new MethodChannel(dartExecutor, "flutter/navigation");
  }

  public void pushRoute(String route) {
    channel.invokeMethod("pushRoute", route);
  }
}
