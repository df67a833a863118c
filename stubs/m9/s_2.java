package m9;

import kotlin.jvm.internal.TypeIntrinsics;

/** Stand-in for Kotlin TypeIntrinsics under the name the code gives it. */
public final class s_2 {
  private s_2() {}

  /** beforeCheckcastToFunctionOfArity(function, arity), arguments reversed */
  public static Object a(int arity, Object function) {
    return TypeIntrinsics.beforeCheckcastToFunctionOfArity(function, arity);
  }
}
