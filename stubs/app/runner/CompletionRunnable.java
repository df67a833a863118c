package app.runner;

import android.content.Context;
import android.os.Looper;
import app.firebase.CoreFirebaseOptions;
import app.firebase.TransportCommandListener;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import h6.ResultCallback;

/**
 * Stand-in for the plugins' task lambdas merged under one class; kind 2 is firebase_core's
 * initializeApp (context, options, app name, result, plugin): a named FirebaseApp from the options.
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
    if (kind != 2) {
      throw new IllegalStateException("CompletionRunnable kind " + kind);
    }
    CoreFirebaseOptions options = (CoreFirebaseOptions) b;
    ResultCallback result = (ResultCallback) d;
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
