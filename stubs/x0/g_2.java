package x0;

/** Stand-in for media3's DefaultDrmSessionManager as the provider makes it. */
public class g_2 extends q_2 {}
