/*
 * Drives the embedded anime player the way Flutter and Dart do: it creates platform view 1, sends
 * method calls on that view's channel, and reads the events the player reports back in the Dart
 * log. Setup makes two ffmpeg clips once per run, a plain MP4 and an MKV with a WebVTT subtitle,
 * and serves the MP4 and three sidecar subtitles over HTTPS. Helpers reach the media3 PlayerView
 * and ExoPlayer through the view tree, advance device time until an event appears, and fake the
 * network's validation state. Teardown disposes every view before stopping the server.
 */
package com.alravo.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.ViewGroup;
import androidx.media3.common.C;
import androidx.media3.common.MediaItem;
import androidx.media3.common.Tracks;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.ui.AspectRatioFrameLayout;
import androidx.media3.ui.CaptionStyleCompat;
import androidx.media3.ui.PlayerView;
import androidx.media3.ui.SubtitleView;
import app.download2.MuxBundleStore;
import com.alravo.app.player.AnimePlayerViewFactory;
import dart.DartConsole;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.platform.PlatformView;
import io.flutter.plugin.platform.PlatformViewsController;
import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import javax.net.ssl.HttpsURLConnection;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowNetworkCapabilities;

/**
 * The embedded anime player: a platform view that Dart creates and drives through its channel,
 * playing episodes that ffmpeg makes, from a local HTTPS server the JVM trusts or from MediaStore.
 */
public class PlayerTest extends AppTest {
  private static final String TYPE = "com.alravo.app/anime_player";
  /**
   * Tests create the view with id 1, so the matching channel is the type plus "/1".
   */
  private static final String CHANNEL = TYPE + "/1";
  /**
   * All three subtitle formats end at 2.5 s, so their cues fall inside the 3 s clip.
   */
  private static final String VTT = "WEBVTT\n\n00:00:00.000 --> 00:00:02.500\nHello\n";
  private static final String SRT = "1\n00:00:00,000 --> 00:00:02,500\nHola\n";
  private static final String ASS = "[Script Info]\nScriptType: v4.00+\n\n[V4+ Styles]\n"
      + "Format: Name, Fontname, Fontsize, PrimaryColour\nStyle: Default,Arial,20,&H00FFFFFF\n\n[Events]\n"
      + "Format: Layer, Start, End, Style, Text\nDialogue: 0,0:00:00.00,0:00:02.50,Default,Konnichiwa\n";
  /**
   * Both clips are static and made by the first test that runs, since each ffmpeg run takes time.
   */
  private static byte[] video;
  private static byte[] mkv;
  private final MockWebServer server = new MockWebServer();

  /** A file ffmpeg makes: 3 s of 64x64 H.264 video, with extra inputs and arguments. */
  private static byte[] ffmpeg(String name, String... extra) throws Exception {
    // A fresh temp directory lets the file keep its exact name, and ffmpeg picks the container
    // from that name's extension.
    File made = new File(Files.createTempDirectory("player").toFile(), name);
    List<String> command = new ArrayList<>(List.of("ffmpeg", "-v", "error", "-y", "-f", "lavfi",
        "-i", "testsrc=duration=3:size=64x64:rate=10"));
    // The extra arguments go after the test-pattern input and before the codec options, so they
    // can add inputs, stream maps and metadata.
    command.addAll(List.of(extra));
    // yuv420p keeps the H.264 output in the pixel format most decoders accept.
    command.addAll(List.of("-c:v", "libx264", "-pix_fmt", "yuv420p", made.getPath()));
    assertEquals(0, new ProcessBuilder(command).inheritIO().start().waitFor());
    return Files.readAllBytes(made.toPath());
  }

