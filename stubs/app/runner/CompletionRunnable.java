package app.runner;

import android.content.Context;
import android.os.Looper;
import app.firebase.CoreFirebaseOptions;
import app.firebase.TransportCommandListener;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import concurrent.ChainState;
import concurrent.CombinedFuture;
import concurrent.FutureState;
import concurrent.SettableFuture;

/**
 * Stand-in for the task lambdas merged under one class. Kind 1 is Guava's ExecutionSequencer
 * completion listener (task, next, input, output, state): once the task is done, the next task may
 * start when the previous one is done; an output cancelled before the task ran cancels the task.
 * Kind 2 is firebase_core's initializeApp (context, options, app name, result): a named FirebaseApp
 * from the options.
 */
public final class CompletionRunnable implements Runnable {
  public final Object a;
  public final Object b;
  public final Object c;
  public final Object d;
  public final Object e;
  public final int kind;

  public CompletionRunnable(Object a, Object b, Object c, Object d, Object e, int kind) {
    this.a = a;
    this.b = b;
    this.c = c;
    this.d = d;
    this.e = e;
    this.kind = kind;
  }

  @Override
  public void run() {
    if (kind == 1) {
      if (((ListenableFuture) a).isDone()) {
        ((SettableFuture) b).setFuture((ListenableFuture) c);
      } else if (((ListenableFuture) d).isCancelled()
          && ((ChainState) e).compareAndSet(FutureState.NOT_RUN, FutureState.CANCELLED)) {
        ((CombinedFuture) a).cancel(false);
      }
      return;
    }
    CoreFirebaseOptions options = (CoreFirebaseOptions) b;
    TaskCompletionSource<Object> result = (TaskCompletionSource<Object>) d;
    try {
      FirebaseOptions firebaseOptions = new FirebaseOptions.Builder().setApiKey(options.apiKey)
          .setApplicationId(options.appId).setDatabaseUrl(options.databaseURL)
          .setGcmSenderId(options.messagingSenderId).setProjectId(options.projectId)
          .setStorageBucket(options.storageBucket).setGaTrackingId(options.trackingId).build();
      try {
        // Some Firebase parts want a looper on the thread that initializes them.
        Looper.prepare();
      } catch (RuntimeException alreadyPrepared) {
        // A pool thread keeps its looper.
      }
      FirebaseApp app = FirebaseApp.initializeApp((Context) a, firebaseOptions, (String) c);
      result.setResult(TransportCommandListener.toResponse(app));
    } catch (Exception error) {
      result.setException(error);
    }
  }
}
