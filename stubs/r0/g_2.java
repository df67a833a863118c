package r0;

/** Stand-in for media3's DataSource.Factory. */
public interface g_2 {}
