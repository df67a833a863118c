package l0;

import androidx.media3.common.AudioAttributes;

/** Stand-in for media3 AudioAttributes under the name the code gives it. */
public final class e {
  public static final e i = new e(AudioAttributes.DEFAULT);
  public final AudioAttributes attributes;

  public e(AudioAttributes attributes) {
    this.attributes = attributes;
  }
}
