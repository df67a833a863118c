package app.imaging;

/**
 * Stand-in for the Flutter engine's image metadata (io.flutter.embedding.engine.image): the raw
 * size as stored, and the size and rotation as shown.
 */
public final class ImageMetadata {
  public int rawWidth;
  public int rawHeight;
  public int width;
  public int height;
  public int rotation;
}
