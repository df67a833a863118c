package com.alravo.app;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import androidx.work.Configuration;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.WorkQuery;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import org.robolectric.shadows.ShadowNetworkCapabilities;

/**
 * The device's part that the app's libraries expect from the system: WorkManager's start-up
 * (done by androidx.startup's provider on a device, which Robolectric does not run) and letting
 * queued work run. Used by the start and the tests.
 */
public final class Device {
  private Device() {}

  /**
   * WorkManager as the app's manifest provider would start it; once per process. The device's
   * network is up and validated, as WorkManager's network constraint asks of it.
   */
  public static void startWorkManager(Context context) {
    ConnectivityManager connectivity = context.getSystemService(ConnectivityManager.class);
    NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
    shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
    shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
    shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), capabilities);
    if (!WorkManager.isInitialized()) {
      // With application meta-data Robolectric leaves processName null: name it, or no work runs.
      WorkManager.initialize(context, new Configuration.Builder()
          .setDefaultProcessName(context.getPackageName()).build());
    }
  }

  /**
   * Lets queued work run, idling the main looper, until no work runs and nothing has changed for
   * half a second (or a minute has passed).
   */
  public static void runWork(Context context) throws Exception {
    WorkManager workManager = WorkManager.getInstance(context);
    WorkQuery unfinished = WorkQuery.fromStates(Arrays.asList(
        WorkInfo.State.ENQUEUED, WorkInfo.State.RUNNING, WorkInfo.State.BLOCKED));
    String last = "";
    long quietSince = System.nanoTime();
    long end = System.nanoTime() + TimeUnit.MINUTES.toNanos(1);
    while (System.nanoTime() < end) {
      shadowOf(Looper.getMainLooper()).idle();
      List<WorkInfo> infos = workManager.getWorkInfos(unfinished).get();
      StringBuilder snapshot = new StringBuilder();
      boolean running = false;
      for (WorkInfo info : infos) {
        snapshot.append(info.getId()).append(info.getState()).append(info.getRunAttemptCount());
        running |= info.getState() == WorkInfo.State.RUNNING;
      }
      if (!snapshot.toString().equals(last)) {
        last = snapshot.toString();
        quietSince = System.nanoTime();
      } else if (!running && System.nanoTime() - quietSince > TimeUnit.MILLISECONDS.toNanos(500)) {
        return;
      }
      Thread.sleep(10);
    }
  }
}
