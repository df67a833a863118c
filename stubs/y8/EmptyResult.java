package y8;

import kotlin.Unit;

/** Stand-in for Kotlin's Unit under the name the code gives it: a Pigeon call's empty result. */
public final class EmptyResult {
  public static final Unit INSTANCE = Unit.INSTANCE;

  private EmptyResult() {}
}
