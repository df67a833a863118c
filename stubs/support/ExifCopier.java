package support;

import androidx.exifinterface.media.ExifInterface;
import java.io.IOException;

/**
 * Stand-in for image_picker's EXIF copier: the picture-taking tags of the source (camera, exposure,
 * time, place, orientation) are written to the target, which is then saved.
 */
public final class ExifCopier {
  private ExifCopier() {}

  private static final String[] TAGS = {
    ExifInterface.TAG_APERTURE_VALUE, ExifInterface.TAG_DATETIME,
    ExifInterface.TAG_DATETIME_DIGITIZED, ExifInterface.TAG_DATETIME_ORIGINAL,
    ExifInterface.TAG_EXPOSURE_BIAS_VALUE, ExifInterface.TAG_EXPOSURE_TIME, ExifInterface.TAG_F_NUMBER,
    ExifInterface.TAG_FLASH, ExifInterface.TAG_FOCAL_LENGTH, ExifInterface.TAG_GPS_ALTITUDE,
    ExifInterface.TAG_GPS_ALTITUDE_REF, ExifInterface.TAG_GPS_DATESTAMP, ExifInterface.TAG_GPS_LATITUDE,
    ExifInterface.TAG_GPS_LATITUDE_REF, ExifInterface.TAG_GPS_LONGITUDE,
    ExifInterface.TAG_GPS_LONGITUDE_REF, ExifInterface.TAG_GPS_PROCESSING_METHOD,
    ExifInterface.TAG_GPS_TIMESTAMP, ExifInterface.TAG_MAKE, ExifInterface.TAG_METERING_MODE,
    ExifInterface.TAG_MODEL, ExifInterface.TAG_ORIENTATION, ExifInterface.TAG_PHOTOGRAPHIC_SENSITIVITY,
    ExifInterface.TAG_SHUTTER_SPEED_VALUE, ExifInterface.TAG_SUBSEC_TIME,
    ExifInterface.TAG_SUBSEC_TIME_DIGITIZED, ExifInterface.TAG_SUBSEC_TIME_ORIGINAL,
    ExifInterface.TAG_WHITE_BALANCE,
  };

  public static void copy(ExifInterface source, ExifInterface target) throws IOException {
    for (String tag : TAGS) {
      String value = source.getAttribute(tag);
      if (value != null) {
        target.setAttribute(tag, value);
      }
    }
    target.saveAttributes();
  }
}
