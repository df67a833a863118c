package n0;

/** Stand-in for media3's Cue, as far as it is read here. */
public final class TextCue {
  public final CharSequence text;
  public final float line;
  public final int lineType;

  public TextCue(CharSequence text, float line, int lineType) {
    this.text = text;
    this.line = line;
    this.lineType = lineType;
  }

  public TextCueBuilder toBuilder() {
    TextCueBuilder builder = new TextCueBuilder();
    builder.text = text;
    builder.line = line;
    builder.lineType = lineType;
    return builder;
  }
}
