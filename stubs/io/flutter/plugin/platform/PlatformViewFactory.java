/*
 * The factory's codec argument is dropped, while Flutter's factory keeps it and returns it from
 * getCreateArgsCodec.
 */
package io.flutter.plugin.platform;

import android.content.Context;
import io.flutter.plugin.common.MessageCodec;

/** Stand-in for Flutter's PlatformViewFactory: makes the view of one platform-view type. */
public abstract class PlatformViewFactory {
  /** The codec names how Dart's creation arguments are encoded; they come decoded here. */
  public PlatformViewFactory(MessageCodec<Object> createArgsCodec) {}

  public abstract PlatformView create(Context context, int viewId, Object args);
}
