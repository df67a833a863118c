package l0;

import androidx.media3.common.Metadata;

/** Stand-in for media3 Metadata under the name the code gives it. */
public final class s0_2 {
  public final Metadata metadata;

  public s0_2(Metadata metadata) {
    this.metadata = metadata;
  }
}
