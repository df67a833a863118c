package errors;

import android.util.Log;
import java.io.IOException;

/**
 * Stand-in for the image resizer's I/O error handling: the error is logged and the caller goes on
 * (its resize answers null).
 */
public final class ErrorHandler {
  private ErrorHandler() {}

  public static void handle(IOException error) {
    Log.e("ImageResizer", "Error scaling the selected image", error);
  }
}
