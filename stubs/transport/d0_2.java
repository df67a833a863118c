package transport;

/** Stand-in for media3's MediaSource.Factory (createMediaSource named b). */
public interface d0_2 {
  c1_2 b(l0.n0_2 mediaItem);
}
