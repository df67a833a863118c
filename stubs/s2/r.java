package s2;

/** Stand-in for media3-session's IMediaSession as a connection gives it. */
public interface r extends android.os.IInterface {}
