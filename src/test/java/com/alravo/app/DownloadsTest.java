package com.alravo.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobScheduler;
import android.content.Intent;
import android.os.Looper;
import androidx.core.app.NotificationCompat;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import app.download2.DownloadEngine;
import app.download2.DownloadRegistry;
import com.alravo.app.downloads.DownloadActionReceiver;
import dart.DartConsole;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import javax.net.ssl.HttpsURLConnection;
import kotlin.collections.ArraysKt;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Downloads from Dart's calls to the file, over a local HTTPS server the JVM trusts. */
public class DownloadsTest extends AppTest {
  /**
   * 36 ASCII characters repeated 1000 times give a 36000-byte body, so a disconnect mid-body can
   * leave a count strictly between 0 and 36000, which the resume test needs.
   */
  private static final byte[] BODY = "0123456789abcdefghijklmnopqrstuvwxyz".repeat(1000).getBytes(StandardCharsets.UTF_8);
  /**
   * JUnit builds a new test instance per test, so each test gets its own server and its queued
   * responses never carry over.
   */
  private final MockWebServer server = new MockWebServer();

  @Before
  public void serve() throws Exception {
    // A certificate for localhost: the server presents it, and the next statement makes
    // HttpsURLConnection's default factory trust it, so HTTPS connections to the server succeed.
    HeldCertificate localhost = new HeldCertificate.Builder().addSubjectAlternativeName("localhost").build();
    server.useHttps(new HandshakeCertificates.Builder().heldCertificate(localhost).build().sslSocketFactory(), false);
    // This replaces a process-wide default that stays set after the test; each test sets it again
    // for its own new certificate.
    HttpsURLConnection.setDefaultSSLSocketFactory(new HandshakeCertificates.Builder()
        .addTrustedCertificate(localhost.certificate()).build().sslSocketFactory());
    server.start();
  }

  @After
  public void stop() throws Exception {
    server.shutdown();
  }

  /**
   * Enqueues a file download and returns the bare job id. The JSON is built by concatenation, so
   * name must need no escaping, and a non-empty extra must begin with a comma because it is
   * spliced in before the closing brace.
   */
  private String enqueue(String name, String extra) throws Exception {
    String id = call("com.alravo.app/main", "enqueue", "{\"kind\":\"file\",\"title\":\"" + name + "\",\"fileName\":\""
        + name + "\",\"url\":\"" + server.url("/" + name).toString().replace("127.0.0.1", "localhost") + "\"" + extra + "}");
    // call answers with JSON-encoded text, so the id comes back in quotes; wrapping it in brackets
    // and reading element 0 strips them.
    return new JSONArray("[" + id + "]").getString(0);
  }

  private JSONObject job(String id) {
    // Reads the job as the registry holds it; the remove test expects null once the job is gone.
    return DownloadRegistry.INSTANCE.getJob(activity, id);
  }

  private Notification notificationOf(String id) {
    // Matches on the title's end, so callers pass the file name; throws AssertionError when no
    // posted notification matches.
    return shadowOf(activity.getSystemService(NotificationManager.class)).getAllNotifications().stream()
        .filter(n -> n.extras.getString(NotificationCompat.EXTRA_TITLE, "").endsWith(id))
        .findFirst().orElseThrow(AssertionError::new);
  }

  private static String sha256(byte[] bytes) throws Exception {
    // Hex SHA-256 via Kotlin's joinToString: no separator, prefix or postfix, limit -1 for no
    // limit, and each byte as two lowercase hex digits. %02x on a Byte prints a negative byte as
    // its unsigned value, e.g. -1 as ff, so the result is always 64 characters.
    return ArraysKt.joinToString(MessageDigest.getInstance("SHA-256").digest(bytes), "", "", "", -1, "...",
        b -> String.format("%02x", b));
  }

