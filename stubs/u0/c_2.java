package u0;

/** Stand-in for media3 DecoderCounters under the name the code gives it. */
public class c_2 {}
