package v6;

/** Stand-in for firebase-components OptionalProvider (package-private there). */
public class n_2 {
  /** The value before a provider is set. */
  public static final g7.a_2 d = () -> null;
  public v0.e a;
  public g7.a_2 b = d;
}
