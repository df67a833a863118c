package v6;

/** Stand-in for firebase-components Qualified under the name the code gives it. */
public class p_2 {
  public final Class<?> type;

  public p_2(Class<?> type) {
    this.type = type;
  }

  @Override
  public boolean equals(Object other) {
    return other instanceof p_2 && ((p_2) other).type.equals(type);
  }

  @Override
  public int hashCode() {
    return type.hashCode();
  }

  @Override
  public String toString() {
    return type.getName();
  }
}
