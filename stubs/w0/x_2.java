package w0;

/** Stand-in for media3 AudioTrack routing listener (package-private there). */
public class x_2 {}
