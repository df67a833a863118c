package l0;

import androidx.media3.common.Format;

/** Stand-in for media3 Format under the name the code gives it. */
public class w_2 {
  public final Format format;
  /** sampleMimeType */
  public final String p;

  public w_2(v_2 builder) {
    format = new Format.Builder().setSampleMimeType(builder.o).build();
    p = format.sampleMimeType;
  }
}
