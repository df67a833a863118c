package app.display;

/** Stand-in for Flutter's ViewUtils.DisplayUpdater: gets the maximum window size. */
public interface SizeCallback {
  /** Width and height in pixels, with the display density. */
  void onSize(int width, int height, float density);
}
