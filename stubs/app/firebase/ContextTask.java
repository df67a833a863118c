package app.firebase;

import android.content.Context;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for firebase_core's initializeCore and optionsFromResource tasks (lambdas of the plugin
 * class), told apart by their constructors' argument order.
 */
public final class ContextTask implements Runnable {
  private final Context context;
  private final TransportCommandListener plugin;
  private final TaskCompletionSource<Object> result;
  private final boolean core;

  /** initializeCore: the apps there are. */
  public ContextTask(Context context, TransportCommandListener plugin, TaskCompletionSource<Object> result) {
    this.context = context;
    this.plugin = plugin;
    this.result = result;
    this.core = true;
  }

  /** optionsFromResource: the options in the app's resources (google_app_id, ...). */
  public ContextTask(Context context, TaskCompletionSource<Object> result, TransportCommandListener plugin) {
    this.context = context;
    this.plugin = plugin;
    this.result = result;
    this.core = false;
  }

  @Override
  public void run() {
    try {
      if (core) {
        // Always sets the flag and goes on; the FlutterFire plugin does so only on the first call
        // and on later ones first awaits its plugin registry's reinitialization task.
        plugin.coreInitialized = true;
        List<CoreInitializeResponse> apps = new ArrayList<>();
        for (FirebaseApp app : FirebaseApp.getApps(context)) {
          apps.add(TransportCommandListener.toResponse(app));
        }
        result.setResult(apps);
        return;
      }
      FirebaseOptions options = FirebaseOptions.fromResource(context);
      if (options == null) {
        throw new Exception("Failed to load FirebaseOptions from resource. Check that you have defined values.xml correctly.");
      }
      result.setResult(TransportCommandListener.toPigeon(options));
    } catch (Exception e) {
      result.setException(e);
    }
  }
}
