package d7;

/** Stand-in for firebase-components EventHandler under the name the code gives it. */
public interface b_2 {
  void a(a_2 event);
}