  @Before
  public void serve() throws Exception {
    if (video == null) {
      video = ffmpeg("ep.mp4");
      // An offline MKV whose only subtitle is WebVTT, stored as ffmpeg writes it (D_WEBVTT), which
      // the player's extractor does not read.
      File vtt = File.createTempFile("sub", ".vtt");
      Files.write(vtt.toPath(), VTT.getBytes(StandardCharsets.UTF_8));
      // Keeps only the video of input 0 and the subtitle of input 1, writing the subtitle as
      // WebVTT and tagging it "eng".
      mkv = ffmpeg("ep.mkv", "-i", vtt.getPath(), "-map", "0:v", "-map", "1:s", "-c:s", "webvtt",
          "-metadata:s:s:0", "language=eng");
    }
    HeldCertificate localhost = new HeldCertificate.Builder().addSubjectAlternativeName("localhost").build();
    server.useHttps(new HandshakeCertificates.Builder().heldCertificate(localhost).build().sslSocketFactory(), false);
    HttpsURLConnection.setDefaultSSLSocketFactory(new HandshakeCertificates.Builder()
        .addTrustedCertificate(localhost.certificate()).build().sslSocketFactory());
    server.setDispatcher(new Dispatcher() {
      @Override
      public MockResponse dispatch(RecordedRequest request) {
        // Strips any query string, so a signed URL such as /es.srt?sig=1 is still served.
        String path = request.getPath().replaceAll("\\?.*", "");
        return path.equals("/ep.mp4") ? new MockResponse().setBody(new okio.Buffer().write(video))
            : path.equals("/en.vtt") ? new MockResponse().setBody(VTT)
            : path.equals("/es.srt") ? new MockResponse().setBody(SRT)
            : path.equals("/ja.ass") ? new MockResponse().setBody(ASS)
            : new MockResponse().setResponseCode(404);
      }
    });
    server.start();
  }

  /** The views' players are released, so that no player thread outlives its test. */
  @After
  public void stop() throws Exception {
    // Disposing the views releases their players, as the release test below checks.
    views().disposeAll();
    server.shutdown();
  }

  private String url(String path) {
    // The certificate names only localhost, so the loopback address is swapped for that name.
    return server.url(path).toString().replace("127.0.0.1", "localhost");
  }

  private PlatformViewsController views() {
    return activity.getFlutterEngine().getPlatformViewsController();
  }

  /**
   * Flutter creates view 1 and Dart loads an episode into it (more arguments after its URL and id)
   * before the main thread runs anything else; answers the load.
   */
  private String createAndLoad(String path, String more) throws Exception {
    // Notes where the Dart log ends now, so only output after the load is searched.
    int from = dart().length();
    views().create(1, TYPE, null);
    DartConsole.call(CHANNEL + " load {\"url\":\"" + url(path) + "\",\"video_id\":7" + more + "}");
    // Pulls the answer from the line that logs this channel's load; if no such line appears,
    // replaceAll matches nothing and the whole new log comes back.
    return dart().substring(from).replaceAll("(?s).*=> " + CHANNEL + " load ([^\n]*)\n.*", "$1");
  }

