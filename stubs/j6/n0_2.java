package j6;

/** Stand-in for Guava ImmutableList.builder() under the name the code gives it. */
public final class n0_2 {
  private n0_2() {}

  public static j0_2 j() {
    return new j0_2();
  }
}
