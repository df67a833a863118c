package io.flutter.embedding.android;

/**
 * Stand-in for Flutter's KeyboardManager character combiner (b0_2 in the app's key responder): the
 * character of a key's code point. Dead keys are not combined here.
 */
public class b0_2 {
  public Character a(int codePoint) {
    return (char) codePoint;
  }
}
