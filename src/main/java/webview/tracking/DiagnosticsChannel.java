package webview.tracking;

import android.support.v4.media.session.b_2;

import app.plugin.bridge.ChannelInfo;

import handlers.CallHandler;

import java.util.Set;

import shared.KeyMapState;

/**
 * Exposes a fixed set of diagnostic method names and a channel bound to the given codec.
 */
public final class DiagnosticsChannel {
  public final Set methodNames =
      b_2.w(
          new String[] {
            "banner_created",
            "banner_disposed",
            "banner_load",
            "banner_page_finished",
            "fullscreen_gate",
            "image_cache"
          });
  public final ChannelInfo channel;

  public DiagnosticsChannel(final KeyMapState codec) {

    this.channel =
        new ChannelInfo(codec, "com.alravo.app/stage845_diagnostics");

    // The handler is installed in the constructor, so the channel has it before any caller sees
    // this object.
    channel.setHandler(
        (new CallHandler(4, this)));
  }

}
