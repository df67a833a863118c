package app.media.tasks;

/** Stand-in for media3-session's SessionCommand: command code (a), custom action (b). */
public class o4_2 {
  public int a;
  public String b;
}
