/*
 * One-argument callback whose action depends on kind. Kind 0 runs when a scope ends: it passes the
 * cause to f0_2.a and to the v9.e queue, then fails the deferred of each UpdateRequest still
 * queued. Kind 1 stops a ListenableWorker on a WorkerStoppedException and cancels its future. Kind
 * 2 cancels a job and forwards a ConstraintsState to v9.r. Other kinds settle a k.j_2 completer,
 * either from a failure cause or from the final state of a JobSupport.
 */
package datastore;

import androidx.work.ListenableWorker;
import androidx.work.impl.WorkerStoppedException;
import androidx.work.impl.constraints.ConstraintsState;

import com.google.common.util.concurrent.ListenableFuture;

import java.util.concurrent.CancellationException;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;
import kotlinx.coroutines.CompletableDeferred;
import kotlinx.coroutines.CompletedExceptionally;
import kotlinx.coroutines.Incomplete;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.JobSupport;
import kotlinx.coroutines.JobSupportKt;
import kotlinx.coroutines.channels.ChannelResult;

public final class CompletionHandler extends Lambda implements Function1 {
   public final int kind;
   public final Object target;
   public final Object extra;

   public CompletionHandler(int kind, Object target, Object extra) {
      super(1);
      this.kind = kind;
      this.target = target;
      this.extra = extra;
   }

   @Override
   public final Object invoke(Object arg) {
      try {
         switch(this.kind) {
         case 0: {
            Throwable cause = (Throwable)arg;
            ((f0_2)this.target).a(cause);
            v9.e queue = (v9.e)((j4.i_2)this.extra).v;
            queue.k(cause, false);

            // Fail every update that is still waiting in the queue.
            Unit handled;
            Unit unit;
            do {
               // g() yields the next pending entry; a null, including one from a Failed result,
               // means the queue has no more.
               Object pending = queue.g();
               handled = null;
               // A failed result is treated as empty, which ends the drain loop.
               if (pending instanceof ChannelResult.Failed) {
                  pending = null;
               }

               unit = Unit.INSTANCE;
               if (pending != null) {
                  CompletableDeferred job = ((UpdateRequest)pending).job;
                  // A null cause still fails the waiting caller, using a CancellationException
                  // instead.
                  Throwable failure = cause == null
                        ? new CancellationException("DataStore scope was cancelled before updateData could complete")
                        : cause;
                  job.getClass();
                  job.completeExceptionally(failure);
                  // Setting handled keeps the loop going; the first pass that finds no request
                  // exits and returns Unit.
                  handled = unit;
               }
            } while(handled != null);

            return unit;
         }
         case 1: {
            Throwable cause = (Throwable)arg;
            // Only a WorkerStoppedException carries a stop reason for the worker; any cause still
            // cancels the future, without interrupting it.
            if (cause instanceof WorkerStoppedException) {
               ((ListenableWorker)this.target).stop(((WorkerStoppedException)cause).getReason());
            }

            ((ListenableFuture)this.extra).cancel(false);
            break;
         }
         case 2: {
            ConstraintsState item = (ConstraintsState)arg;
            // The item must be non-null; the job is cancelled before the state is handed to v9.r.
            item.getClass();
            ((Job)this.target).cancel(null);
            ((v9.r)this.extra).i(item);
            break;
         }
         default: {
            Throwable cause = (Throwable)arg;
            k.j_2 completer = (k.j_2)this.target;
            if (cause != null) {
               // A cancellation marks the completer with d and cancels its future; the a, b and c
               // references are cleared only when that cancel succeeds.
               if (cause instanceof CancellationException) {
                  completer.d = true;
                  k.m_2 future = completer.b;
                  if (future != null && future.u.cancel(true)) {
                     completer.a = null;
                     completer.b = null;
                     completer.c = null;
                  }
               } else {
                  // Any other failure goes to completer.b.
                  completer.b(cause);
               }
            } else {
               // A null cause means the deferred finished, so its state is read directly.
               JobSupport deferred = (JobSupport)this.extra;
               deferred.getClass();
               Object state = deferred.getState$kotlinx_coroutines_core();
               Object value;
               // An Incomplete state means the deferred has not finished; a CompletedExceptionally
               // state carries a failure, which is rethrown.
               if (!(state instanceof Incomplete)) {
                  if (state instanceof CompletedExceptionally) {
                     throw ((CompletedExceptionally)state).cause;
                  }

                  // unboxState unwraps the stored result before it is passed to completer.a.
                  value = JobSupportKt.unboxState(state);
               } else {
                  // Reached for a state that is still Incomplete; value falls back to null only if
                  // this call returns.
                  a4.g_2.n("This job has not completed yet");
                  value = null;
               }

               completer.a(value);
            }
         }
         }

         return Unit.INSTANCE;
      } catch (Throwable thrown) {
         // Any throwable, including a rethrown CompletedExceptionally cause, leaves invoke without
         // being wrapped.
         throw rethrow(thrown);
      }
   }

   // Rethrows a checked throwable without declaring it.
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T)thrown;
   }
}