  @Test
  public void aQueuedDownloadTransfersIsCheckedAndReported() throws Exception {
    server.enqueue(new MockResponse().setBody(new okio.Buffer().write(BODY)).setHeader("ETag", "\"v1\""));
    // exactBytes and expectedSha256 give the size and digest the finished file is checked against;
    // both match BODY, so the check passes and the job completes.
    String id = enqueue("book.bin", ",\"exactBytes\":" + BODY.length + ",\"expectedSha256\":\"" + sha256(BODY) + "\"");
    // Enqueueing alone reports the queued state to Dart before anything has run.
    assertTrue(dart(), dart().contains("<= com.alravo.app/main onDownloadChanged {\"id\":\"" + id + "\",\"state\":\"queued\""));

    Device.run(activity);

    JSONObject job = job(id);
    assertEquals("completed", job.getString("state"));
    assertTrue(java.util.Arrays.equals(BODY, Files.readAllBytes(new File(job.getString("path")).toPath())));
    assertTrue(dart(), dart().contains("\"id\":\"" + id + "\",\"state\":\"completed\""));
    assertEquals("Selesai", notificationOf("book.bin").extras.getString(NotificationCompat.EXTRA_TEXT));
    assertTrue(call("com.alravo.app/main", "snapshotJobs", null).contains(id));
    // storageStatus answers a JSON string holding JSON, so the inner quotes arrive escaped;
    // usedBytes must equal the 36000 bytes just written.
    assertTrue(call("com.alravo.app/main", "storageStatus", null).contains("\\\"usedBytes\\\":" + BODY.length));
  }

  @Test
  public void aBrokenTransferResumesWithRangeAndIfRange() throws Exception {
    // The first response drops the connection partway through the body and carries the ETag the
    // resume is expected to send back.
    server.enqueue(new MockResponse().setBody(new okio.Buffer().write(BODY)).setHeader("ETag", "\"v1\"")
        .setSocketPolicy(SocketPolicy.DISCONNECT_DURING_RESPONSE_BODY));
    String id = enqueue("part.bin", "");
    Device.run(activity);
    JSONObject broken = job(id);
    // A broken transfer does not fail the job: it returns to queued with the bytes received so far
    // kept.
    assertEquals(broken.toString(), "queued", broken.getString("state"));
    long have = broken.getLong("downloadedBytes");
    assertTrue(have > 0 && have < BODY.length);

    // Resuming from Dart runs it at once, past the automatic retry's backoff.
    assertEquals("true", call("com.alravo.app/main", "resume", "{\"id\":\"" + id + "\"}"));
    // Queued only after resume, so this 206 answers the second request. For have = 20000 the
    // header reads bytes 20000-35999/36000 and the body is BODY's last 16000 bytes.
    server.enqueue(new MockResponse().setResponseCode(206).setHeader("ETag", "\"v1\"")
        .setHeader("Content-Range", "bytes " + have + "-" + (BODY.length - 1) + "/" + BODY.length)
        .setBody(new okio.Buffer().write(BODY, (int) have, BODY.length - (int) have)));
    Device.run(activity);
    // Discards the broken first request, so the next one taken is the resumed request.
    server.takeRequest(5, java.util.concurrent.TimeUnit.SECONDS);
    RecordedRequest resumed = server.takeRequest(5, java.util.concurrent.TimeUnit.SECONDS);
    // The resumed request must ask for the rest from the kept offset and make that conditional on
    // the same ETag through If-Range.
    assertEquals("bytes=" + have + "-", resumed.getHeader("Range"));
    assertEquals("\"v1\"", resumed.getHeader("If-Range"));
    assertEquals("completed", job(id).getString("state"));
    assertTrue(java.util.Arrays.equals(BODY, Files.readAllBytes(new File(job(id).getString("path")).toPath())));
  }

  @Test
  public void aFileThatCannotTakeItsPlaceFailsTheDownload() throws Exception {
    server.enqueue(new MockResponse().setBody(new okio.Buffer().write(BODY)));
    String id = enqueue("taken.bin", "");
    // A folder stands where the file goes: it can't be deleted, so nothing is moved there.
    assertTrue(new File(job(id).getString("path"), "kept").mkdirs());
    Device.run(activity);
    // The transfer itself succeeds, but putting the finished file in place of the occupied path
    // fails with this error code.
    assertEquals("download_destination_replace_failed", job(id).getString("error"));
    // The complete .part file stays beside the target, all 36000 bytes of it.
    assertEquals(BODY.length, new File(job(id).getString("path") + ".part").length());
  }

