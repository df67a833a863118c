/*
 * Runs the music player through the main channel against a MockWebServer whose dispatcher serves
 * two AAC files that ffmpeg writes once per class. Calls go through music, which gives the device
 * time to hand the command to the player service; every state the service reports reaches Dart as
 * an onMusicState line, which states parses and await polls until a field takes a value, since
 * playback and the server run in real time. The last tests combine playback with downloads and the
 * downloaded-music library.
 */
package com.alravo.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Environment;
import dart.DartConsole;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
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
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.shadows.ShadowNetworkCapabilities;

/**
 * Music from Dart's calls: a queue played from a local HTTPS server (AAC tracks made with ffmpeg),
 * its faults, the media controls and the downloaded-music library.
 */
public class MusicTest extends AppTest {
  private static final String MAIN = "com.alravo.app/main";
  /**
   * Created once for the class and shared by every test; the dispatcher serves tracks from it.
   */
  private static File media;
  private final MockWebServer server = new MockWebServer();
  /** Names the server answers 404 for. */
  private final List<String> missing = new ArrayList<>();

  @BeforeClass
  public static void makeMedia() throws Exception {
    media = Files.createTempDirectory("music").toFile();
    // Two 440 Hz sine tracks, a.m4a lasting 3 seconds and b.m4a lasting 2, in stereo AAC at 32
    // kbit/s; together they play well within await's limit of 10000.
    for (String[] track : new String[][] {{"a.m4a", "3"}, {"b.m4a", "2"}}) {
      Process ffmpeg = new ProcessBuilder("ffmpeg", "-v", "error", "-f", "lavfi", "-i",
          "sine=frequency=440:duration=" + track[1], "-ac", "2", "-c:a", "aac", "-b:a", "32k",
          "-use_editlist", "0", new File(media, track[0]).getPath()).inheritIO().start();
      // ffmpeg must be on the PATH; a non-zero exit fails the class before any test runs.
      assertEquals(0, ffmpeg.waitFor());
    }
  }

  @Before
  public void serve() throws Exception {
    HeldCertificate localhost = new HeldCertificate.Builder().addSubjectAlternativeName("localhost").build();
    server.useHttps(new HandshakeCertificates.Builder().heldCertificate(localhost).build().sslSocketFactory(), false);
    HttpsURLConnection.setDefaultSSLSocketFactory(new HandshakeCertificates.Builder()
        .addTrustedCertificate(localhost.certificate()).build().sslSocketFactory());
    server.setDispatcher(new Dispatcher() {
      @Override
      public MockResponse dispatch(RecordedRequest request) {
        // Drops the leading slash, so /a.m4a names a.m4a.
        String name = request.getPath().substring(1);
        // A name containing flaky maps to a's file, so flaky.m4a answers 404 only while it is
        // listed in missing and serves a.m4a's bytes after that.
        File file = new File(media, name.replace("flaky", "a"));
        if (missing.contains(name) || !file.isFile()) {
          return new MockResponse().setResponseCode(404);
        }
        try {
          return new MockResponse().setBody(new okio.Buffer().write(Files.readAllBytes(file.toPath())));
        } catch (Exception e) {
          // A read failure answers 500 instead of throwing out of the dispatcher.
          return new MockResponse().setResponseCode(500);
        }
      }
    });
    server.start();
    Device.startCodecs();
  }

  @After
  public void stop() throws Exception {
    Device.stopServices();
    server.shutdown();
  }

  /**
   * Builds one queue item; the title is the id upper-cased, e.g. a gives A.
   */
  private String track(String id, String name) {
    return "{\"id\":\"" + id + "\",\"url\":\"" + server.url("/" + name).toString().replace("127.0.0.1", "localhost")
        + "\",\"title\":\"" + id.toUpperCase() + "\",\"artist\":\"Alravo\"}";
  }

  /** A music call from Dart; the player service gets its command as the system starts it. */
  private String music(String method, String json) throws Exception {
    // Returns the channel's answer unchanged; the pass of 10 afterwards lets the system start the
    // player service and deliver the command before the caller reads the state.
    String answer = call(MAIN, method, json);
    Device.pass(activity, 10);
    return answer;
  }

