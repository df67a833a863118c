package datastore;

public final class MessagingContinuation extends e9.c_2 {
   public int label;
   public com.google.firebase.messaging.w_2 messagingInstance;
   public ba.d_2 mutex;
   public Object result;
   public final com.google.firebase.messaging.w_2 owner;

   public MessagingContinuation(com.google.firebase.messaging.w_2 owner, e9.c_2 completion) {
      super(completion);
      this.owner = owner;
   }

   @Override
   public final Object k(Object result) {
      this.result = result;
      // Setting the sign bit lets owner.k resume from this continuation's saved state instead of
      // starting over.
      this.label |= Integer.MIN_VALUE;
      return this.owner.k(this);
   }
}
