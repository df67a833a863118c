/*
 * Base class for Robolectric tests: it starts the app the way AppConsole does and captures
 * everything DartConsole prints. start redirects DartConsole.out into a buffer, resets static
 * state that would otherwise carry over between tests, prepares the device, and builds
 * MainActivity. cancelWork empties WorkManager after each test. call sends one Dart call and picks
 * its answer line out of the newly captured output.
 */
package com.alravo.app;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import androidx.work.WorkManager;
import app.download2.DownloadRegistry;
import dart.DartConsole;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import keystore.AndroidKeyStore;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The app started as the start does, with what Dart sees captured. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
  private final ByteArrayOutputStream dart = new ByteArrayOutputStream();
  protected ActivityController<MainActivity> controller;
  protected MainActivity activity;

  @Before
  public void start() throws Exception {
    // Autoflush pushes each print into the buffer at once, so dart() sees it.
    DartConsole.out = new PrintStream(dart, true);
    DartConsole.answers.clear();
    // Each test is a new process: the download registry's caches start empty.
    DownloadRegistry.registryLoaded = false;
    DownloadRegistry.jobsLoaded = false;
    DownloadRegistry.progressLoaded = false;
    DownloadRegistry.jobsById.clear();
    DownloadRegistry.progressCache.clear();
    AndroidKeyStore.install();
    Device.startWorkManager(RuntimeEnvironment.getApplication());
    Device.startDocumentsProvider();
    Device.startMediaStore();
    Device.startCodecs();
    // The activity is built only after the device setup, as in AppConsole.run.
    controller = Robolectric.buildActivity(MainActivity.class).setup();
    activity = controller.get();
  }

  /** WorkManager outlives a test: no queued work may reach the next one. */
  @After
  public void cancelWork() throws Exception {
    // Waiting on the cancel result, then letting work run, ensures the cancelled work has settled
    // before the next test starts.
    WorkManager.getInstance(activity).cancelAllWork().getResult().get();
    Device.runWork(activity);
  }

  /** All Dart has been sent and answered so far, once the main looper is idle. */
  protected String dart() {
    shadowOf(Looper.getMainLooper()).idle();
    return dart.toString();
  }

  /** Calls the app from Dart and returns the answer line's value (after "CHANNEL METHOD "). */
  protected String call(String channel, String method, String json) throws Exception {
    // The offset taken before the call limits the search to output produced by this call.
    int from = dart().length();
    DartConsole.call(channel + " " + method + (json == null ? "" : " " + json));
    // For channel com.alravo.app/main and method enqueue, the prefix is "=> com.alravo.app/main
    // enqueue ", and everything after it is returned.
    String prefix = "=> " + channel + " " + method + " ";
    for (String line : dart().substring(from).split("\n")) {
      if (line.startsWith(prefix)) {
        return line.substring(prefix.length());
      }
    }
    // The message includes this call's output, so a failing test shows what Dart did receive.
    throw new AssertionError("no answer to " + method + " in " + dart().substring(from));
  }
}
