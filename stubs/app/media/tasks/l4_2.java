package app.media.tasks;

/** Stand-in for media3-session's PlayerWrapper. */
public class l4_2 {}
