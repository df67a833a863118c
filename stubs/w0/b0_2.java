package w0;

/** Stand-in for media3 DefaultAudioSink (its members under other names): its capabilities receiver i. */
public class b0_2 {
  public e i;
}
