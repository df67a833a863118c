package f2;

/** Stand-in for media3's CuesWithTiming, an item a list builder collects. */
public class a_2 {}
