package l0;

/** Stand-in for media3 Timeline (its members under other names): an empty timeline. */
public class n1_2 {
  public boolean p() {
    return true;
  }

  public k1_2 g(Object uid, k1_2 period) {
    // The period comes back unchanged, where media3's empty timeline throws
    // IndexOutOfBoundsException.
    return period;
  }
}
