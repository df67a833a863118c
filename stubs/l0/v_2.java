package l0;

/** Stand-in for media3 Format.Builder under the name the code gives it. */
public class v_2 {
  /** sampleMimeType */
  public String o;
}
