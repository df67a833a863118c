/*
 * Resumption frame for FlowSupport.collectFlow that keeps a receive channel, its iterator, a
 * collector and a boolean between steps. k saves the resumed value, sets label's sign bit and
 * calls collectFlow with null, null, false and this frame.
 */
package app.flow;

import kotlin.coroutines.Continuation;
import kotlinx.coroutines.channels.ChannelIterator;
import kotlinx.coroutines.channels.ReceiveChannel;

public final class CollectContinuation extends e9.c_2 {
   /* synthetic */ public Object result;

   public int label;

   public Collector L$2;

   public ChannelIterator L$1;

   public ReceiveChannel L$0;

   public boolean Z$0;

   @Override
   public final Object k(Object result) {
      this.result = result;
      this.label = this.label | Integer.MIN_VALUE;
      return FlowSupport.collectFlow(null, null, false, this);
   }

   public CollectContinuation(Continuation completion) {
      super(completion);
   }
}
