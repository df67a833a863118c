package h7;

/** Stand-in for firebase-installations' FirebaseInstallations: its persisted FID store (c). */
public class d_2 implements e {
  public Store c;

  /** Stand-in for the persisted installation store: its file (k). */
  public static class Store {
    public java.io.File file;

    public java.io.File k() {
      return file;
    }
  }
}
