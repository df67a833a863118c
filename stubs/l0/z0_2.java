package l0;

/** Stand-in for media3's Player.Commands as the controller keeps its intersection. */
public class z0_2 {}
