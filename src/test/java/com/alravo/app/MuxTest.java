/*
 * Runs the bundle download and mux end to end against a local HTTPS mock server, with ffmpeg and
 * ffprobe run on the host. Each test enqueues a video job and an English subtitle job that share
 * one bundle key, lets the device run, and then checks the Dart event log, the bundle history, the
 * job registry and the resulting MKV file. Setup makes the sample clip once per run and starts a
 * fresh server per test. The server certificate is issued for localhost, so every URL handed to
 * the app is rewritten from the loopback address to that name.
 */
package com.alravo.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import app.download2.DownloadRegistry;
import app.download2.MuxBundleStore;
import dart.DartConsole;
import io.flutter.plugin.platform.PlatformViewsController;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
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

/**
 * Anime episodes and their subtitles downloaded as a bundle, muxed into one MKV in MediaStore,
 * over a local HTTPS server the JVM trusts.
 */
public class MuxTest extends AppTest {
  /**
   * Static so the ffmpeg clip is made only by the first test that runs and reused by the rest;
   * serve fills it while it is still null.
   */
  private static byte[] video;
  private static final byte[] SUBTITLE =
      "WEBVTT\n\n00:00:00.000 --> 00:00:00.900\nHello\n".getBytes(StandardCharsets.UTF_8);
  /**
   * One server per test instance: serve starts it and stop shuts it down.
   */
  private final MockWebServer server = new MockWebServer();

  /** A one-second H.264/AAC video made by ffmpeg; other names than ep and sub are not found. */
  @Before
  public void serve() throws Exception {
    // ffmpeg must be on the PATH; a nonzero exit fails setup before any test body runs.
    if (video == null) {
      File made = File.createTempFile("episode", ".mp4");
      // Two lavfi sources, a 64x64 test pattern at 10 fps and a sine tone, each one second long;
      // -shortest ends the output with the shorter stream.
      Process ffmpeg = new ProcessBuilder("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i",
          "testsrc=duration=1:size=64x64:rate=10", "-f", "lavfi", "-i", "sine=duration=1",
          "-c:v", "libx264", "-c:a", "aac", "-shortest", made.getPath()).inheritIO().start();
      assertEquals(0, ffmpeg.waitFor());
      video = Files.readAllBytes(made.toPath());
    }
    HeldCertificate localhost = new HeldCertificate.Builder().addSubjectAlternativeName("localhost").build();
    server.useHttps(new HandshakeCertificates.Builder().heldCertificate(localhost).build().sslSocketFactory(), false);
    // Replaces the JVM-wide default factory for HttpsURLConnection with one that trusts just this
    // test's certificate; the next test's setup replaces it again with its own.
    HttpsURLConnection.setDefaultSSLSocketFactory(new HandshakeCertificates.Builder()
        .addTrustedCertificate(localhost.certificate()).build().sslSocketFactory());
    server.setDispatcher(new Dispatcher() {
      @Override
      public MockResponse dispatch(RecordedRequest request) {
        String path = request.getPath();
        // /bad.mp4 answers 200 with plain text, so its download succeeds but ffmpeg cannot read
        // it; any other path, such as /gone.vtt, gets a 404.
        return path.equals("/ep.mp4") ? new MockResponse().setBody(new okio.Buffer().write(video))
            : path.equals("/sub.vtt") ? new MockResponse().setBody(new okio.Buffer().write(SUBTITLE))
            : path.equals("/bad.mp4") ? new MockResponse().setBody("not a video")
            : new MockResponse().setResponseCode(404);
      }
    });
    server.start();
  }

  @After
  public void stop() throws Exception {
    server.shutdown();
  }

