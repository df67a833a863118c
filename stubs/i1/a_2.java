package i1;

/** Stand-in for media3's CeaUtil: an SEI message's samples to the outputs (c: all, d: user data registered ITU-T T.35). */
public final class a_2 {
  private a_2() {}

  public static void c(long timeUs, o0.x_2 buffer, Object outputs) {
    d(timeUs, buffer, outputs);
  }

  public static void d(long timeUs, o0.x_2 buffer, Object outputs) {
    // Skips the message unparsed, where CeaUtil writes caption samples.
    buffer.position = buffer.data == null ? 0 : buffer.data.length;
  }
}
