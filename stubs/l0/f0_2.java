package l0;

/** Stand-in for media3's MediaItem.DrmConfiguration. */
public class f0_2 {}
