package app.pairs;

/**
 * Stand-in for firebase-common's LibraryVersion (package-private there): a library name and its
 * version, as published into the components' set.
 */
public final class PairComponent {
  public final String libraryName;
  public final String version;

  public PairComponent(String libraryName, String version) {
    this.libraryName = libraryName;
    this.version = version;
  }
}
