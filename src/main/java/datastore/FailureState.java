/*
 * A c1_2 state for a given version that also carries a required, non-null failure cause.
 */
package datastore;

public final class FailureState extends c1_2 {
   public final Throwable cause;

   public FailureState(int version, Throwable cause) {
      super(version);
      cause.getClass();
      this.cause = cause;
   }
}
