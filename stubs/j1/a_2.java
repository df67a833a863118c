package j1;

import java.io.File;
import java.io.IOException;

/** Stand-in for R8 outlines that throw: IllegalArgumentException (l), IOException (d). */
public final class a_2 {
  private a_2() {}

  public static void l(String message) {
    throw new IllegalArgumentException(message);
  }

  public static void d(File file, String message) throws IOException {
    throw new IOException(message + file);
  }
}