  /** The FlutterView, where the platform views are. */
  private ViewGroup flutterView() {
    // Takes the first child of the content view to be the FlutterView.
    return (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
  }

  /** The view's PlayerView: the player view holds the media3 PlayerView first. */
  private PlayerView playerView() {
    return (PlayerView) ((ViewGroup) flutterView().getChildAt(0)).getChildAt(0);
  }

  private ExoPlayer player() {
    return (ExoPlayer) playerView().getPlayer();
  }

  /** Lets the device's time pass until the condition holds, or fails after a minute of it. */
  private void waitUntil(BooleanSupplier condition) throws Exception {
    // Up to 600 passes of 100 ms, a minute of device time; the final assertion prints the Dart log
    // when the condition never held.
    for (int i = 0; i < 600 && !condition.getAsBoolean(); i++) {
      Device.pass(activity, 100);
    }
    assertTrue(dart(), condition.getAsBoolean());
  }

  private void waitFor(String text) throws Exception {
    waitUntil(() -> dart().contains(text));
  }

  private int count(String text) {
    // The -1 limit keeps trailing empty pieces, so a match at the very end still counts: "a x b x"
    // split on "x" gives three pieces, which means two matches.
    return dart().split(java.util.regex.Pattern.quote(text), -1).length - 1;
  }

  /** The device's network: validated (usable) or not. */
  private void setNetworkValidated(boolean validated) {
    ConnectivityManager connectivity = activity.getSystemService(ConnectivityManager.class);
    // INTERNET is always present; VALIDATED is added only when the network should count as usable.
    NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
    shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
    if (validated) {
      shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
    }
    shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), capabilities);
  }

  private static Object field(Object owner, String name) throws Exception {
    // getDeclaredField looks only at the object's own runtime class, so a field declared in a
    // superclass is not found.
    Field field = owner.getClass().getDeclaredField(name);
    field.setAccessible(true);
    return field.get(owner);
  }

  /** The languages of the text tracks, and of the selected one after a bar. */
  private String textTracks() {
    StringBuilder languages = new StringBuilder();
    String selected = "";
    for (Tracks.Group group : player().getCurrentTracks().getGroups()) {
      if (group.getType() == C.TRACK_TYPE_TEXT) {
        // Each text group is taken to have a single track, so only its first format's language is
        // read.
        String language = group.getTrackFormat(0).language;
        languages.append(language).append(' ');
        // The languages of all selected text groups are concatenated, so an empty string after the
        // bar means no subtitle is selected.
        selected += group.isSelected() ? language : "";
      }
    }
    // For example, "en es ja | es" lists three text tracks with Spanish selected.
    return languages + "| " + selected;
  }

  @Test
  public void anEpisodeLoadsPlaysAndEnds() throws Exception {
    // The load answers "null" straight away, before any playback event arrives.
    assertEquals("null", createAndLoad("/ep.mp4", ""));
    waitFor("\"type\":\"ended\"");
    String events = dart();
    assertTrue(events, events.contains("onPlayerEvent {\"is_playing\":true,\"play_when_ready\":true,\"type\":\"ready\",\"video_id\":7}"));
    assertTrue(events, events.contains("onPlayerEvent {\"is_playing\":true,\"play_when_ready\":true,\"type\":\"playing\",\"video_id\":7}"));
    assertTrue(events, events.contains("\"is_playing\":true,\"play_when_ready\":true,\"type\":\"position\",\"video_id\":7}"));
    // 3000 ms matches the 3 s clip made by ffmpeg.
    assertTrue(events, events.contains("\"duration_ms\":3000,"));
    // At least one position event has to come before the end.
    assertTrue(events.indexOf("\"type\":\"position\"") < events.indexOf("\"type\":\"ended\""));
  }

  @Test
  public void onlyHttpsOrARegisteredOfflineMkvIsLoaded() throws Exception {
    views().create(1, TYPE, null);
    String refused = "error native_player_error \"Only HTTPS or a verified ALRAVO offline MKV is allowed\"";
    // A plain-HTTP URL is refused.
    assertEquals(refused, call(CHANNEL, "load", "{\"url\":\"" + url("/ep.mp4").replace("https", "http") + "\"}"));
    // A content URI that no completed bundle registered is refused as well.
    assertEquals(refused, call(CHANNEL, "load", "{\"url\":\"content://media/external/downloads/1\"}"));
    // Neither refused load added a media item.
    assertEquals(0, player().getMediaItemCount());
  }

  @Test
  public void dartControlsPlaybackAndDisplay() throws Exception {
    createAndLoad("/ep.mp4", ",\"autoplay\":false");
    waitFor("\"type\":\"ready\"");
    assertFalse(player().getPlayWhenReady());
    call(CHANNEL, "play", null);
    waitFor("{\"is_playing\":true,\"play_when_ready\":true,\"type\":\"playing\"");
    call(CHANNEL, "pause", null);
    assertFalse(player().getPlayWhenReady());
    call(CHANNEL, "seekTo", "{\"position_ms\":1500}");
    // The seek is reported to Dart with its position.
    assertTrue(dart(), dart().contains("\"position_ms\":1500,"));
    assertEquals(1500, player().getCurrentPosition());
    // Speeds are kept within 0.5 to 2.
    call(CHANNEL, "setSpeed", "{\"speed\":3}");
    assertEquals(2f, player().getPlaybackParameters().speed, 0f);
    // Retry resumes playback without going back before the position it was seeked to.
    call(CHANNEL, "retry", null);
    assertTrue(player().getPlayWhenReady());
    assertTrue(player().getCurrentPosition() >= 1500);

    call(CHANNEL, "setVideoFitMode", "{\"mode\":\"fill\"}");
    // "fill" maps to ZOOM, "stretch" to FILL and any other mode to FIT.
    assertEquals(AspectRatioFrameLayout.RESIZE_MODE_ZOOM, playerView().getResizeMode());
    call(CHANNEL, "setFullscreenVideoMode", "{\"fullscreen\":true}");
    call(CHANNEL, "setVideoFitMode", "{\"mode\":\"stretch\"}");
    assertEquals(AspectRatioFrameLayout.RESIZE_MODE_FILL, playerView().getResizeMode());
    call(CHANNEL, "setVideoFitMode", "{\"mode\":\"other\"}");
    assertEquals(AspectRatioFrameLayout.RESIZE_MODE_FIT, playerView().getResizeMode());
    // The mini player hides the controls, the lock keeps them hidden after it.
    call(CHANNEL, "setCompactMode", "{\"compact\":true}");
    // Compact mode turns the controller off.
    assertFalse(playerView().getUseController());
    call(CHANNEL, "setInteractionLocked", "{\"locked\":true}");
    call(CHANNEL, "setCompactMode", "{\"compact\":false}");
    // While the view is locked, leaving compact mode does not bring the controls back; unlocking
    // does.
    assertFalse(playerView().getUseController());
    call(CHANNEL, "setInteractionLocked", "{\"locked\":false}");
    assertTrue(playerView().getUseController());
    // Methods the view does not know answer notImplemented.
    assertEquals("notImplemented", call(CHANNEL, "stop", null));
  }

  @Test
  public void sidecarSubtitlesFollowThePreferredLanguageAndStyle() throws Exception {
    // Five sidecar subtitles: English, Spanish with an explicit MIME type and a signed URL,
    // Japanese ASS, English again with an upper-case code, and French over plain HTTP.
    String subtitles = ",\"preferred_subtitle_language\":\"ES\",\"subtitles\":["
        + "{\"url\":\"" + url("/en.vtt") + "\",\"language\":\"en\",\"label\":\"English\"},"
        + "{\"url\":\"" + url("/es.srt") + "?sig=1\",\"mime_type\":\"text/plain\",\"language\":\"es\"},"
        + "{\"url\":\"" + url("/ja.ass") + "\",\"language\":\"ja\"},"
        + "{\"url\":\"" + url("/en.vtt") + "\",\"language\":\"EN\"},"
        + "{\"url\":\"" + url("/fr.vtt").replace("https", "http") + "\",\"language\":\"fr\"}]";
    createAndLoad("/ep.mp4", ",\"autoplay\":false" + subtitles);
    waitFor("\"type\":\"ready\"");
    // The duplicate and the plain-HTTP subtitle are left out.
    assertEquals("en es ja | es", textTracks());
    // "__off__" deselects every text track.
    call(CHANNEL, "setPreferredSubtitleLanguage", "{\"language\":\"__off__\"}");
    // A 100 ms pass gives the new track selection time to apply.
    Device.pass(activity, 100);
    assertEquals("en es ja | ", textTracks());
    call(CHANNEL, "setPreferredSubtitleLanguage", "{\"language\":\"ja\"}");
    Device.pass(activity, 100);
    assertEquals("en es ja | ja", textTracks());

    // 4294901760 is 0xFFFF0000 read as an unsigned int; edge type 9 comes back as DROP_SHADOW, and
    // the asked padding of 0.5 comes back as 0.28.
    call(CHANNEL, "setSubtitleStyle", "{\"subtitle_foreground_argb\":4294901760,\"subtitle_edge_type\":9,"
        + "\"subtitle_bottom_padding_fraction\":0.5}");
    SubtitleView subtitleView = playerView().getSubtitleView();
    CaptionStyleCompat style = (CaptionStyleCompat) field(subtitleView, "style");
    assertEquals(0xFFFF0000, style.foregroundColor);
    assertEquals(CaptionStyleCompat.EDGE_TYPE_DROP_SHADOW, style.edgeType);
    assertEquals(0.28f, (float) field(subtitleView, "bottomPaddingFraction"), 0f);
  }

  @Test
  public void anOfflineMkvWithoutAReadableSubtitleGetsItExtracted() throws Exception {
    ContentValues values = new ContentValues();
    values.put(MediaStore.MediaColumns.DISPLAY_NAME, "Show-ep1.mkv");
    values.put(MediaStore.MediaColumns.RELATIVE_PATH, "Download/ALRAVO/Video/");
    // Puts the MKV where the mux writes its default output, in MediaStore Downloads.
    Uri output = activity.getContentResolver().insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, values);
    try (OutputStream out = activity.getContentResolver().openOutputStream(output)) {
      out.write(mkv);
    }
    // As the mux leaves a completed bundle.
    MuxBundleStore.INSTANCE.saveBundles(activity, new JSONArray().put(new JSONObject().put("id", "show_ep1")
        .put("state", "completed").put("outputUri", output.toString()).put("outputBytes", mkv.length)));

    views().create(1, TYPE, null);
    // The URI is now a registered bundle output, so this content URI loads.
    assertEquals("null", call(CHANNEL, "load", "{\"url\":\"" + output + "\",\"autoplay\":false,"
        + "\"preferred_subtitle_language\":\"en\"}"));
    // The MKV's WebVTT track is not readable by the extractor, so the player adds a sidecar copy;
    // this waits for that extraction.
    waitUntil(() -> player().getCurrentMediaItem().localConfiguration.subtitleConfigurations.size() == 1);
    MediaItem.SubtitleConfiguration extracted =
        player().getCurrentMediaItem().localConfiguration.subtitleConfigurations.get(0);
    assertEquals("text/vtt", extracted.mimeType);
    assertEquals("eng", extracted.language);
    assertTrue(new String(Files.readAllBytes(new File(extracted.uri.getPath()).toPath()), StandardCharsets.UTF_8)
        .contains("Hello"));
    // The extracted track's "eng" appears as "en" in the tracks and is selected, as preferred.
    waitUntil(() -> textTracks().equals("en | en"));
  }

  @Test
  public void aFailingSourceWaitsForTheNetworkThenRetriesWithBackoffAndReportsAnError() throws Exception {
    // The network starts unvalidated, so the failing load waits for it instead of retrying.
    setNetworkValidated(false);
    createAndLoad("/missing.mp4", "");
    waitFor("\"type\":\"network_waiting\"");
    assertTrue(dart(), dart().contains("\"reason\":\"media3_error\""));
    // No retry is made while the network is unusable.
    assertEquals(0, count("\"type\":\"recovering\""));

    setNetworkValidated(true);
    // Once Dart reports the network usable, the player recovers and retries.
    call(CHANNEL, "setNetworkState", "{\"usable\":true}");
    waitFor("\"type\":\"error\"");
    String events = dart();
    // Three numbered retry attempts come before the final error.
    for (int attempt = 1; attempt <= 3; attempt++) {
      assertTrue(events, events.contains("\"type\":\"recovering\",\"attempt\":" + attempt + ","));
    }
    assertTrue(events, events.contains("\"diagnostic_code\":\"media3_2004\""));
    assertTrue(events, events.contains("\"reason\":\"retry_exhausted\""));
    // The load, the recovery once the network came back and three retries.
  }

  @Test
  public void dartRecoversTheNetworkStallsAndLifecycle() throws Exception {
    createAndLoad("/ep.mp4", "");
    waitFor("\"type\":\"ready\"");
    call(CHANNEL, "setNetworkState", "{\"usable\":false}");
    assertTrue(dart(), dart().contains("\"reason\":\"network_change\""));
    call(CHANNEL, "recoverNetwork", null);
    // Recovering while the network is still unusable reports a second network wait.
    assertEquals(2, count("\"type\":\"network_waiting\""));
    call(CHANNEL, "setNetworkState", "{\"usable\":true}");
    // The stall recovery is reported with the position and play state it was asked for.
    call(CHANNEL, "recoverStall", "{\"position_ms\":1000,\"should_play\":true}");
    assertTrue(dart(), dart().contains("{\"position_ms\":1000,\"play_when_ready\":true,\"type\":\"stall_recovery\""));
    call(CHANNEL, "resumeAfterLifecycle", "{\"position_ms\":0,\"should_play\":false}");
    // should_play false is reported back as not playing.
    assertTrue(dart(), dart().contains("\"play_when_ready\":false,\"is_playing\":false,\"type\":\"lifecycle_resumed\""));
  }

  @Test
  public void theMediaNotificationControlsPlaybackAndOpensTheEpisode() throws Exception {
    // Granting the permission lets the media notification be posted.
    shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
    createAndLoad("/ep.mp4", ",\"autoplay\":false,\"anime_id\":12,\"episode_key\":\"S1 E3\",\"title\":\"Show\","
        + "\"episode_number\":3,\"quality\":\"360p\"");
    waitFor("\"type\":\"ready\"");
    NotificationManager notifications = activity.getSystemService(NotificationManager.class);
    // 4203 is the id the notification is looked up by, with no tag.
    Notification notification = shadowOf(notifications).getNotification(null, 4203);
    assertEquals("alravo_anime_playback", notification.getChannelId());
    assertEquals("Show", notification.extras.getString(Notification.EXTRA_TITLE));
    assertEquals("Episode 3 \u2022 360p", notification.extras.getString(Notification.EXTRA_TEXT));
    List<String> titles = new ArrayList<>();
    for (Notification.Action action : notification.actions) {
      titles.add(action.title.toString());
    }
    // The action indices used below follow this order: 0 previous, 1 back 10 s, 2 play, 3 forward
    // 10 s and 4 next.
    assertEquals(List.of("Previous episode", "-10s", "Play", "+10s", "Next episode"), titles);

    // The play action toggles, so the first press starts playback and the second pauses it.
    AppConsole.fireAction(4203, 2, null);
    Device.pass(activity, 10);
    assertTrue(player().getPlayWhenReady());
    AppConsole.fireAction(4203, 2, null);
    Device.pass(activity, 10);
    assertFalse(player().getPlayWhenReady());
    call(CHANNEL, "seekTo", "{\"position_ms\":1500}");
    // Going back 10 s from 1500 ms stops at 0.
    AppConsole.fireAction(4203, 1, null);
    Device.pass(activity, 10);
    assertEquals(0, player().getCurrentPosition());
    // Going forward 10 s stops near the 3000 ms end.
    AppConsole.fireAction(4203, 3, null);
    Device.pass(activity, 10);
    assertTrue(player().getCurrentPosition() >= 2999);
    // Previous and next are not handled by the player itself but sent to Dart as events.
    AppConsole.fireAction(4203, 0, null);
    AppConsole.fireAction(4203, 4, null);
    Device.pass(activity, 10);
    assertTrue(dart(), dart().contains("{\"type\":\"media_previous\",\"video_id\":7}"));
    assertTrue(dart(), dart().contains("{\"type\":\"media_next\",\"video_id\":7}"));

    // Opening the notification pushes the episode's route, with the episode key URL-encoded.
    controller.newIntent(shadowOf(shadowOf(notifications).getNotification(null, 4203).contentIntent).getSavedIntent());
    assertTrue(dart(), dart().contains("<= flutter/navigation pushRoute \"\\/anime\\/12?ep=S1%20E3\""));
  }

  /** A drag on the view, from (x, y) down by each step in turn, as the touch screen reports it. */
  private void drag(float x, float y, float... steps) {
    // Events are spaced 20 ms apart; y accumulates each step, and the up event lands at the final
    // position.
    long down = android.os.SystemClock.uptimeMillis();
    playerView().dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
    for (int i = 0; i < steps.length; i++) {
      y += steps[i];
      playerView().dispatchTouchEvent(MotionEvent.obtain(down, down + 20L * (i + 1), MotionEvent.ACTION_MOVE, x, y, 0));
    }
    playerView().dispatchTouchEvent(MotionEvent.obtain(down, down + 20L * (steps.length + 1), MotionEvent.ACTION_UP, x, y, 0));
  }

  @Test
  public void aSlowDragOnTheRightLowersTheVolumeByNoMoreThanItsLength() throws Exception {
    createAndLoad("/ep.mp4", ",\"autoplay\":false");
    waitFor("\"type\":\"ready\"");
    AudioManager audio = activity.getSystemService(AudioManager.class);
    int maximum = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    // Starts at half volume, so a drag down has room to lower it.
    audio.setStreamVolume(AudioManager.STREAM_MUSIC, maximum / 2, 0);
    int height = playerView().getHeight();
    float[] steps = new float[12];
    java.util.Arrays.fill(steps, 1f);
    // One 20 px step and eleven 1 px steps make 31 px of travel.
    steps[0] = 20f;
    // 31 px of the 1.45 * height that the whole range takes.
    drag(playerView().getWidth() * 0.9f, height * 0.3f, steps);
    // With a maximum of 15 and a height of 300, the bound is 7 - ceil(2.2475) = 4.
    int lowest = maximum / 2 - (int) Math.ceil(31 * 1.45 * maximum / height);
    assertTrue(audio.getStreamVolume(AudioManager.STREAM_MUSIC) >= lowest);
  }

  @Test
  public void aDisposedViewReleasesItsPlayerAndRefusesCalls() throws Exception {
    createAndLoad("/ep.mp4", ",\"autoplay\":false");
    waitFor("\"type\":\"ready\"");
    ExoPlayer player = player();
    views().dispose(1);
    // Disposing the view releases its player and removes the view from the FlutterView.
    assertTrue(player.isReleased());
    assertEquals(0, flutterView().getChildCount());

    // A call that reaches a view after its disposal (the handler already taken) is refused.
    PlatformView view = new AnimePlayerViewFactory(activity,
        activity.getFlutterEngine().getDartExecutor().getBinaryMessenger()).create(activity, 2, null);
    // A view made straight from the factory and disposed stands in for a call that arrives late.
    view.dispose();
    List<String> answers = new ArrayList<>();
    ((MethodChannel.MethodCallHandler) view).onMethodCall(new MethodCall("play", null), new MethodChannel.Result() {
      @Override
      public void success(Object result) {
        answers.add("success");
      }

      @Override
      public void error(String errorCode, String errorMessage, Object errorDetails) {
        answers.add(errorCode);
      }

      @Override
      public void notImplemented() {
        answers.add("notImplemented");
      }
    });
    // A call after disposal answers only with the player_released error and never succeeds.
    assertEquals(List.of("player_released"), answers);
  }
}
