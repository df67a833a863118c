package l0;

/** Stand-in for media3's Format, as a source factory keeps it. */
public class w_2 {}
