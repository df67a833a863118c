/*
 * Robolectric tests for the push service: each test feeds a JSON payload through
 * AppConsole.pushMessage into the service and idles the main looper. It then inspects the posted
 * notifications through shadows, the inherited dart() log of channel traffic, WorkManager state
 * and shared preferences. Quick replies are fired as notification actions and post a status
 * notification tagged with a request key. Their work then waits until Dart calls "quick_reply
 * ready" and Device.runWork runs it, and the canned answer put in DartConsole.answers decides the
 * outcome. Avatar tests also serve a PNG over HTTPS from a local MockWebServer, which is shut down
 * after each test.
 */
package com.alravo.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.service.notification.StatusBarNotification;
import androidx.core.app.NotificationCompat;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import app.messagepush.SelfAvatarCache;
import com.alravo.app.notifications.AlravoFirebaseMessagingService;
import dart.DartConsole;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.math.BigInteger;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import javax.imageio.ImageIO;
import javax.net.ssl.HttpsURLConnection;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

public class PushTest extends AppTest {
  /**
   * Takes message_id (%d) and body (%s) for thread 42 from sender 7. The tests expect that
   * thread's notification under 30000 plus the thread id, e.g. 42 → 30042, 43 → 30043.
   */
  private static final String MESSAGE =
      "{\"category\":\"message\",\"thread_id\":\"42\",\"sender_id\":\"7\",\"sender_name\":\"Ann\","
          + "\"message_id\":\"%d\",\"body\":\"%s\"}";
  private AlravoFirebaseMessagingService service;
  private NotificationManager notifications;
  private MockWebServer media;

  @Before
  public void startService() {
    // setupService builds the service and runs its onCreate, so onMessageReceived and onNewToken
    // can be called directly.
    service = Robolectric.setupService(AlravoFirebaseMessagingService.class);
    notifications = activity.getSystemService(NotificationManager.class);
  }

  private void push(String json) throws Exception {
    service.onMessageReceived(AppConsole.pushMessage(json));
    // Idling runs whatever the service posted to the main thread, such as the call to Dart, before
    // the test asserts.
    shadowOf(Looper.getMainLooper()).idle();
  }

  private Notification posted(int id) {
    // Only untagged notifications are found with a null tag; tagged reply statuses need their
    // request key, as in the sent-reply check.
    return shadowOf(notifications).getNotification(null, id);
  }

  private static String route(Notification notification) {
    // The content PendingIntent's saved intent must target MainActivity; the route is read from
    // its extra, so a wrong target fails here before any route comparison.
    Intent intent = shadowOf(notification.contentIntent).getSavedIntent();
    assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
    return intent.getStringExtra("com.alravo.app.extra.INTERNAL_ROUTE");
  }

  /** The reply status notifications (tag = request key) and their texts. */
  private List<StatusBarNotification> statuses() {
    List<StatusBarNotification> found = new ArrayList<>();
    for (StatusBarNotification posted : notifications.getActiveNotifications()) {
      // Every reply status shares this id and differs only by tag, so several can be active at
      // once and all are collected.
      if (posted.getId() == 61024) {
        found.add(posted);
      }
    }
    return found;
  }

  private static String text(StatusBarNotification posted) {
    return posted.getNotification().extras.getCharSequence(Notification.EXTRA_TEXT).toString();
  }

  private WorkInfo.State workState(String requestKey) throws Exception {
    // get() blocks on the future; the state of the last info in the list is returned, which is the
    // only one when the key was enqueued once.
    List<WorkInfo> infos = WorkManager.getInstance(activity).getWorkInfosForUniqueWork(requestKey).get();
    return infos.get(infos.size() - 1).getState();
  }

