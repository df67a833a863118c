package w0;

/** Stand-in for media3's DefaultAudioSink, as far as its stream callback reads it. */
public final class TrackHolder {
  public android.media.AudioTrack audioTrack;
}
