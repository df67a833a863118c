package s2;

/** Stand-in for media3-session's CommandButton: its session command (a). */
public class d_2 {
  public app.media.tasks.o4_2 a;
}
