package i1;

/** Stand-in for media3's ExtractorsFactory. */
public interface q_2 {}