  /** Each onMusicState Dart got so far. */
  private List<JSONObject> states() throws Exception {
    List<JSONObject> states = new ArrayList<>();
    // Parses every onMusicState line in the console text, oldest first.
    for (String line : dart().split("\n")) {
      if (line.startsWith("<= " + MAIN + " onMusicState ")) {
        states.add(new JSONObject(line.substring(("<= " + MAIN + " onMusicState ").length())));
      }
    }
    return states;
  }

  private JSONObject state() throws Exception {
    List<JSONObject> states = states();
    // The latest state; throws if Dart has received none yet.
    return states.get(states.size() - 1);
  }

  /** Lets the device run until the state has that value (the server and decoder run in real time). */
  private JSONObject await(String key, Object value) throws Exception {
    // Checks the latest state after each pass of 50, up to 10000 in total. equals compares by
    // type, so a boolean field needs a Boolean value. The last state is returned whether it
    // matched or not, leaving the check to the caller.
    for (int waited = 0; waited < 10_000 && !(states().size() > 0 && value.equals(state().get(key))); waited += 50) {
      Device.pass(activity, 50);
    }
    return state();
  }

  private void network(boolean usable) {
    ConnectivityManager connectivity = activity.getSystemService(ConnectivityManager.class);
    // New capabilities lack INTERNET, so false reports the active network without internet.
    NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
    if (usable) {
      shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
    }
    shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), capabilities);
    // Every registered callback then hears onAvailable, so the changed capabilities arrive as a
    // network event.
    for (ConnectivityManager.NetworkCallback callback : shadowOf(connectivity).getNetworkCallbacks()) {
      callback.onAvailable(connectivity.getActiveNetwork());
    }
  }

  @Test
  public void aTwoTrackQueuePlaysThroughWithTheStateTicking() throws Exception {
    // setQueue answers with its own name, JSON-quoted; the queue then plays through both tracks
    // until ended.
    assertEquals("\"setQueue\"", music("musicSetQueue", "{\"queue\":[" + track("a", "a.m4a") + "," + track("b", "b.m4a") + "]}"));
    await("playbackState", "ended");

    long lastA = -1;
    int ticks = 0;
    boolean playedB = false;
    boolean completedA = false;
    for (JSONObject state : states()) {
      assertEquals("[\"a\",\"b\"]", state.getJSONArray("queue").toString());
      if (state.getString("mediaId").equals("a") && state.getBoolean("playing")) {
        // Counts a's playing states whose position grew past the previous one; lastA starts at -1,
        // so the first sample only sets the baseline.
        ticks += state.getLong("positionMs") > lastA && lastA >= 0 ? 1 : 0;
        lastA = state.getLong("positionMs");
      }
      playedB |= state.getString("mediaId").equals("b") && state.getBoolean("playing");
      JSONObject report = state.getJSONObject("report");
      // Some report must show a completing, so the move to b came from a reaching its end.
      completedA |= report.getString("mediaId").equals("a") && report.getString("event").equals("complete");
    }
    assertTrue(dart(), ticks >= 1 && playedB && completedA);
    JSONObject end = state();
    assertEquals(end.toString(), "ended", end.getString("playbackState"));
    assertEquals("complete", end.getJSONObject("report").getString("event"));
    // A clean run ends with an empty error string.
    assertEquals("", end.getString("error"));
  }

  @Test
  public void queueCommandsCarryTheirExtras() throws Exception {
    // Three items, c reusing a.m4a; startIndex 1 and startPositionMs 500 begin at b, half a second
    // in.
    music("musicSetQueue", "{\"queue\":[" + track("a", "a.m4a") + "," + track("b", "b.m4a") + "," + track("c", "a.m4a")
        + "],\"startIndex\":1,\"startPositionMs\":500}");
    assertEquals("b", await("playing", true).getString("mediaId"));
    music("musicPause", null);
    assertEquals(false, state().getBoolean("playWhenReady"));
    music("musicSeekTo", "{\"positionMs\":1200}");
    assertEquals(1200, state().getLong("positionMs"));
    // Moving index 0 to 2 turns a, b, c into b, c, a; removing one item at 1 then drops c, and
    // inserting d at 1 gives b, d, a.
    music("musicMoveItem", "{\"from\":0,\"to\":2}");
    assertEquals("[\"b\",\"c\",\"a\"]", state().getJSONArray("queue").toString());
    music("musicRemoveItems", "{\"index\":1,\"count\":1}");
    assertEquals("[\"b\",\"a\"]", state().getJSONArray("queue").toString());
    music("musicInsertQueue", "{\"queue\":[" + track("d", "b.m4a") + "],\"index\":1}");
    assertEquals("[\"b\",\"d\",\"a\"]", state().getJSONArray("queue").toString());
    // From b at index 0, next goes to d; seekToItem 2 then lands on a at 700 ms.
    music("musicNext", null);
    assertEquals("d", state().getString("mediaId"));
    music("musicSeekToItem", "{\"index\":2,\"positionMs\":700}");
    assertEquals("a", state().getString("mediaId"));
    assertEquals(700, state().getLong("positionMs"));
    // Skipping to index 0 selects b; with repeat mode 2 set, previous from that first item wraps
    // to a, the last.
    music("musicSkipToIndex", "{\"index\":0}");
    music("musicSetRepeatMode", "{\"repeatMode\":2}");
    assertEquals("b", state().getString("mediaId"));
    assertEquals(2, state().getInt("repeatMode"));
    music("musicPrevious", null);
    assertEquals("a", state().getString("mediaId"));
    music("musicStop", null);
    assertEquals("[]", state().getJSONArray("queue").toString());
  }

  @Test
  public void aFailingTrackRetriesThenWaitsForTheNetwork() throws Exception {
    missing.add("flaky.m4a");
    // With QA on, states carry the qaEvents the checks below read.
    music("musicSetQaEnabled", "{\"enabled\":true}");
    music("musicSetQueue", "{\"queue\":[" + track("f", "flaky.m4a") + "]}");
    // flaky.m4a is listed in missing, so the load gets a 404; the state shows the HTTP status
    // error and a first retry.
    JSONObject failed = await("error", "ERROR_CODE_IO_BAD_HTTP_STATUS");
    assertEquals(failed.toString(), "ERROR_CODE_IO_BAD_HTTP_STATUS", failed.getString("error"));
    assertEquals("retry", failed.getString("recovery"));
    assertEquals(1, failed.getInt("retryCount"));
    assertTrue(failed.toString(), failed.getJSONArray("qaEvents").toString().contains("media_load_error offset=0 http_code=404"));

    // Offline, the retry's failure waits for the network instead of retrying again.
    network(false);
    assertEquals("NETWORK_OFFLINE", await("error", "NETWORK_OFFLINE").getString("error"));
    assertEquals("waiting_for_network", state().getString("recovery"));

    // Clearing missing before the network comes back lets the retried load get a.m4a's bytes under
    // the flaky name.
    missing.clear();
    network(true);
    JSONObject resumed = await("playing", true);
    assertEquals(resumed.toString(), true, resumed.getBoolean("playing"));
    // Playback comes back with recovery network_restored, and the QA events show an AAC decoder
    // being set up.
    assertEquals("network_restored", resumed.getString("recovery"));
    assertTrue(resumed.getJSONArray("qaEvents").toString().contains("audio_decoder_initialized decoder=c2.device.aac.decoder"));
  }

  @Test
  public void theMediaNotificationsPauseReachesTheServiceAndDart() throws Exception {
    music("musicSetQueue", "{\"queue\":[" + track("a", "a.m4a") + "]}");
    assertTrue(await("playing", true).getBoolean("playing"));
    // Waits up to 5000, in passes of 50, for the media notification, since its action can only
    // fire once it is posted.
    for (int waited = 0; waited < 5000 && AppConsole.notifications().length == 0; waited += 50) {
      Device.pass(activity, 50);
    }
    AppConsole.fireAction(1001, 1, null);
    Device.pass(activity, 100);
    // The remote pause is announced to Dart, and the player's own state shows it paused with a
    // pause report.
    assertTrue(dart(), dart().contains("<= " + MAIN + " onMusicRemoteCommand {\"action\":\"pause\"}"));
    assertEquals(false, state().getBoolean("playing"));
    assertEquals("pause", state().getJSONObject("report").getString("event"));
  }

  @Test
  public void aCompletedMusicDownloadIsListedFoundAndPlayed() throws Exception {
    // A music download of a.m4a whose file name carries 320kbps, which the library is expected to
    // show as the quality label.
    call(MAIN, "enqueue", "{\"id\":\"m1\",\"kind\":\"music\",\"title\":\"Song\",\"fileName\":\"Song - 320kbps.m4a\",\"url\":\""
        + server.url("/a.m4a").toString().replace("127.0.0.1", "localhost") + "\"}");
    Device.run(activity);
    // queryMusicFiles answers a JSON string holding a JSON array, so it is unquoted the way
    // enqueue's id is and then parsed again.
    JSONArray tracks = new JSONArray(new JSONArray("[" + call(MAIN, "queryMusicFiles", null) + "]").getString(0));
    assertEquals(1, tracks.length());
    JSONObject track = tracks.getJSONObject(0);
    assertEquals("m1", track.getString("jobId"));
    assertEquals("Song", track.getString("title"));
    assertEquals("320 kbps", track.getString("qualityLabel"));
    // With no folder picked, music lands under Download/ALRAVO/Music.
    assertEquals("Download/ALRAVO/Music/Song - 320kbps.m4a", track.getString("displayPath"));
    String id = track.getString("id");
    assertTrue(call(MAIN, "findTrackById", "{\"id\":\"" + id + "\"}").contains("\\\"jobId\\\":\\\"m1\\\""));
    // An id with no track answers the JSON text null.
    assertEquals("null", call(MAIN, "findTrackById", "{\"id\":\"media:999\"}"));

    // A queue item given only an id is looked up in the library, so it plays with that id as its
    // mediaId.
    music("musicSetQueue", "{\"queue\":[{\"id\":\"" + id + "\"}]}");
    assertTrue(await("playing", true).getBoolean("playing"));
    assertEquals(id, state().getString("mediaId"));
    music("musicSetQueue", "{\"queue\":[{\"id\":\"media:999\"}]}");
    // An id that finds nothing leaves music_track_not_found as the state's error.
    assertEquals("music_track_not_found", state().getString("error"));
  }

  @Test
  public void aDownloadIntoThePickedMusicFolderIsListedPlayedAndRemoved() throws Exception {
    DartConsole.call(MAIN + " setDownloadLocation");
    // The picked Music tree receives the download instead of the default folder.
    assertTrue(Device.pickTree(activity, "content://com.android.externalstorage.documents/tree/primary%3AMusic"));
    call(MAIN, "enqueue", "{\"id\":\"t1\",\"kind\":\"music\",\"title\":\"Tune\",\"artist\":\"Lab\",\"fileName\":\"Tune.m4a\",\"url\":\""
        + server.url("/a.m4a").toString().replace("127.0.0.1", "localhost") + "\"}");
    Device.run(activity);
    // The file is read back at Music/Tune.m4a under external storage and must match a.m4a byte for
    // byte.
    File file = new File(Environment.getExternalStorageDirectory(), "Music/Tune.m4a");
    assertTrue(Arrays.equals(Files.readAllBytes(new File(media, "a.m4a").toPath()), Files.readAllBytes(file.toPath())));
    JSONObject track = new JSONArray(new JSONArray("[" + call(MAIN, "queryMusicFiles", null) + "]").getString(0)).getJSONObject(0);
    // Tracks in the picked folder get ids of document: plus the job id, with a path relative to
    // the storage root.
    assertEquals("document:t1", track.getString("id"));
    assertEquals("Music/Tune.m4a", track.getString("displayPath"));

    music("musicSetQueue", "{\"queue\":[{\"id\":\"document:t1\"}]}");
    assertTrue(await("playing", true).getBoolean("playing"));
    assertEquals("document:t1", state().getString("mediaId"));
    // Removing the job deletes the file it wrote into the picked folder.
    assertEquals("true", call(MAIN, "remove", "{\"id\":\"t1\"}"));
    assertFalse(file.exists());
  }
}
