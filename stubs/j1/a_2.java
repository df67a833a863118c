package j1;

import java.io.File;
import java.io.IOException;

/** Stand-in for an R8 outline that throws IOException. */
public final class a_2 {
  private a_2() {}

  public static void d(File file, String message) throws IOException {
    throw new IOException(message + file);
  }
}
