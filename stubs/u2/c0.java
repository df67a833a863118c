package u2;

import android.graphics.Bitmap;

/** Stand-in for the library task (not identified) that DispatchTask kind 12 hands a bitmap to. */
public class c0 {
  public Bitmap bitmap;

  public static void a(c0 task, Bitmap bitmap) {
    task.bitmap = bitmap;
  }
}
