package i1;

/** Stand-in for media3's FLAC seek point target (getSampleNumber named h). */
public interface f_2 {
  long h(long timeUs);
}
