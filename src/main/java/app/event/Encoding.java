/*
 * Value type around one required name string; equality, hashing and text form all depend on that
 * name alone.
 */
package app.event;

import app.runner.Failures;

public final class Encoding {

  public final String name;

  public Encoding(String name) {
    // A null name is reported through Failures.nullArgument; the explicit throw still stops
    // construction if that call returns.
    if (name == null) {
      Failures.nullArgument("name is null");

      throw new NullPointerException();
    }
    this.name = name;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }

    if (!(o instanceof Encoding)) {
      return false;
    }

    Encoding other = (Encoding) o;

    if (!name.equals(other.name)) {
      return false;
    }

    return true;
  }

  @Override
  public int hashCode() {
    final int prime = 1000003;
    int result = 1;

    // The multiply binds before the XOR, so the result is 1000003 ^ name.hashCode(); for "a" (hash
    // 97) that gives 999970.
    result = prime * result ^ name.hashCode();

    return result;
  }

  @Override
  public String toString() {
    // Produces text such as Encoding{name="a"}.
    StringBuilder builder = new StringBuilder("Encoding");

    builder.append("{");

    builder.append("name=\"");

    builder.append(name).append('"');

    builder.append("}");

    return builder.toString();
  }
}
