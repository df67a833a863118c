package n0;

/** Stand-in for media3's Cue.Builder. */
public final class TextCueBuilder {
  public CharSequence text;
  public float line = -3.4028235E38F;
  public int lineType = Integer.MIN_VALUE;

  public TextCue build() {
    return new TextCue(text, line, lineType);
  }
}
