/*
 * Resumption frame for StepRunner.run that keeps a v9.r in channel. Its completion is typed as
 * e9.c_2, and k saves the value, flags label and re-enters run with this frame.
 */
package app.flow;

public final class StepContinuation extends e9.c_2 {
   public v9.r channel;

   /* synthetic */ public Object result;

   public int label;

   public final StepRunner this$0;

   public StepContinuation(StepRunner owner, e9.c_2 completion) {
      super(completion);
      this.this$0 = owner;
   }

   @Override
   public final Object k(Object result) {
      this.result = result;
      this.label = this.label | Integer.MIN_VALUE;
      return this.this$0.run(null, this);
   }
}
