package g7;

/** Stand-in for firebase-components Provider under the name the code gives it. */
public interface a_2 {
  Object get();
}