  @Test
  public void aPausedJobMovedOnByAProgressUpdateIsDownloading() throws Exception {
    // No response is queued and nothing runs; only the state change from paused is exercised.
    String id = enqueue("moved.bin", "");
    assertEquals("true", call("com.alravo.app/main", "pause", "{\"id\":\"" + id + "\"}"));
    JSONObject paused = job(id);
    // The update carries the run generation read from the paused record itself; with it, a
    // downloading update is accepted and moves the job out of paused.
    assertTrue(DownloadEngine.updateProgress(activity, id, paused, DownloadRegistry.runGeneration(paused),
        "downloading", 0L, -1L, 0L, false));
    assertEquals("downloading", job(id).getString("state"));
  }

  @Test
  public void aMissingSourceFailsWithItsCodeAndPlainHttpIsRefused() throws Exception {
    // A 404 from the source fails the job, and the failure code is written to the diagnostics.
    server.enqueue(new MockResponse().setResponseCode(404));
    String id = enqueue("gone.bin", "");
    Device.run(activity);
    assertEquals("failed", job(id).getString("state"));
    assertTrue(call("com.alravo.app/main", "readDiagnostics", null).contains("download_source_unavailable"));
    assertTrue(notificationOf("gone.bin").extras.getString(NotificationCompat.EXTRA_TEXT).startsWith("Gagal"));

    // A plain http URL is refused at enqueue: the channel answers with the exception's class and
    // message instead of an id.
    assertTrue(call("com.alravo.app/main", "enqueue", "{\"url\":\"http://localhost/x\"}")
        .startsWith("error IllegalArgumentException \"HTTPS download URL required\""));
  }

  @Test
  public void pauseResumeCancelRemoveFromDartAndTheNotification() throws Exception {
    String id = enqueue("later.bin", "");
    assertEquals("true", call("com.alravo.app/main", "pause", "{\"id\":\"" + id + "\"}"));
    assertEquals("paused", job(id).getString("state"));
    // An unknown id answers false rather than throwing.
    assertEquals("false", call("com.alravo.app/main", "pause", "{\"id\":\"nope\"}"));

    // The notification's Retry action resumes it; Cancel then cancels it.
    Notification paused = notificationOf("later.bin");
    assertEquals("Lanjutkan", paused.actions[0].title.toString());
    // The receiver is invoked directly with the action and the download_id extra, as the
    // notification's action would deliver them.
    new DownloadActionReceiver().onReceive(activity,
        new Intent("com.alravo.app.download.RETRY").putExtra("download_id", id));
    assertEquals("queued", job(id).getString("state"));
    new DownloadActionReceiver().onReceive(activity,
        new Intent("com.alravo.app.download.CANCEL").putExtra("download_id", id));
    assertEquals("cancelled", job(id).getString("state"));

    // Hiding only drops the job from snapshotJobs; the record is still there for remove below.
    assertEquals("true", call("com.alravo.app/main", "hideFromJobs", "{\"id\":\"" + id + "\"}"));
    assertTrue(!call("com.alravo.app/main", "snapshotJobs", null).contains(id));
    assertEquals("true", call("com.alravo.app/main", "remove", "{\"id\":\"" + id + "\"}"));
    // Removal is announced to Dart as a removed state, and the record is gone afterwards.
    assertTrue(dart().contains("\"id\":\"" + id + "\",\"state\":\"removed\""));
    assertEquals(null, job(id));
  }

