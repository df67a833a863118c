package app.firebase;

import android.content.Context;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import java.util.HashMap;
import r8.ReplyAdapter;

/**
 * Stand-in for FlutterFire's firebase_core plugin class (FlutterFirebaseCorePlugin): attached to
 * an engine, it sets up the FirebaseCoreHostApi and FirebaseAppHostApi channels, whose handlers
 * (FirebaseAppMethodHandler, CoreMethodHandler) run their work on the plugin's thread pool and
 * forward its outcome to the Pigeon reply.
 */
public class TransportCommandListener implements FlutterPlugin, FirebaseCoreApi, FirebaseCoreDefaults {
  public Context context;
  public boolean coreInitialized;

  @Override
  public void onAttachedToEngine(FlutterPluginBinding binding) {
    context = binding.getApplicationContext();
    FirebaseCoreApi.DEFAULT.setUp(binding.getBinaryMessenger(), this, "");
    FirebaseCoreDefaults.DEFAULT.setUp(binding.getBinaryMessenger(), this, "");
  }

  @Override
  public void onDetachedFromEngine(FlutterPluginBinding binding) {
    context = null;
    FirebaseCoreApi.DEFAULT.setUp(binding.getBinaryMessenger(), null, "");
    FirebaseCoreDefaults.DEFAULT.setUp(binding.getBinaryMessenger(), null, "");
  }

  /** The task's result, or its failure, goes to the reply once the task completes. */
  public static void forward(TaskCompletionSource<Object> result, ReplyAdapter reply) {
    result.getTask().addOnCompleteListener(task -> {
      if (task.isSuccessful()) {
        reply.success(task.getResult());
      } else {
        reply.failure(task.getException() != null ? task.getException() : new Exception("Unknown error"));
      }
    });
  }

  /** An app as Dart sees it: name, options, data collection; no other FlutterFire plugin adds constants. */
  public static CoreInitializeResponse toResponse(FirebaseApp app) {
    return new CoreInitializeResponse(app.getName(), toPigeon(app.getOptions()),
        app.isDataCollectionDefaultEnabled(), new HashMap<>());
  }

  public static CoreFirebaseOptions toPigeon(FirebaseOptions options) {
    return new CoreFirebaseOptions(options.getApiKey(), options.getApplicationId(), options.getGcmSenderId(),
        options.getProjectId(), null, options.getDatabaseUrl(), options.getStorageBucket(), null,
        options.getGaTrackingId(), null, null, null, null, null);
  }
}