  /** Enqueues an episode and its English subtitle as one bundle from Dart; answers their ids. */
  private JSONArray enqueueBundle(String bundle, String videoPath, String subtitlePath) throws Exception {
    String url = server.url("/").toString().replace("127.0.0.1", "localhost");
    // The video job names the bundle through muxBundleKey, and the subtitle job carries the
    // language as "EN"; the tests expect it back as "en" in history and as "eng" in the MKV tag.
    JSONArray batch = new JSONArray()
        .put(new JSONObject().put("kind", "anime").put("resourceId", bundle).put("title", "Show")
            .put("quality", "360p").put("fileName", "Show-" + bundle + ".mp4").put("url", url + videoPath)
            .put("muxBundleKey", bundle))
        .put(new JSONObject().put("kind", "anime_subtitle").put("resourceId", bundle + "-en")
            .put("title", "Show").put("quality", "360p").put("fileName", "Show-" + bundle + ".vtt")
            .put("url", url + subtitlePath).put("muxLanguage", "EN"));
    // The answer is JSON text that holds the ids array as a string, so text() unwraps it first;
    // the ids keep the batch order, so index 1 is the subtitle's job.
    return new JSONArray(text(call("com.alravo.app/main", "enqueueBatch", batch.toString())));
  }

  /** A JSON text answer, decoded. */
  private static String text(String answer) throws Exception {
    // Wrapping the answer in brackets lets JSONArray parse a bare JSON string: an answer of
    // "\"[1]\"" becomes the array ["[1]"], and getString(0) returns [1].
    return new JSONArray("[" + answer + "]").getString(0);
  }

  /**
   * A linear scan of the history by bundle id that returns null when the bundle is absent, which
   * the tests use to show that clearJobs removed it.
   */
  private JSONObject history(String bundle) throws Exception {
    JSONArray history = new JSONArray(text(call("com.alravo.app/main", "buildHistoryJson", null)));
    for (int i = 0; i < history.length(); i++) {
      if (history.getJSONObject(i).getString("id").equals(bundle)) {
        return history.getJSONObject(i);
      }
    }
    return null;
  }

  private static String ffprobe(File file) throws Exception {
    // The compact writer prints one line per stream with key=value fields joined by "|", such as
    // codec_name=h264|codec_type=video; stderr is merged in so that probe errors appear in the
    // assertion message.
    Process probe = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries",
        "stream=codec_type,codec_name:stream_tags=language:stream_disposition=default", "-of", "compact",
        file.getPath()).redirectErrorStream(true).start();
    // Reads until the stream closes and does not check the exit code, so a failed probe only shows
    // up as missing text.
    return new String(probe.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
  }

  @Test
  public void aBundleIsMuxedIntoOneRegisteredMkvAndItsHistoryCleared() throws Exception {
    JSONArray ids = enqueueBundle("episode_0001", "ep.mp4", "sub.vtt");
    Device.run(activity);

    for (int i = 0; i < ids.length(); i++) {
      // Each job must have reported all three states to Dart; only their presence is checked, not
      // their order.
      for (String state : new String[] {"queued", "downloading", "completed"}) {
        assertTrue(dart(), dart().contains("{\"id\":\"" + ids.get(i) + "\",\"state\":\"" + state + "\""));
      }
    }
    JSONObject entry = history("episode_0001");
    assertEquals(entry.toString(), "completed", entry.getString("state"));
    assertEquals("en", entry.getJSONArray("languages").getString(0));
    // The sources went into the MKV and are gone, with their jobs.
    assertEquals("done", entry.getString("sourceCleanupState"));
    // The subtitle's job is gone from the registry once its source has been muxed and cleaned up.
    assertEquals(null, DownloadRegistry.INSTANCE.getJob(activity, ids.getString(1)));
    // The default output folder when no video folder has been picked.
    File mkv = new File(Environment.getExternalStorageDirectory(), "Download/ALRAVO/Video/Show-episode_0001.mkv");
    // The history's byte count has to equal the file's real length.
    assertEquals(entry.getLong("outputBytes"), mkv.length());
    String streams = ffprobe(mkv);
    assertTrue(streams, streams.contains("codec_name=h264|codec_type=video"));
    // The WebVTT source comes out as a subrip stream marked default, with language "eng" derived
    // from "EN".
    assertTrue(streams, streams.contains("codec_name=subrip|codec_type=subtitle|disposition:default=1|tag:language=eng"));

    // The player plays the MKV it made, and no other content.
    String output = entry.getString("outputUri");
    assertTrue(MuxBundleStore.INSTANCE.isRegisteredOutput(activity, output));
    assertFalse(MuxBundleStore.INSTANCE.isRegisteredOutput(activity, "content://media/external/downloads/1"));

    // The quotes are backslash-escaped because the answer is JSON text around a JSON string; the
    // test expects exactly one MKV cleared and deleted, with none kept.
    String cleared = call("com.alravo.app/main", "clearJobs", "{\"deleteFiles\":true}");
    assertTrue(cleared, cleared
        .contains("\\\"mkv\\\":{\\\"cleared\\\":1,\\\"deleted\\\":1,\\\"kept\\\":0}"));
    assertEquals(null, history("episode_0001"));
    assertFalse(mkv.exists());
  }

