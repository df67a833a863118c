package com.alravo.app.player;

import kotlin.jvm.functions.Function1;
import kotlin.text.StringsKt;

/**
 * Merged one-argument lambdas; the kind picks the body. Kinds 6 and 7: a line of ffprobe output,
 * trimmed. Kind 8: true for a non-empty line. Kind 9: a byte as two lower-case hex digits.
 */
public final class ArityFunction implements Function1 {

  public final int kind;

  public ArityFunction(int kind) {
    this.kind = kind;
  }

  @Override
  public final Object invoke(Object value) {
    switch (this.kind) {
      case 6:
      case 7:
        return StringsKt.trim((CharSequence) value).toString();
      case 8:
        return ((CharSequence) value).length() > 0;
      default:
        return String.format("%02x", (Byte) value);
    }
  }
}
