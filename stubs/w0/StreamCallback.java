package w0;

import android.media.AudioTrack;

/** Stand-in for media3's DefaultAudioSink.StreamEventCallbackV29: the audio track's stream events. */
public final class StreamCallback extends AudioTrack.StreamEventCallback {
  public final app.plugin.bridge.ResultHandler owner;

  public StreamCallback(app.plugin.bridge.ResultHandler owner) {
    this.owner = owner;
  }
}
