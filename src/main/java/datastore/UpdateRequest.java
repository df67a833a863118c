/*
 * Immutable record of one queued update: the transform to run, the CompletableDeferred its caller
 * awaits, a c1_2 state and the scope's context. CompletionHandler fails the job of any request
 * still queued when the scope ends.
 */
package datastore;

import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CompletableDeferred;

public final class UpdateRequest {
   public final SuspendLambda transform;
   public final CompletableDeferred job;
   public final c1_2 request;
   public final CoroutineContext scopeContext;

   public UpdateRequest(Function2 transform, CompletableDeferred job, c1_2 request, CoroutineContext scopeContext) {
      // getClass() rejects a null context; a transform that is not a SuspendLambda fails the cast.
      scopeContext.getClass();
      this.transform = (SuspendLambda)transform;
      this.job = job;
      this.request = request;
      this.scopeContext = scopeContext;
   }
}
