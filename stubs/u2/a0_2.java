package u2;

/** Stand-in for media3's CeaUtil SEI consumer (a: time and buffer). */
public interface a0_2 {
  void a(long timeUs, o0.x_2 buffer);
}
