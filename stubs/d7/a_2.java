package d7;

/** Stand-in for firebase-components Event under the name the code gives it. */
public class a_2 {
  public final Object payload;

  public a_2(Object payload) {
    this.payload = payload;
  }
}
