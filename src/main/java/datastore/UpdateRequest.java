package datastore;

/**
 * Holds one pending update: its transform, the job that completes it, the request state and the
 * scope context.
 */
public final class UpdateRequest {
   public final e9.h_2 coroutineContext;
   public final t9.l_2 job;
   public final c1_2 request;
   public final c9.h_2 scopeContext;

   public UpdateRequest(l9.p_2 transform, t9.l_2 job, c1_2 request, c9.h_2 scopeContext) {
      // Fails with a NullPointerException on a null scopeContext before any field is set.
      scopeContext.getClass();
      this.coroutineContext = (e9.h_2)transform;
      this.job = job;
      this.request = request;
      this.scopeContext = scopeContext;
   }
}
