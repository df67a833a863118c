package app.flow;

/** Stores the emitted value in the holder and aborts the collection. */
public final class ChannelCollector implements Collector {
   public final int variant;

   public final m9.p_2 holder;

   public ChannelCollector(m9.p_2 holder, int variant) {
      this.variant = variant;
      this.holder = holder;
   }

   @Override
   public final Object emit(Object value, c9.d_2 continuation) {
      // Both branches behave the same, so variant does not change what emit does. The value is
      // always stored before the throw.
      switch(this.variant) {
      case 0:
         this.holder.t = value;
         throw new x9.a_2(this);
      default:
         this.holder.t = value;
         throw new x9.a_2(this);
      }
   }
}
