package u0;

/** Stand-in for media3 ExoPlayerImpl audio event (package-private there). */
public class b_2 {}
