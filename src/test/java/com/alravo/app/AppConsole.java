package com.alravo.app;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import dart.DartConsole;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The start: MainActivity on the Robolectric host, with the Dart console on standard input (see
 * the README). Each line is a call from Dart, {@code CHANNEL METHOD JSON-ARGS}; a line starting
 * with {@code !} does the device's part. The app runs until the input ends.
 */
@RunWith(RobolectricTestRunner.class)
public class AppConsole {

  public static void main(String[] args) {
    Result result = new JUnitCore().run(AppConsole.class);
    result.getFailures().forEach(failure -> System.err.println(failure.getTrace()));
    System.exit(result.wasSuccessful() ? 0 : 1);
  }

  @Test
  public void run() throws Exception {
    Device.startWorkManager(RuntimeEnvironment.getApplication());
    Device.startDocumentsProvider();
    ActivityController<MainActivity> controller =
        Robolectric.buildActivity(MainActivity.class).setup();
    DartConsole.print("# started " + controller.get().getClass().getName());
    BufferedReader in =
        new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
    for (String line; (line = in.readLine()) != null; ) {
      line = line.trim();
      if (line.isEmpty() || line.startsWith("#")) {
        continue;
      }
      try {
        if (line.startsWith("!")) {
          device(line.substring(1).trim().split("\\s+", 2), controller.get());
        } else {
          DartConsole.call(line);
        }
      } catch (Exception e) {
        DartConsole.print("# failed: " + e);
      }
      shadowOf(Looper.getMainLooper()).idle();
    }
    controller.pause().stop().destroy();
  }

  /** The device's part, for what Dart can't reach. */
  private void device(String[] verb, MainActivity activity) throws Exception {
    switch (verb[0]) {
      case "pick":
        // The folder picker's answer: the tree (a content:// tree URI), or cancelled without one.
        if (!Device.pickTree(activity, verb.length > 1 ? verb[1] : null)) {
          DartConsole.print("# no folder picker is open");
        }
        return;
      case "run":
        Device.run(RuntimeEnvironment.getApplication());
        DartConsole.print("# work ran");
        return;
      default:
        DartConsole.print("# unknown device verb: " + verb[0]);
    }
  }
}
