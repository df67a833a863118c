package o0;

/** Stand-in for media3's Consumer. */
public interface k_2 {
  void accept(Object value);
}
