package s2;

/** Stand-in for media3-session's MediaSession.ControllerInfo as the session stub's tasks get it. */
public class u1_2 {}
