package exif;

import androidx.exifinterface.media.ExifInterface;
import java.io.IOException;

/** Stand-in for androidx's ExifInterface of an image file under the name the copies use. */
public final class ExifFile extends ExifInterface {
  public ExifFile(String path) throws IOException {
    super(path);
  }
}
