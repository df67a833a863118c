/*
 * Exercises the firebase_core plugin's host APIs by sending Pigeon messages through the Dart
 * console, parsing the replies, then checking the FirebaseApp registry the calls acted on. Replies
 * arrive asynchronously from the plugin's worker pool, so every call goes through pigeon, which
 * polls the console until the reply line shows up.
 */
package com.alravo.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import com.google.firebase.FirebaseApp;
import dart.DartConsole;
import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicBoolean;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/** The firebase_core plugin's channels, called as Dart's Pigeon calls them. */
public class FirebaseTest extends AppTest {
  /**
   * Channel names are this prefix plus the API and method, e.g. FirebaseCoreHostApi.initializeApp.
   */
  private static final String PIGEON = "dev.flutter.pigeon.firebase_core_platform_interface.";

  /** A Pigeon call (its work runs on the plugin's pool); its reply, once it comes. */
  private JSONArray pigeon(String api, String message) throws Exception {
    // Only output after this offset is searched, so an earlier reply on the same channel is never
    // taken for this one.
    int from = dart().length();
    DartConsole.call(PIGEON + api + " send " + message);
    String prefix = "=> " + PIGEON + api + " send ";
    // Polls for about five seconds in 10 ms sleeps, idling the main looper each round so a reply
    // posted there gets delivered.
    for (int waited = 0; waited < 5000; waited += 10) {
      for (String line : dart().substring(from).split("\n")) {
        if (line.startsWith(prefix)) {
          // The reply is a Pigeon list: on success element 0 is the result; on error the tests
          // read the exception class at 0 and its message at 1.
          return new JSONArray(line.substring(prefix.length()));
        }
      }
      Thread.sleep(10);
      shadowOf(Looper.getMainLooper()).idle();
    }
    throw new AssertionError("no reply to " + api);
  }

  private JSONObject initializeApp(String name) throws Exception {
    // Sends the app name and an options map; the reply's first element describes the created app.
    return pigeon("FirebaseCoreHostApi.initializeApp", "[\"" + name + "\",{\"apiKey\":\"key-1\","
        + "\"appId\":\"1:111:android:aaa\",\"messagingSenderId\":\"111\",\"projectId\":\"demo-project\"}]").getJSONObject(0);
  }

  @Test
  public void initializeAppMakesANamedAppThatCoreAndResourcesReport() throws Exception {
    JSONObject app = initializeApp("core-app");
    assertEquals("core-app", app.getString("name"));
    assertEquals("1:111:android:aaa", app.getJSONObject("options").getString("appId"));
    assertTrue(app.getBoolean("isAutomaticDataCollectionEnabled"));
    assertEquals("key-1", FirebaseApp.getInstance("core-app").getOptions().getApiKey());

    assertTrue(pigeon("FirebaseCoreHostApi.initializeCore", "null").getJSONArray(0).toString().contains("\"name\":\"core-app\""));
    JSONObject options = pigeon("FirebaseCoreHostApi.optionsFromResource", "null").getJSONObject(0);
    assertEquals("1:000000000000:android:0000000000000000", options.getString("appId"));
    assertEquals("alravo-placeholder", options.getString("projectId"));
    // FirebaseApp keeps named apps process-wide, so the app is deleted to keep it out of later
    // tests.
    FirebaseApp.getInstance("core-app").delete();
  }

  @Test
  public void settingsAndDeleteActOnTheNamedAppAndAMissingOneFails() throws Exception {
    initializeApp("settings-app");
    FirebaseApp app = FirebaseApp.getInstance("settings-app");
    assertEquals("[null]", pigeon("FirebaseAppHostApi.setAutomaticDataCollectionEnabled", "[\"settings-app\",false]").toString());
    assertFalse(app.isDataCollectionDefaultEnabled());
    assertEquals("[null]", pigeon("FirebaseAppHostApi.setAutomaticResourceManagementEnabled", "[\"settings-app\",true]").toString());
    // The flag is read by reflection as the AtomicBoolean the field holds.
    Field managed = FirebaseApp.class.getDeclaredField("automaticResourceManagementEnabled");
    managed.setAccessible(true);
    assertTrue(((AtomicBoolean) managed.get(app)).get());

    assertEquals("[null]", pigeon("FirebaseAppHostApi.delete", "[\"settings-app\"]").toString());
    assertTrue(FirebaseApp.getApps(activity).stream().noneMatch(a -> a.getName().equals("settings-app")));
    // Once deleted the app no longer exists, so a settings call for it fails with
    // IllegalStateException.
    JSONArray error = pigeon("FirebaseAppHostApi.setAutomaticDataCollectionEnabled", "[\"settings-app\",true]");
    assertEquals("IllegalStateException", error.getString(0));
    assertTrue(error.getString(1).contains("FirebaseApp with name settings-app doesn't exist"));
    // Deleting an app that is gone counts as done.
    assertEquals("[null]", pigeon("FirebaseAppHostApi.delete", "[\"settings-app\"]").toString());
  }
}
