/*
 * Creates a method channel with a fixed name on the given messenger and registers a CallHandler
 * built with this instance inside the constructor. Because of that, calls can be dispatched as
 * soon as construction returns, and the channel field is never seen without its handler.
 */
package webview.tracking;

import handlers.CallHandler;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodChannel;

import java.util.Set;

import kotlin.collections.SetsKt;

/**
 * Exposes a fixed set of diagnostic method names and a channel on the given messenger.
 */
public final class DiagnosticsChannel {
  public final Set methodNames =
      SetsKt.setOf(
          new String[] {
            "banner_created",
            "banner_disposed",
            "banner_load",
            "banner_page_finished",
            "fullscreen_gate",
            "image_cache"
          });
  public final MethodChannel channel;

  public DiagnosticsChannel(final BinaryMessenger messenger) {

    this.channel =
        new MethodChannel(messenger, "com.alravo.app/stage845_diagnostics");

    channel.setMethodCallHandler(
        (new CallHandler(4, this)));
  }

}