  @Test
  public void aBundleWithAMissingOrBrokenSourceFails() throws Exception {
    // A subtitle the server does not have: its download fails and the bundle waits for it.
    JSONArray missing = enqueueBundle("episode_0404", "ep.mp4", "gone.vtt");
    // A video ffmpeg cannot read: the mux fails.
    enqueueBundle("episode_0500", "bad.mp4", "sub.vtt");
    Device.run(activity);

    // The 404 on gone.vtt surfaces as this error on the subtitle's job.
    assertEquals("download_source_unavailable",
        DownloadRegistry.INSTANCE.getJob(activity, missing.getString(1)).getString("error"));
    // The bundle keeps waiting instead of failing, because one of its sources never arrived.
    assertEquals("waiting", history("episode_0404").getString("state"));
    JSONObject broken = history("episode_0500");
    assertEquals("failed", broken.getString("state"));
    assertEquals("mux_ffmpeg_failed", broken.getString("error"));
    assertEquals("ffmpeg", broken.getString("phase"));
    // A failed mux leaves no output, so outputUri is empty rather than absent.
    assertEquals("", broken.getString("outputUri"));
  }

  @Test
  public void aBundleMuxedIntoThePickedVideoFolderPlaysFromThere() throws Exception {
    // Asks the app to save a video folder; pickTree then answers the folder picker with the Movies
    // tree.
    DartConsole.call("com.alravo.app/main saveVideoOutputFolder");
    assertTrue(Device.pickTree(activity, "content://com.android.externalstorage.documents/tree/primary%3AMovies"));
    enqueueBundle("episode_0002", "ep.mp4", "sub.vtt");
    Device.run(activity);

    JSONObject entry = history("episode_0002");
    assertEquals(entry.toString(), "completed", entry.getString("state"));
    File mkv = new File(Environment.getExternalStorageDirectory(), "Movies/Show-episode_0002.mkv");
    assertEquals(entry.getLong("outputBytes"), mkv.length());
    String output = entry.getString("outputUri");
    // With a picked folder, the output is a document URI inside that tree instead of a MediaStore
    // entry.
    assertEquals("content://com.android.externalstorage.documents/tree/primary%3AMovies/document/"
        + "primary%3AMovies%2FShow-episode_0002.mkv", output);

    PlatformViewsController views = activity.getFlutterEngine().getPlatformViewsController();
    // View id 1 makes the player's channel end in /1.
    views.create(1, "com.alravo.app/anime_player", null);
    assertEquals("null", call("com.alravo.app/anime_player/1", "load", "{\"url\":\"" + output + "\",\"video_id\":2}"));
    // Waits up to 300 passes of 100 ms, which is 30 s of device time, for the one-second MKV to
    // end.
    for (int i = 0; i < 300 && !dart().contains("\"type\":\"ended\""); i++) {
      Device.pass(activity, 100);
    }
    // Disposing before the assertion releases the player even when playback never ended.
    views.disposeAll();
    assertTrue(dart(), dart().contains("\"type\":\"ended\",\"video_id\":2"));

    String cleared = call("com.alravo.app/main", "clearJobs", "{\"deleteFiles\":true}");
    assertTrue(cleared, cleared.contains("\\\"mkv\\\":{\\\"cleared\\\":1,\\\"deleted\\\":1,\\\"kept\\\":0}"));
    assertFalse(mkv.exists());
  }
}
