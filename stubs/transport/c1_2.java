package transport;

/** Stand-in for media3's ProgressiveMediaSource, as its factory builds it. */
public class c1_2 {
  public final l0.n0_2 mediaItem;
  public final r0.g_2 dataSourceFactory;
  public final CallbackAdapter extractorFactory;
  public final x0.q_2 drmSessionManager;
  public final d6.c0 loadErrorPolicy;
  public final int continueLoadingCheckIntervalBytes;
  public final l0.w_2 format;

  public c1_2(l0.n0_2 mediaItem, r0.g_2 dataSourceFactory, CallbackAdapter extractorFactory, x0.q_2 drmSessionManager, d6.c0 loadErrorPolicy, int continueLoadingCheckIntervalBytes, l0.w_2 format) {
    this.mediaItem = mediaItem;
    this.dataSourceFactory = dataSourceFactory;
    this.extractorFactory = extractorFactory;
    this.drmSessionManager = drmSessionManager;
    this.loadErrorPolicy = loadErrorPolicy;
    this.continueLoadingCheckIntervalBytes = continueLoadingCheckIntervalBytes;
    this.format = format;
  }
}
