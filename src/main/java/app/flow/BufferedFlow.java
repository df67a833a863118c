package app.flow;

public final class BufferedFlow implements Flow {
   public final Flow upstream;

   public BufferedFlow(Flow upstream) {
      this.upstream = upstream;
   }

   @Override
   public final Object collect(Collector collector, c9.d_2 continuation) {
      m9.p_2 holder = new m9.p_2();
      holder.t = x9.n_2.a;
      CollectorBridge bridge = new CollectorBridge(this, holder, collector);
      Object outcome = this.upstream.collect(bridge, continuation);
      // Suspension is passed through; any other upstream result is replaced by unit.
      if(outcome == d9.a_2.COROUTINE_SUSPENDED) {
         return outcome;
      } else {
         return y8.i_2.a;
      }
   }
}
