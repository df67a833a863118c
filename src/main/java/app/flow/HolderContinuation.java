package app.flow;

public final class HolderContinuation extends e9.c_2 {
   public m9.p_2 L$0;

   /* synthetic */ public Object result;

   public int label;

   @Override
   public final Object k(Object result) {
      this.result = result;
      // The sign bit marks a resumption; the lower bits still hold the saved step.
      this.label = this.label | Integer.MIN_VALUE;
      return FlowSupport.holdValue(null, null, this);
   }

   public HolderContinuation(c9.d_2 completion) {
      super(completion);
   }
}
