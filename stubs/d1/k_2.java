package d1;

/** Stand-in for media3's DefaultTrackSelector.Parameters. */
public class k_2 {}
