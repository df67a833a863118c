package platform;

/** Stand-in for the bitmap loader a merged media3 decorator hands each load on to. */
public interface NativeBridge extends media.MediaLoader {}
