package z0;

/** Stand-in for media3 MediaCodecUtil.DecoderQueryException under the name the code gives it. */
public class t_2 extends Exception {
  public t_2(Throwable cause) {
    super(cause);
  }
}