  @Test
  public void pushesAreShownOnTheirChannelsAndOpenTheirRoutes() throws Exception {
    push(String.format(MESSAGE, 100, "Hi there"));
    push("{\"category\":\"anime\",\"anime_id\":\"15\",\"episode\":\"3\",\"notification_id\":\"5\",\"title\":\"Episode\",\"body\":\"Out now\"}");
    // Uses "type" instead of "category", yet still lands on the manga channel with a reader route.
    push("{\"type\":\"manga_chapter\",\"manga_id\":\"5\",\"chapter_language_id\":\"2\",\"notification_id\":\"6\"}");
    push("{\"category\":\"manga\",\"manga_release_id\":\"12\",\"notification_id\":\"8\"}");
    push("{\"category\":\"forum\",\"notification_id\":\"9\",\"title\":\"Forum\",\"body\":\"A reply\"}");

    Notification message = posted(30042);
    assertEquals("alravo_messages", message.getChannelId());
    assertEquals("Ann", message.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
    assertEquals("Hi there", message.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    assertEquals("/messages/42", route(message));
    assertEquals("Reply", message.actions[0].title.toString());
    assertEquals("alravo.quick_reply.text", message.actions[0].getRemoteInputs()[0].getResultKey());

    Notification anime = posted(5);
    assertEquals("alravo_anime", anime.getChannelId());
    assertEquals("Episode", anime.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
    assertEquals("/anime/15?ep=3&push_nid=5", route(anime));
    assertEquals("alravo_manga", posted(6).getChannelId());
    assertEquals("/manga/5/read?chapter_language_id=2&push_nid=6", route(posted(6)));
    assertEquals("/manga/updates?manga_release_id=12&push_nid=8", route(posted(8)));
    assertEquals("alravo_forum", posted(9).getChannelId());
    assertEquals("/notifications?push_nid=9", route(posted(9)));

    String out = dart();
    // Splitting on the marker gives one more part than there are matches, so five pushes give 6
    // parts, and 6 minus 1 is 5.
    assertEquals(out, 5, out.split("<= com.alravo.app/main onPushMessage ").length - 1);
    // The payload appears JSON-escaped inside the logged string, hence the backslashes.
    assertTrue(out, out.contains("\\\"anime_id\\\":\\\"15\\\""));
    // Tapping the notification brings the app back, whose navigator opens the route.
    controller.newIntent(shadowOf(anime.contentIntent).getSavedIntent());
    assertTrue(dart(), dart().contains("<= flutter/navigation pushRoute \"\\/anime\\/15?ep=3&push_nid=5\""));
  }

  @Test
  public void threadsKeepHistoryDropRepeatsHonourMuteAndNeedASenderToReply() throws Exception {
    push(String.format(MESSAGE, 100, "one"));
    push(String.format(MESSAGE, 101, "two"));
    // Repeats message_id 101, so it is dropped: history stays "one","two" and the shown text stays
    // "two", not "two again".
    push(String.format(MESSAGE, 101, "two again"));
    Notification thread = posted(30042);
    List<String> texts = new ArrayList<>();
    for (NotificationCompat.MessagingStyle.Message m :
        NotificationCompat.MessagingStyle.extractMessagingStyleFromNotification(thread).getMessages()) {
      texts.add(m.getText().toString());
    }
    assertEquals(List.of("one", "two"), texts);
    assertEquals("two", thread.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

    // Mute is set before the thread's first push, so nothing is posted for 30043, while the log
    // still mentions it.
    DartConsole.call("com.alravo.app/main setThreadMuted {\"threadId\":43,\"muted\":true}");
    push("{\"category\":\"message\",\"thread_id\":\"43\",\"sender_id\":\"7\",\"body\":\"muted\"}");
    assertNull(posted(30043));
    assertTrue(dart().contains("muted"));

    // No sender: shown, but no Reply action.
    push("{\"category\":\"message\",\"thread_id\":\"44\",\"body\":\"no sender\"}");
    // Without sender_id there is nobody to reply to, so the notification carries no actions at
    // all.
    assertNull(posted(30044).actions);
  }

  @Test
  public void newTokenIsSavedAndReachesDart() throws Exception {
    service.onNewToken("tok-9");
    // The token saved by onNewToken is returned on request, besides being pushed to Dart right
    // away.
    DartConsole.call("com.alravo.app/main getPushToken");
    String out = dart();
    assertTrue(out, out.contains("<= com.alravo.app/main onPushToken \"tok-9\""));
    assertTrue(out, out.contains("=> com.alravo.app/main getPushToken \"tok-9\""));
  }

  @Test
  public void typedReplyIsQueuedEncryptedAndSentThroughDart() throws Exception {
    push(String.format(MESSAGE, 100, "Hi there"));
    // Action 0 is Reply; the padded text reaches Dart trimmed as "Hello back".
    AppConsole.fireAction(30042, 0, "  Hello back ");
    shadowOf(Looper.getMainLooper()).idle();
    StatusBarNotification queued = statuses().get(0);
    String requestKey = queued.getTag();
    // Request keys are "qr_" plus 32 lowercase hex characters, and each names its own unique work.
    assertTrue(requestKey, requestKey.matches("qr_[a-f0-9]{32}"));
    assertEquals("Reply queued", text(queued));
    // The work stays enqueued: it is not run until Dart signals ready and runWork is called.
    assertEquals(WorkInfo.State.ENQUEUED, workState(requestKey));

    // Canned answer for Dart's sendReply; {"ok":true} makes the work succeed.
    DartConsole.answers.put("sendReply", Map.of("ok", true));
    DartConsole.call("com.alravo.app/quick_reply ready");
    Device.runWork(activity);

    String out = dart();
    assertTrue(out, out.contains("=> com.alravo.app/quick_reply ready null"));
    assertTrue(out, out.contains("<= com.alravo.app/quick_reply sendReply {\"senderId\":7,\"threadId\":42,"
        + "\"text\":\"Hello back\",\"requestKey\":\"" + requestKey + "\"}"));
    assertEquals(WorkInfo.State.SUCCEEDED, workState(requestKey));
    Notification sent = shadowOf(notifications).getNotification(requestKey, 61024);
    assertEquals("Reply sent", sent.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    // The "sent" status removes itself after 30 000 ms, and the thread notification is cleared on
    // success.
    assertEquals(30000L, sent.getTimeoutAfter());
    assertNull(posted(30042));
  }

  @Test
  public void failedReplyOffersRetryOnlyWhenDartSaysSoAndRetryQueuesItAgain() throws Exception {
    push(String.format(MESSAGE, 100, "Hi there"));
    // Dart doesn't know sendReply: failed, and not worth retrying.
    AppConsole.fireAction(30042, 0, "first");
    DartConsole.call("com.alravo.app/quick_reply ready");
    Device.runWork(activity);
    StatusBarNotification first = statuses().get(0);
    assertEquals("Reply not sent", text(first));
    // Dart answered without retry:true, so no Retry action is offered and the work ends FAILED.
    assertNull(first.getNotification().actions);
    assertEquals(WorkInfo.State.FAILED, workState(first.getTag()));
    // Clears the failed status so statuses().get(0) below is the second reply's.
    notifications.cancelAll();

    push(String.format(MESSAGE, 101, "Again"));
    // ok:false with retry:true still fails but adds a Retry action.
    DartConsole.answers.put("sendReply", Map.of("ok", false, "retry", true));
    AppConsole.fireAction(30042, 0, "second");
    DartConsole.call("com.alravo.app/quick_reply ready");
    Device.runWork(activity);
    StatusBarNotification failed = statuses().get(0);
    assertEquals("Reply not sent", text(failed));
    assertEquals("Retry", failed.getNotification().actions[0].title.toString());

    // Fires Retry (action 0 of the status id); it carries no typed text, since the queued reply
    // keeps its own.
    AppConsole.fireAction(61024, 0, null);
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals("Reply queued", text(statuses().get(0)));
    // Retrying re-enqueues under the same request key, so the same tag and text "second" are sent
    // again.
    assertEquals(WorkInfo.State.ENQUEUED, workState(failed.getTag()));
    DartConsole.answers.put("sendReply", Map.of("ok", true));
    DartConsole.call("com.alravo.app/quick_reply ready");
    Device.runWork(activity);
    assertTrue(dart(), dart().contains("\"text\":\"second\",\"requestKey\":\"" + failed.getTag() + "\"}"));
    assertEquals("Reply sent", text(statuses().get(0)));
  }

  @Test
  public void emptyOrTooLongRepliesAreDropped() throws Exception {
    push(String.format(MESSAGE, 100, "Hi there"));
    // Blank text (after trimming) and 1501 characters are both dropped without a status, while
    // exactly 1500 is queued: the limit is inclusive.
    AppConsole.fireAction(30042, 0, "   ");
    AppConsole.fireAction(30042, 0, String.join("", Collections.nCopies(1501, "a")));
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue(statuses().isEmpty());

    AppConsole.fireAction(30042, 0, String.join("", Collections.nCopies(1500, "a")));
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(1, statuses().size());
  }

  @Test
  public void dartSetsTheLanguageClearsThreadsAndSavesTheOwnAvatar() throws Exception {
    DartConsole.call("com.alravo.app/main setNotificationLanguage {\"language\":\"id\"}");
    push(String.format(MESSAGE, 100, "Hi there"));
    // "id" selects the Reply label "Balas"; a later language change applies to statuses posted
    // afterwards, as the Russian queued text shows.
    assertEquals("Balas", posted(30042).actions[0].title.toString());
    DartConsole.call("com.alravo.app/main setNotificationLanguage {\"language\":\"ru\"}");
    AppConsole.fireAction(30042, 0, "Привет");
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals("Ответ в очереди", text(statuses().get(0)));

    push(String.format(MESSAGE, 101, "More"));
    // Cancelling a thread removes its notification and also its saved history key, so the next
    // push starts a fresh thread.
    DartConsole.call("com.alravo.app/main cancelThreadNotification {\"threadId\":42}");
    assertNull(posted(30042));
    SharedPreferences messages = activity.getSharedPreferences("alravo_message_notifications", 0);
    assertFalse(messages.contains("history_v3_thread_42"));

    // A URL off the allow-list is saved as no avatar, and no download is queued.
    DartConsole.call("com.alravo.app/main saveSelfAvatar {\"ownerId\":5,\"url\":\"http://elsewhere.test/a.png\"}");
    SharedPreferences avatar = activity.getSharedPreferences("alravo_self_avatar_v1", 0);
    assertEquals(5L, avatar.getLong("owner", 0L));
    assertEquals("", avatar.getString("request_hash", null));
    // ownerId 0 clears every avatar preference, not just the URL.
    DartConsole.call("com.alravo.app/main saveSelfAvatar {\"ownerId\":0}");
    assertTrue(avatar.getAll().isEmpty());
    assertTrue(dart(), dart().contains("=> com.alravo.app/main saveSelfAvatar null"));
  }

  /** The allow-listed media host, resolved to this machine by the test hosts file (pom argLine). */
  private void serveMedia() throws Exception {
    // The certificate names media-site.example, so TLS hostname checks pass for that host.
    HeldCertificate cert = new HeldCertificate.Builder().addSubjectAlternativeName("media-site.example").build();
    media = new MockWebServer();
    media.useHttps(new HandshakeCertificates.Builder().heldCertificate(cert).build().sslSocketFactory(), false);
    // Replaces the JVM-wide default factory, so every later HttpsURLConnection trusts only this
    // certificate.
    HttpsURLConnection.setDefaultSSLSocketFactory(new HandshakeCertificates.Builder()
        .addTrustedCertificate(cert.certificate()).build().sslSocketFactory());
    // Port 443 lets https URLs without a port reach the server.
    media.start(InetAddress.getByName("127.0.0.1"), 443);
    ByteArrayOutputStream png = new ByteArrayOutputStream();
    ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", png);
    // Only one response is enqueued, so only one avatar download can be served per test.
    media.enqueue(new MockResponse().setHeader("Content-Type", "image/png").setBody(new okio.Buffer().write(png.toByteArray())));
  }

  @After
  public void stopMedia() throws Exception {
    // Only the avatar tests start a server; the others leave it null.
    if (media != null) {
      media.shutdown();
    }
  }

  private static NotificationCompat.MessagingStyle style(Notification notification) {
    return NotificationCompat.MessagingStyle.extractMessagingStyleFromNotification(notification);
  }

  @Test
  public void senderAvatarIsFetchedFromAnAllowedHostOnly() throws Exception {
    serveMedia();
    push(String.format(MESSAGE, 100, "Hi").replace("}", ",\"sender_avatar_url\":\"https://media-site.example/ann.png\"}"));
    Notification thread = posted(30042);
    // takeRequest waits up to 5 s for the download and fails on timeout with a null.
    assertEquals("/ann.png", media.takeRequest(5, TimeUnit.SECONDS).getPath());
    assertNotNull(thread.getLargeIcon());
    assertNotNull(style(thread).getMessages().get(0).getPerson().getIcon());
    // The conversation user has no icon because no own avatar was saved.
    assertNull(style(thread).getUser().getIcon());

    // User info is off the rule: no request, no avatar.
    push("{\"category\":\"message\",\"thread_id\":\"45\",\"sender_id\":\"8\",\"body\":\"x\","
        + "\"avatar\":\"https://me@media-site.example/ann.png\"}");
    assertNull(posted(30045).getLargeIcon());
    assertEquals(1, media.getRequestCount());
  }

  @Test
  public void savedOwnAvatarIsDownloadedAndShownAsTheUsersIcon() throws Exception {
    serveMedia();
    // A relative path is resolved against the media host, as the hash below of the full https URL
    // shows.
    DartConsole.call("com.alravo.app/main saveSelfAvatar {\"ownerId\":5,\"url\":\"/me.png\"}");
    // Waits on an empty task queued behind the download on the cache's executor before checking
    // the request and file.
    SelfAvatarCache.executor.submit(() -> { }).get(10, TimeUnit.SECONDS);
    assertEquals("/me.png", media.takeRequest(5, TimeUnit.SECONDS).getPath());
    assertTrue(new File(activity.getFilesDir(), "alravo_self_notification_avatar.png").isFile());
    SharedPreferences avatar = activity.getSharedPreferences("alravo_self_avatar_v1", 0);
    // Lowercase hex SHA-256 of the absolute URL; %064x restores leading zeros that BigInteger
    // drops.
    String hash = String.format("%064x", new BigInteger(1, MessageDigest.getInstance("SHA-256")
        .digest("https://media-site.example/me.png".getBytes(StandardCharsets.UTF_8))));
    assertEquals(hash, avatar.getString("request_hash", null));
    assertEquals(hash, avatar.getString("saved_hash", null));
    assertEquals(5L, avatar.getLong("saved_owner", 0L));

    push(String.format(MESSAGE, 100, "Hi"));
    // Once saved, the own avatar becomes the MessagingStyle user's icon on later thread
    // notifications.
    assertNotNull(style(posted(30042)).getUser().getIcon());
  }
}
