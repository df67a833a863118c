/*
 * Checks that calls on the app's main channel go through a MultiHandler and that their answers,
 * errors and notImplemented reach Dart as answer lines. It also checks that the key responder
 * passes on Dart's handled flag, using canned answers from DartConsole.answers.
 */
package com.alravo.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import app.platform2.MultiHandler;
import dart.DartConsole;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.junit.Test;

/** The app's copies of Flutter's channel pieces, as the Flutter stand-in joins them. */
public class ChannelsTest extends AppTest {

  @Test
  public void mainChannelCallsGoThroughTheDispatcherAndTheirAnswersReachDart() throws Exception {
    assertTrue(activity.getFlutterEngine().getDartExecutor().handlerFor("com.alravo.app/main")
        instanceof MultiHandler);
    // The answer is a string that itself holds JSON, so it appears JSON-encoded twice, with
    // escaped quotes and slashes.
    assertEquals("\"{\\\"path\\\":\\\"Download\\\\\\/ALRAVO\\\\\\/Video\\\",\\\"custom\\\":false,\\\"available\\\":true}\"",
        call("com.alravo.app/main", "describeVideoOutputLocation", null));
    // An error answer reads "error", then the exception's simple name, then its message as JSON; a
    // plain http URL is rejected.
    assertEquals("error IllegalArgumentException \"HTTPS download URL required\"",
        call("com.alravo.app/main", "enqueue", "{\"url\":\"http://localhost/a.bin\"}"));
    assertEquals("notImplemented", call("com.alravo.app/main", "noSuchMethod", null));
  }

  @Test
  public void keyEventReplySaysWhetherDartHandledIt() {
    List<Boolean> handled = new ArrayList<>();
    // The canned answer is registered before the event, so the reply for key down says handled.
    DartConsole.answers.put("flutter/keyevent", Map.of("handled", true));
    activity.keyResponder.handleEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A), handled::add);
    // A reply whose "handled" is no boolean counts as not handled.
    DartConsole.answers.put("flutter/keyevent", Map.of("handled", "maybe"));
    activity.keyResponder.handleEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A), handled::add);
    // The callbacks arrive in event order: the boolean true, then false for the non-boolean value.
    assertEquals(List.of(true, false), handled);
    assertTrue(dart(), dart().contains("<= flutter/keyevent {"));
    // ACTION_UP is sent to Dart with the type keyup.
    assertTrue(dart(), dart().contains("\"type\":\"keyup\""));
  }
}