  @Test
  public void anExpiredUrlIsRefreshedAndFinishedJobsAreCleared() throws Exception {
    // The original URL answers 404, failing the job so its URL can be replaced.
    server.enqueue(new MockResponse().setResponseCode(404));
    String id = enqueue("old.bin", "");
    Device.run(activity);
    // refreshUrl applies enqueue's HTTPS rule: an http URL is refused.
    assertTrue(call("com.alravo.app/main", "refreshUrl", "{\"id\":\"" + id + "\",\"url\":\"http://localhost/new.bin\"}")
        .startsWith("error IllegalArgumentException"));
    String fresh = server.url("/new.bin").toString().replace("127.0.0.1", "localhost");
    assertEquals("true", call("com.alravo.app/main", "refreshUrl", "{\"id\":\"" + id + "\",\"url\":\"" + fresh + "\"}"));
    // resume sets the failed job going again, now against the refreshed URL.
    assertEquals("true", call("com.alravo.app/main", "resume", "{\"id\":\"" + id + "\"}"));
    server.enqueue(new MockResponse().setBody(new okio.Buffer().write(BODY)));
    Device.run(activity);
    // Skips the earlier 404 request for old.bin; the next request must target the refreshed path.
    server.takeRequest();
    assertEquals("/new.bin", server.takeRequest().getPath());
    File file = new File(job(id).getString("path"));
    assertTrue(file.isFile());

    // Clearing with deleteFiles removes finished jobs and their files.
    String cleared = call("com.alravo.app/main", "clearJobs", "{\"deleteFiles\":true}");
    // The answer is a JSON string holding JSON, hence the escaped quotes; exactly one finished job
    // is counted as deleted.
    assertTrue(cleared, cleared.contains("\\\"deletedJobs\\\":1"));
    assertTrue(!file.exists() && job(id) == null);
  }

  @Test
  public void theMusicFolderIsPickedAndNeedsAUsableTree() throws Exception {
    // The call stays pending until the folder picker is answered through Device.pickTree.
    DartConsole.call("com.alravo.app/main setDownloadLocation");
    assertTrue(Device.pickTree(activity, "content://com.android.externalstorage.documents/tree/primary%3AMusic"));
    // The reply gives the picked tree's folder name as path, in custom mode.
    assertTrue(dart(), dart().contains("=> com.alravo.app/main setDownloadLocation \"{\\\"path\\\":\\\"Music\\\",\\\"mode\\\":\\\"custom\\\",\\\"available\\\":true"));

    DartConsole.call("com.alravo.app/main setDownloadLocation");
    // A tree the device does not hold is refused with a SecurityException carrying this code.
    assertTrue(Device.pickTree(activity, "content://com.android.externalstorage.documents/tree/primary%3AGone"));
    assertTrue(dart(), dart().contains("=> com.alravo.app/main setDownloadLocation error SecurityException \"download_location_unavailable\""));
  }

  @Test
  public void queuedDownloadsWhoseRunWasLostAreScheduledAgainAtStart() throws Exception {
    // Enqueueing schedules a JobScheduler job; cancelAll then loses that scheduling while the
    // record stays queued.
    String id = enqueue("again.bin", "");
    JobScheduler scheduler = activity.getSystemService(JobScheduler.class);
    scheduler.cancelAll();
    // Tears the activity down fully so the next setup starts like a fresh launch.
    controller.pause().stop().destroy();

    controller = Robolectric.buildActivity(MainActivity.class).setup();
    // Lets start-up work posted to the main looper run; it must find the queued job without a
    // scheduled run and schedule exactly one again.
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(1, scheduler.getAllPendingJobs().size());
    server.enqueue(new MockResponse().setBody(new okio.Buffer().write(BODY)));
    Device.run(activity);
    assertEquals("completed", job(id).getString("state"));
  }

  @Test
  public void withoutTheUserInitiatedJobTheDownloadRunsAsWork() throws Exception {
    // The job scheduler refuses the job: the download falls back to unique WorkManager work.
    shadowOf(activity.getSystemService(JobScheduler.class)).failOnJob(("work-1".hashCode() & 0x3fffffff) + 40000);
    server.enqueue(new MockResponse().setBody(new okio.Buffer().write(BODY)));
    String id = call("com.alravo.app/main", "enqueue", "{\"id\":\"work-1\",\"fileName\":\"w.bin\",\"url\":\""
        + server.url("/w.bin").toString().replace("127.0.0.1", "localhost") + "\"}");
    // An id supplied in the request is kept and comes back JSON-quoted.
    assertEquals("\"work-1\"", id);
    Device.run(activity);
    assertEquals("completed", job("work-1").getString("state"));
    // The fallback runs as unique work named alravo_download_ followed by the job id, and it must
    // have succeeded.
    assertEquals(WorkInfo.State.SUCCEEDED,
        WorkManager.getInstance(activity).getWorkInfosForUniqueWork("alravo_download_work-1").get().get(0).getState());
  }
}
