package v6;

/** Stand-in for firebase-components DependencyCycleException under the name the code gives it. */
public class i_2 extends RuntimeException {
  public final int kind;

  public i_2(String message, int kind) {
    super(message);
    this.kind = kind;
  }
}
