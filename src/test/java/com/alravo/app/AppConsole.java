/*
 * Runs the app as one long JUnit test under Robolectric and drives it line by line from standard
 * input. main runs that single test through JUnitCore and turns its result into the exit code. run
 * prepares the emulated device through Device and builds MainActivity, then hands each input line
 * either to DartConsole.call or, after a leading !, to device, which plays the system's side.
 * After every line the main looper is idled, started services get their intents, and the looper is
 * idled again, so the line's effects settle before the next one. The messaging service is made on
 * first use and kept for the whole session.
 */
package com.alravo.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.RemoteInput;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.service.notification.StatusBarNotification;
import com.alravo.app.notifications.AlravoFirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import dart.DartConsole;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import keystore.AndroidKeyStore;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.json.JSONTokener;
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
    // Running through JUnitCore applies the RobolectricTestRunner named on the class, so run
    // executes inside Robolectric's Android environment rather than on a bare JVM.
    Result result = new JUnitCore().run(AppConsole.class);
    result.getFailures().forEach(failure -> System.err.println(failure.getTrace()));
    // The exit status is 0 only when the test passed, so a calling script sees a failure.
    System.exit(result.wasSuccessful() ? 0 : 1);
  }

  @Test
  public void run() throws Exception {
    // The device parts are set up before the activity is built, so WorkManager, the providers and
    // the codecs already exist while MainActivity's setup runs.
    Device.startWorkManager(RuntimeEnvironment.getApplication());
    Device.startDocumentsProvider();
    Device.startMediaStore();
    Device.startCodecs();
    // Without the alravo.trustCert property the default trust settings stay unchanged.
    if (System.getProperty("alravo.trustCert") != null) {
      Device.trust(System.getProperty("alravo.trustCert"));
    }
    AndroidKeyStore.install();
    // The device's user has allowed the app's notifications (Android asks on the app's request).
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.POST_NOTIFICATIONS);
    // setup() takes the activity through create, start and resume to visible before any line is
    // read.
    ActivityController<MainActivity> controller =
        Robolectric.buildActivity(MainActivity.class).setup();
    DartConsole.print("# started " + controller.get().getClass().getName());
    BufferedReader in =
        new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
    // The loop ends only when readLine returns null, that is, at the end of standard input.
    for (String line; (line = in.readLine()) != null; ) {
      line = line.trim();
      // Blank lines and lines starting with # are skipped, so an input script can carry its own
      // comments.
      if (line.isEmpty() || line.startsWith("#")) {
        continue;
      }
      try {
        if (line.startsWith("!")) {
          // The text after ! is split at the first run of whitespace into at most two parts: "!
          // action 3 0 see you" gives the verb "action" and the rest "3 0 see you".
          device(line.substring(1).trim().split("\\s+", 2), controller.get());
        } else {
          DartConsole.call(line);
        }
      } catch (Exception e) {
        // Any failing line is reported as a # line in Dart's output and the loop goes on, so one
        // bad line does not end the session.
        DartConsole.print("# failed: " + e);
      }
      // Idle, deliver services, idle again: services started by this line get their commands, and
      // whatever those commands post to the main looper runs before the next line.
      shadowOf(Looper.getMainLooper()).idle();
      Device.runServices(controller.get());
      shadowOf(Looper.getMainLooper()).idle();
    }
    // Once input ends, the activity is torn down in lifecycle order.
    controller.pause().stop().destroy();
  }

  private AlravoFirebaseMessagingService messaging;

  /** The messaging service, started as the system starts it for its first message. */
  private AlravoFirebaseMessagingService messaging() {
    // Creating the service once and reusing it means push and token lines all reach the same
    // service instance.
    if (messaging == null) {
      messaging = Robolectric.setupService(AlravoFirebaseMessagingService.class);
    }
    return messaging;
  }

  /** A push data message, as the push server sends it: a JSON object of string values. */
  @SuppressWarnings("unchecked")
  static RemoteMessage pushMessage(String json) throws Exception {
    RemoteMessage.Builder message = new RemoteMessage.Builder("alravo@fcm.googleapis.com");
    // The cast assumes a top-level JSON object; any other value throws ClassCastException, which
    // run reports as a failed line.
    Map<String, Object> data = (Map<String, Object>) DartConsole.fromJson(new JSONTokener(json).nextValue());
    // Each value becomes a string: {"type":"chat","n":3} gives data type=chat and n=3 as the text
    // "3".
    data.forEach((key, value) -> message.addData(key, String.valueOf(value)));
    return message.build();
  }

  static StatusBarNotification[] notifications() {
    return RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class)
        .getActiveNotifications();
  }

  /**
   * Fires an action of the newest posted notification with that id, as a tap on it does; reply
   * text goes into each of the action's reply inputs.
   */
  static void fireAction(int id, int index, String replyText) throws Exception {
    StatusBarNotification found = null;
    for (StatusBarNotification posted : notifications()) {
      // The latest post time wins, and because of >= a later entry in the array beats an earlier
      // one with an equal time.
      if (posted.getId() == id && (found == null || posted.getPostTime() >= found.getPostTime())) {
        found = posted;
      }
    }
    if (found == null) {
      // The exception reaches run's loop, which prints it as a failed line.
      throw new IllegalArgumentException("no notification " + id);
    }
    // An index past the end throws ArrayIndexOutOfBoundsException, and a notification without
    // actions throws NullPointerException.
    Notification.Action action = found.getNotification().actions[index];
    Intent fillIn = new Intent();
    // Reply text is added only when the action has reply inputs, and the same text goes under
    // every input's result key.
    if (replyText != null && action.getRemoteInputs() != null) {
      Bundle results = new Bundle();
      for (RemoteInput input : action.getRemoteInputs()) {
        results.putCharSequence(input.getResultKey(), replyText);
      }
      RemoteInput.addResultsToIntent(action.getRemoteInputs(), fillIn, results);
    }
    Context context = RuntimeEnvironment.getApplication();
    // The fill-in intent supplies the reply results when the action's pending intent is sent, the
    // way the system passes them on a reply tap.
    action.actionIntent.send(context, 0, fillIn);
  }

  /** The device's part, for what Dart can't reach. */
  private void device(String[] verb, MainActivity activity) throws Exception {
    // Only pick and run may come without a second part; every other verb reads verb[1] and fails
    // with ArrayIndexOutOfBoundsException when it is missing.
    switch (verb[0]) {
      case "pick":
        // The folder picker's answer: the tree (a content:// tree URI), or cancelled without one.
        if (!Device.pickTree(activity, verb.length > 1 ? verb[1] : null)) {
          DartConsole.print("# no folder picker is open");
        }
        return;
      case "wait":
        // The device's clock runs on (playback, retries): milliseconds.
        Device.pass(activity, Long.parseLong(verb[1]));
        return;
      case "run":
        Device.run(RuntimeEnvironment.getApplication());
        DartConsole.print("# work ran");
        return;
      case "push":
        messaging().onMessageReceived(pushMessage(verb[1]));
        return;
      case "token":
        messaging().onNewToken(verb[1].trim());
        return;
      case "notifications":
        for (StatusBarNotification posted : notifications()) {
          Notification n = posted.getNotification();
          List<String> actions = new ArrayList<>();
          // A notification without actions is listed with an empty action array.
          for (Notification.Action action : n.actions == null ? new Notification.Action[0] : n.actions) {
            actions.add(action.title.toString());
          }
          // One line per notification: id, tag, channel, the title and text as JSON, then a JSON
          // array of action titles.
          DartConsole.print("# notification " + posted.getId() + " " + posted.getTag() + " "
              + n.getChannelId() + " " + DartConsole.toJson(n.extras.getCharSequence(Notification.EXTRA_TITLE))
              + " " + DartConsole.toJson(n.extras.getCharSequence(Notification.EXTRA_TEXT)) + " "
              + DartConsole.toJson(actions));
        }
        return;
      case "action":
        // The limit of 3 keeps spaces in the reply text: "7 1 see you soon" fires action 1 of
        // notification 7 with the reply "see you soon".
        String[] args = verb[1].trim().split("\\s+", 3);
        fireAction(Integer.parseInt(args[0]), Integer.parseInt(args[1]), args.length > 2 ? args[2] : null);
        return;
      case "view":
        // Flutter's part when Dart shows a platform view: TYPE ID.
        String[] view = verb[1].trim().split("\\s+");
        // The platform view is created with null creation arguments.
        activity.getFlutterEngine().getPlatformViewsController().create(Integer.parseInt(view[1]), view[0], null);
        DartConsole.print("# view " + view[1] + " " + view[0] + " created");
        return;
      case "dispose":
        activity.getFlutterEngine().getPlatformViewsController().dispose(Integer.parseInt(verb[1].trim()));
        DartConsole.print("# view " + verb[1].trim() + " disposed");
        return;
      case "answer":
        // The first word is the key (ChannelsTest uses a channel name such as flutter/keyevent),
        // and the rest is its JSON value.
        String[] answer = verb[1].trim().split("\\s+", 2);
        DartConsole.answers.put(answer[0],
            DartConsole.fromJson(new JSONTokener(answer.length > 1 ? answer[1] : "null").nextValue()));
        return;
      default:
        DartConsole.print("# unknown device verb: " + verb[0]);
    }
  }
}
