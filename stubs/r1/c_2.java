package r1;

import java.nio.ByteBuffer;

/** Stand-in for media3 MetadataInputBuffer under the name the code gives it: its data x. */
public class c_2 {
  public ByteBuffer x;
}
