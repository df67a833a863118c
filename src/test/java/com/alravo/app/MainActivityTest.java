package com.alravo.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.util.Log;
import java.time.Duration;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import webview.tracking.ViewTreeLogger;

public class MainActivityTest extends AppTest {

  @Test
  public void mainChannelAnswersAndNetworkChangesReachDart() throws Exception {
    assertEquals("notImplemented", call("com.alravo.app/main", "noSuchMethod", "{}"));

    ConnectivityManager connectivity = activity.getSystemService(ConnectivityManager.class);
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
    assertEquals(out, 2, out.split("<= ").length - 1);

    // After the activity is gone, nothing reaches Dart.
    controller.pause().stop().destroy();
    activity.getApplicationContext().sendBroadcast(new Intent("com.alravo.app.PUSH_TOKEN")
        .setPackage(activity.getPackageName()).putExtra("push_token", "tok-2"));
    assertFalse(dart().contains("tok-2"));
  }

  @Test
  public void diagnosticsCallsTurnViewTreeDumpsOnForAWindow() throws Exception {
    ShadowLog.setLoggable("ALRAVO_VIEWTREE", Log.DEBUG);
    assertEquals("null", call("com.alravo.app/stage845_diagnostics", "banner_load", "{\"id\":1}"));
    assertEquals("notImplemented", call("com.alravo.app/stage845_diagnostics", "not_a_diagnostic", null));
    assertTrue(ViewTreeLogger.enabled);

    controller.pause().resume();
    String dump = ShadowLog.getLogsForTag("ALRAVO_VIEWTREE").stream()
        .map(item -> item.msg).filter(msg -> msg.startsWith("event=view_tree")).findFirst().orElse("");
    assertTrue(dump, dump.contains("flutter_count=1"));
    assertTrue(dump, dump.contains("top_classes=") && dump.contains("FlutterView:1"));

    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
    assertFalse(ViewTreeLogger.enabled);
  }
}
