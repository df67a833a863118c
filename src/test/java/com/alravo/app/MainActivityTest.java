/*
 * Checks the activity's bridges to Dart: the main method channel, network and push broadcasts, the
 * video output folder picked through the storage access framework, and the diagnostics channel
 * that switches view tree logging on. Each test drives the platform side through Robolectric
 * shadows or Device, then reads what Dart received or answered from the dart() console text.
 */
package com.alravo.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.UriPermission;
import android.net.Uri;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.util.Log;
import dart.DartConsole;
import java.time.Duration;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import webview.tracking.ViewTreeLogger;

public class MainActivityTest extends AppTest {

  @Test
  public void mainChannelAnswersAndNetworkChangesReachDart() throws Exception {
    // A method the channel does not know answers notImplemented rather than an error.
    assertEquals("notImplemented", call("com.alravo.app/main", "noSuchMethod", "{}"));

    ConnectivityManager connectivity = activity.getSystemService(ConnectivityManager.class);
    // Fires onAvailable on every registered network callback, as a network coming up would, so the
    // network state reaches Dart.
    shadowOf(connectivity).getNetworkCallbacks().forEach(c -> c.onAvailable(connectivity.getActiveNetwork()));
    assertTrue(dart(), dart().contains("<= com.alravo.app/main onNetworkState {\"usable\":"));
  }

  @Test
  public void pushBroadcastsReachDart() {
    activity.sendBroadcast(new Intent("com.alravo.app.PUSH_MESSAGE")
        .setPackage(activity.getPackageName()).putExtra("push_json", "{\"category\":\"updates\"}"));
    activity.sendBroadcast(new Intent("com.alravo.app.PUSH_TOKEN")
        .setPackage(activity.getPackageName()).putExtra("push_token", "tok-1"));
    // Without its extra a broadcast is dropped.
    activity.sendBroadcast(new Intent("com.alravo.app.PUSH_MESSAGE").setPackage(activity.getPackageName()));
    String out = dart();
    assertTrue(out, out.contains("<= com.alravo.app/main onPushMessage \"{\\\"category\\\":\\\"updates\\\"}\""));
    assertTrue(out, out.contains("<= com.alravo.app/main onPushToken \"tok-1\""));
    // Counts the lines Dart received: exactly two, so the broadcast without push_json sent
    // nothing.
    assertEquals(out, 2, out.split("<= ").length - 1);

    // After the activity is gone, nothing reaches Dart.
    controller.pause().stop().destroy();
    // Sent through the application context, which outlives the activity; with the activity
    // destroyed, tok-2 must never reach Dart.
    activity.getApplicationContext().sendBroadcast(new Intent("com.alravo.app.PUSH_TOKEN")
        .setPackage(activity.getPackageName()).putExtra("push_token", "tok-2"));
    assertFalse(dart().contains("tok-2"));
  }

  private static final String MOVIES = "content://com.android.externalstorage.documents/tree/primary%3AMovies";
  /**
   * The default answer as the console shows it: a JSON string holding JSON in which org.json wrote
   * each slash as \/, so after the second escaping each slash appears as \\\/.
   */
  private static final String DEFAULT_VIDEO_LOCATION =
      "\"{\\\"path\\\":\\\"Download\\\\\\/ALRAVO\\\\\\/Video\\\",\\\"custom\\\":false,\\\"available\\\":true}\"";

  @Test
  public void videoOutputFolderIsPickedWithAGrantDescribedAndCleared() throws Exception {
    // The call stays pending until the picker is answered through Device.pickTree.
    DartConsole.call("com.alravo.app/main saveVideoOutputFolder");
    assertTrue(Device.pickTree(activity, MOVIES));
    String movies = "\"{\\\"path\\\":\\\"Movies\\\",\\\"custom\\\":true,\\\"available\\\":true}\"";
    assertTrue(dart(), dart().contains("=> com.alravo.app/main saveVideoOutputFolder " + movies));
    // Picking takes a persisted grant on the tree, both readable and writable.
    UriPermission grant = activity.getContentResolver().getPersistedUriPermissions().get(0);
    assertEquals(Uri.parse(MOVIES), grant.getUri());
    assertTrue(grant.isReadPermission() && grant.isWritePermission());

    DartConsole.call("com.alravo.app/main describeVideoOutputLocation");
    assertTrue(dart(), dart().contains("=> com.alravo.app/main describeVideoOutputLocation " + movies));
    DartConsole.call("com.alravo.app/main clearVideoOutputLocation");
    // Clearing falls back to the default folder, reported with custom false.
    assertTrue(dart(), dart().contains("=> com.alravo.app/main clearVideoOutputLocation " + DEFAULT_VIDEO_LOCATION));
  }

  @Test
  public void videoOutputFolderWithoutAUsableGrantIsRefused() throws Exception {
    // A tree the device does not hold: refused, nothing saved.
    DartConsole.call("com.alravo.app/main saveVideoOutputFolder");
    assertTrue(Device.pickTree(activity, MOVIES.replace("Movies", "Gone")));
    // A cancelled picker answers null.
    DartConsole.call("com.alravo.app/main saveVideoOutputFolder");
    assertTrue(Device.pickTree(activity, null));
    DartConsole.call("com.alravo.app/main describeVideoOutputLocation");
    String out = dart();
    assertTrue(out, out.contains("=> com.alravo.app/main saveVideoOutputFolder error SecurityException \"video_location_permission_missing\""));
    assertTrue(out, out.contains("=> com.alravo.app/main saveVideoOutputFolder null"));
    // Neither refused pick changed the saved location, which is still the default.
    assertTrue(out, out.contains("=> com.alravo.app/main describeVideoOutputLocation " + DEFAULT_VIDEO_LOCATION));

    // A saved folder whose grant is gone keeps its label but is no longer available.
    DartConsole.call("com.alravo.app/main saveVideoOutputFolder");
    Device.pickTree(activity, MOVIES);
    // Dropping the grant after saving keeps the Movies label but marks the folder unavailable.
    activity.getContentResolver().releasePersistableUriPermission(Uri.parse(MOVIES),
        Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
    assertTrue(call("com.alravo.app/main", "describeVideoOutputLocation", null)
        .contains("{\\\"path\\\":\\\"Movies\\\",\\\"custom\\\":true,\\\"available\\\":false}"));
  }

  @Test
  public void diagnosticsCallsTurnViewTreeDumpsOnForAWindow() throws Exception {
    // Makes Log.isLoggable answer true for this tag at DEBUG, so the dumps end up in ShadowLog.
    ShadowLog.setLoggable("ALRAVO_VIEWTREE", Log.DEBUG);
    // banner_load answers null and switches dumping on; an unknown name answers notImplemented.
    assertEquals("null", call("com.alravo.app/stage845_diagnostics", "banner_load", "{\"id\":1}"));
    assertEquals("notImplemented", call("com.alravo.app/stage845_diagnostics", "not_a_diagnostic", null));
    assertTrue(ViewTreeLogger.enabled);

    // Pausing and resuming the window prompts a dump; the first view_tree event must count one
    // Flutter view and list FlutterView among the top classes.
    controller.pause().resume();
    String dump = ShadowLog.getLogsForTag("ALRAVO_VIEWTREE").stream()
        .map(item -> item.msg).filter(msg -> msg.startsWith("event=view_tree")).findFirst().orElse("");
    assertTrue(dump, dump.contains("flutter_count=1"));
    assertTrue(dump, dump.contains("top_classes=") && dump.contains("FlutterView:1"));

    // A minute of main-looper time is enough for dumping to switch itself off again.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
    assertFalse(ViewTreeLogger.enabled);
  }
}
