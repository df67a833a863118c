/*
 * Turns incoming Firebase Cloud Messaging pushes into Android notifications and relays the push
 * token and every raw payload to the rest of the app through package-scoped broadcasts.
 * onMessageReceived normalizes the data map into a category, an in-app route (via resolveRoute and
 * appendRouteQuery) and, for chat pushes, a sender, preview and thread id, then hands these to
 * show. show builds a channel-specific notification and, for message threads, a MessagingStyle
 * conversation with an optional inline reply action. Per-thread state lives in one
 * SharedPreferences file: mute flags read before showing, the last alerted message id that
 * recordFreshMessageId uses to drop repeats, and the recent message history that
 * appendMessageHistory reads and rewrites. createChannels runs in onCreate and again before each
 * notification, so channels exist whichever path runs first.
 */
package com.alravo.app.notifications;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.net.Uri;
import android.util.LruCache;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.app.Person;
import androidx.core.app.RemoteInput;
import androidx.core.graphics.drawable.IconCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.alravo.app.MainActivity;
import com.alravo.app.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import kotlin.collections.CollectionsKt;
import kotlin.collections.SetsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.MatchResult;
import kotlin.text.StringsKt;

import org.json.JSONArray;
import org.json.JSONObject;

import app.messagepush.MessageEvent;
import app.messagepush.MessagePushContent;
import app.messagepush.NotificationChannels;
import app.messagepush.NotificationHelper;
import app.messagepush.NotificationStrings;
import app.messagepush.QuickReplyUtils;
import app.messagepush.SelfAvatarCache;

/**
 * Platform-driven service: the system calls onNewToken and onMessageReceived on it, and all of its
 * fields are static, so nothing carries between pushes except what is written to
 * SharedPreferences.
 */
public final class AlravoFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Token broadcasts are limited to this app's package by setPackage; receivers read the token
     * from EXTRA_PUSH_TOKEN.
     */
    public static final String ACTION_PUSH_TOKEN = "com.alravo.app.PUSH_TOKEN";
    public static final String EXTRA_PUSH_TOKEN = "push_token";

    /**
     * Sent after every received push, whether or not a notification was posted, with the whole
     * data map serialized as a JSON string under EXTRA_PUSH_JSON.
     */
    public static final String ACTION_PUSH_MESSAGE = "com.alravo.app.PUSH_MESSAGE";
    public static final String EXTRA_PUSH_JSON = "push_json";
    /**
     * Holds the "muted_thread_<id>" flags, the "last_alerted_message_<id>" counters and the
     * per-thread history JSON under NotificationHelper.historyPreferenceKey.
     */
    private static final String MESSAGE_PREFS = "alravo_message_notifications";
    /**
     * Passed as the limit to QuickReplyUtils.mergeMessages for threads with an id; pushes without
     * a thread id use a limit of 1 and are not stored.
     */
    private static final int MAX_MESSAGE_HISTORY = 6;
    /**
     * Equals 1024 × 1024 bytes.
     */
    public static final int MAX_AVATAR_BYTES = 1_048_576;

    /**
     * With the default sizeOf each entry counts as 1, so the cache holds at most 24 bitmaps before
     * evicting the least recently used.
     */
    public static final LruCache<String, Bitmap> avatarCache = new LruCache<>(24);

    @Override
    public void onCreate() {
        super.onCreate();
        // Creating channels here means they exist before the first notification on Android O and
        // later.
        createChannels();
    }

    /**
     * Runs once per push: it resolves title, body and category, builds the route, gathers chat
     * fields when the category is "messages", decides whether to post a notification, and finally
     * broadcasts the payload.
     */
    @Override
    public void onMessageReceived(@NonNull final RemoteMessage message) {
        // getData holds only the app's own payload fields: transport keys (google.*, gcm.*, from,
        // message_type, collapse_key) are left out. This is a copy, so the map sent in the
        // broadcast at the end is separate from the one cached on the message.
        final Map<String, String> data = new HashMap<>(message.getData());

        // A "title" key in the data wins even when it is an empty string; only a missing key falls
        // back to the notification block.
        String title = data.get("title");
        if (title == null) {
            RemoteMessage.Notification notification = message.getNotification();
            title = notification != null ? notification.getTitle() : null;
            // Without a data title or a notification title, the title falls back to "ALRAVO".
            title = (title != null) ? title : "ALRAVO";
        }

        // Same precedence as the title, except the last fallback is the empty string.
        String body = data.get("body");
        if (body == null) {
            RemoteMessage.Notification notification = message.getNotification();
            body = notification != null ? notification.getBody() : null;
            body = (body != null) ? body : "";
        }

        // Trimming and lowercasing with Locale.ROOT lets values such as " Chat " match the fixed
        // sets below regardless of device locale.
        String category = data.get("category");
        category = category != null ? StringsKt.trim(category).toString().toLowerCase(Locale.ROOT) : null;
        category = category != null ? category : "";
        String type = data.get("type");
        type = type != null ? StringsKt.trim(type).toString().toLowerCase(Locale.ROOT) : null;
        type = type != null ? type : "";

        // Known chat aliases become "messages"; any other non-empty category, such as "forum", is
        // kept as sent, and only an empty category is derived from type. Example: category "" and
        // type "manga_chapter" give "manga".
        if (SetsKt.setOf(new String[]{"message", "private_message", "chat", "messages"}).contains(category)) {
            category = "messages";
        } else if (category.length() <= 0) {
            if (SetsKt.setOf(new String[]{"private_message", "message_received", "direct_message", "chat_message"})
                    .contains(type)) {
                category = "messages";
            } else if (StringsKt.startsWith(type, "manga", false)) {
                category = "manga";
            } else if (StringsKt.startsWith(type, "anime", false)) {
                category = "anime";
            } else {
                category = "system";
            }
        }

        // Missing or non-numeric ids become 0, which later means "no explicit notification id".
        String notificationIdStr = data.get("notification_id");
        Integer parsed = notificationIdStr != null ? StringsKt.toIntOrNull(notificationIdStr) : null;
        int notificationId = parsed != null ? parsed : 0;

        String mangaReleaseIdStr = data.get("manga_release_id");
        Integer mangaReleaseId = mangaReleaseIdStr != null ? StringsKt.toIntOrNull(mangaReleaseIdStr) : null;
        int releaseId = mangaReleaseId != null ? mangaReleaseId : 0;

        // resolvedRoute is kept unchanged because the thread-id regex and the fallback
        // notification id must see the route before query parameters are added.
        String resolvedRoute = resolveRoute(data, category);
        String route = resolvedRoute;

        // Example: route "/manga/5" with release id 12 becomes "/manga/5?manga_release_id=12";
        // appendRouteQuery keeps an existing parameter of the same name.
        if (releaseId > 0) {
            route = appendRouteQuery(route, "manga_release_id", String.valueOf(releaseId));
        }

        if (notificationId > 0) {
            route = appendRouteQuery(route, "push_nid", String.valueOf(notificationId));
        }

        final MessagePushContent messagePush;
        if (category.equals("messages")) {
            Long parsedThreadId = null;
            // The first alias holding a positive long wins; zero, negative or non-numeric values
            // move on to the next key. Example: thread_id "abc" and conversation_id "42" give 42.
            for (String key : CollectionsKt.listOf(
                    new String[]{"thread_id", "conversation_id", "message_thread_id"})) {
                String value = data.get(key);
                parsedThreadId = value != null ? StringsKt.toLongOrNull(value) : null;
                if (parsedThreadId != null && parsedThreadId <= 0L) {
                    parsedThreadId = null;
                }
                if (parsedThreadId != null) {
                    break;
                }
            }
            long pushThreadId;
            if (parsedThreadId != null) {
                pushThreadId = parsedThreadId;
            } else {
                // Falls back to the thread id contained in the resolved route
                MatchResult match = MessagePushContent.threadRouteRegex.find(resolvedRoute, 0);
                Long routeThreadId = null;
                if (match != null) {
                    List<String> groupValues = match.getGroupValues();
                    // Group 1 is read only when the regex captured it; a non-numeric group or no
                    // match leaves the thread id at 0, meaning no thread.
                    String group = 1 < groupValues.size() ? groupValues.get(1) : null;
                    routeThreadId = group != null ? StringsKt.toLongOrNull(group) : null;
                }
                pushThreadId = routeThreadId != null ? routeThreadId : 0L;
            }

            String senderName = null;
            // Same first-usable-alias rule as the thread id, but values are trimmed strings and
            // blank ones are skipped.
            for (String key : CollectionsKt.listOf(new String[]{"sender_name", "sender_display_name",
                    "from_name", "sender_username", "sender"})) {
                String value = data.get(key);
                senderName = value != null ? StringsKt.trim(value).toString() : null;
                if (senderName != null && senderName.length() <= 0) {
                    senderName = null;
                }
                if (senderName != null) {
                    break;
                }
            }
            String titleName = StringsKt.trim(title).toString();
            // Generic push titles are not used as the sender name
            if (MessagePushContent.genericTitles.contains(titleName.toLowerCase(Locale.ROOT))) {
                titleName = null;
            }
            // Precedence for the displayed sender: an explicit sender field, then a non-generic
            // title, then the empty string that becomes the fallback name below.
            if (senderName == null) {
                senderName = titleName == null ? "" : titleName;
            }
            // The name is truncated to 90 characters, and an empty result shows as "ALRAVO
            // member".
            String truncatedName = QuickReplyUtils.previewText(senderName, 90);
            String displayName = truncatedName.length() == 0 ? "ALRAVO member" : truncatedName;

            String previewText = null;
            // Preview values are checked for blankness but not trimmed, and when none is found the
            // already resolved body is used; the result is limited to 220 characters and shows
            // "New message" when empty.
            for (String key : CollectionsKt.listOf(new String[]{"message_preview", "message_text", "text",
                    "message", "content", "body"})) {
                previewText = data.get(key);
                if (previewText != null && StringsKt.isBlank(previewText)) {
                    previewText = null;
                }
                if (previewText != null) {
                    break;
                }
            }
            String truncatedPreview = QuickReplyUtils.previewText(previewText == null ? body : previewText, 220);
            String preview = truncatedPreview.length() == 0 ? "New message" : truncatedPreview;

            String pushAvatarUrl = null;
            // The avatar URL is stored as "" rather than null when no alias is usable, so later
            // code can treat it as a plain string.
            for (String key : CollectionsKt.listOf(new String[]{"sender_avatar_url", "sender_avatar",
                    "from_avatar", "avatar_url", "avatar", "profile_image_url", "profile_pic"})) {
                String value = data.get(key);
                pushAvatarUrl = value != null ? StringsKt.trim(value).toString() : null;
                if (pushAvatarUrl != null && pushAvatarUrl.length() <= 0) {
                    pushAvatarUrl = null;
                }
                if (pushAvatarUrl != null) {
                    break;
                }
            }

            messagePush = new MessagePushContent(pushThreadId, displayName, preview,
                    pushAvatarUrl == null ? "" : pushAvatarUrl);
        } else {
            messagePush = null;
        }
        // Non-message pushes always carry thread id 0, which disables muting, deduplication,
        // history and quick reply for them.
        long threadId = messagePush != null ? messagePush.threadId : 0L;

        Long senderId = null;
        // Only positive ids are kept; anything else becomes 0, and show adds the reply action only
        // when both this and the thread id are positive.
        String senderIdStr = data.get("sender_id");
        if (senderIdStr != null) {
            Long parsedId = StringsKt.toLongOrNull(senderIdStr);
            if (parsedId != null) {
                senderId = parsedId;
                if (senderId <= 0) {
                    senderId = null;
                }
            }
        }
        long finalSenderId = senderId != null ? senderId : 0L;

        Long messageId = null;
        String messageIdStr = data.get("message_id");
        if (messageIdStr != null) {
            Long parsedId = StringsKt.toLongOrNull(messageIdStr);
            if (parsedId != null) {
                messageId = parsedId;
                if (messageId <= 0) {
                    messageId = null;
                }
            }
        }
        long finalMessageId = messageId != null ? messageId : 0L;

        String avatarUrl = messagePush != null ? messagePush.avatarUrl : null;
        avatarUrl = avatarUrl != null ? avatarUrl : "";

        Long sentTimeMillis = null;
        long currentTimeMillis = System.currentTimeMillis();
        // The sent time is accepted only if positive and at most 300,000 ms (five minutes) ahead
        // of the device clock. Example: a sentTime 400,000 ms in the future is rejected and the
        // current time is used instead.
        long sentTime = message.getSentTime();

        if (sentTime > 0 && sentTime <= currentTimeMillis + 300_000L) {
            sentTimeMillis = sentTime;
        }

        long notificationTime = sentTimeMillis != null ? sentTimeMillis : currentTimeMillis;

        // Chat notifications show the sender as the title and the message preview as the text;
        // other categories keep the resolved title and body.
        String notificationTitle = messagePush != null ? messagePush.senderName : title;
        String notificationBody = messagePush != null ? messagePush.preview : body;

        // Message threads share one notification id per thread
        int baseNotificationId = category.equals("messages") && threadId > 0L
                ? 30_000 + (Math.abs(Long.hashCode(threadId)) % 20_000)
                : (notificationId > 0 ? notificationId : resolvedRoute.hashCode());

        // The thread id maps to 30,000 plus its hash modulo 20,000, so thread 42 gets id 30042.
        // recordFreshMessageId runs before the mute check, so muted threads still advance their
        // last alerted id, and a repeated or older message id posts nothing while the broadcast
        // below still goes out.
        if (!category.equals("messages") || recordFreshMessageId(threadId, finalMessageId)) {
            if (category.equals("messages") && threadId > 0L) {
                // Mute is stored per thread; a muted thread skips the notification only, not the
                // broadcast.
                boolean isMuted = threadId > 0L && getSharedPreferences(MESSAGE_PREFS, MODE_PRIVATE)
                        .getBoolean("muted_thread_" + threadId, false);
                if (!isMuted) {
                    show(notificationTitle, notificationBody, route, category, baseNotificationId,
                            threadId, avatarUrl, finalSenderId, finalMessageId, notificationTime);
                }
            } else {
                show(notificationTitle, notificationBody, route, category, baseNotificationId,
                        threadId, avatarUrl, finalSenderId, finalMessageId, notificationTime);
            }
        }

        // JSONObject(Map) serializes the copied data map, so receivers get the raw string fields
        // before any normalization done above.
        Intent intent = new Intent(ACTION_PUSH_MESSAGE)
                .setPackage(getPackageName())
                .putExtra(EXTRA_PUSH_JSON, new JSONObject(data).toString());
        sendBroadcast(intent);
    }

    @Override
    public void onNewToken(@NonNull final String token) {
        // apply writes asynchronously, but the in-memory preferences update at once, so a later
        // read in this process sees the new token.
        final SharedPreferences prefs = getSharedPreferences("alravo_push", MODE_PRIVATE);
        prefs.edit().putString("fcm_token", token).apply();

        Intent intent = new Intent(ACTION_PUSH_TOKEN)
                .setPackage(getPackageName())
                .putExtra(EXTRA_PUSH_TOKEN, token);
        sendBroadcast(intent);
    }

    /**
     * Builds and posts one notification; for "messages" it replaces the simple text with a
     * MessagingStyle conversation built from the stored thread history, otherwise it uses
     * BigTextStyle.
     */
    private final void show(String title, String body, String route, String category,
                            int notificationId, long threadId, String avatarUrl,
                            long senderId, long messageId, long timestamp) {
        // Repeated here so posting never depends on onCreate having run in this process.
        createChannels();

        // CLEAR_TOP with SINGLE_TOP reuses an existing MainActivity at the top of the task, which
        // then receives this intent through onNewIntent instead of a new instance being created.
        final Intent intent = new Intent(this, MainActivity.class)
                .putExtra("com.alravo.app.extra.INTERNAL_ROUTE", route)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // Using the notification id as request code keeps PendingIntents of different
        // notifications apart, and FLAG_UPDATE_CURRENT replaces the extras so a reused thread
        // notification opens the newest route.
        final PendingIntent contentIntent = PendingIntent.getActivity(
                this, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        final NotificationCompat.Builder builder = new NotificationCompat.Builder(this, channelFor(category));

        builder.setSmallIcon(R.drawable.ic_alravo_notification);
        builder.setColor(Color.rgb(0xFF, 0x4F, 0x93));
        builder.setContentTitle(title);
        builder.setContentText(body);

        builder.setAutoCancel(true);
        // Alerting on every post matters because a new message in a thread reuses the same
        // notification id and should still sound.
        builder.setOnlyAlertOnce(false);

        // Anime uses "alravo_anime_updates" and other categories use "alravo_" plus the
        // category. Messages are regrouped under "alravo_messages" further down.
        String groupKey = Intrinsics.areEqual(category, "anime")
                ? "alravo_anime_updates"
                : "alravo_" + category;

        builder.setGroup(groupKey);

        builder.setContentIntent(contentIntent);
        // On Android O and later the channel importance decides the alert; this priority applies
        // to older versions.
        builder.setPriority(Intrinsics.areEqual(category, "messages") || Intrinsics.areEqual(category, "security")
                ? NotificationCompat.PRIORITY_HIGH
                : NotificationCompat.PRIORITY_DEFAULT);

        if (Intrinsics.areEqual(category, "messages")) {
            // VISIBILITY_PRIVATE together with the public version built below hides the sender and
            // text on a secure lock screen.
            builder.setVisibility(NotificationCompat.VISIBILITY_PRIVATE);
            // A null bitmap leaves both the large icon and the sender's person icon unset.
            final Bitmap avatarBitmap = NotificationHelper.fetchAvatarBitmap(avatarUrl);
            final String senderName = StringsKt.isBlank(title) ? "ALRAVO member" : title;

            IconCompat senderIcon;
            if (avatarBitmap != null) {
                senderIcon = IconCompat.createWithBitmap(avatarBitmap);
                builder.setLargeIcon(avatarBitmap);
            } else {
                senderIcon = null;
            }

            Person senderPerson = new Person.Builder().setName(senderName).setIcon(senderIcon).build();

            final String selfName = NotificationStrings.getLocalizedString(this, R.string.notification_self_name);

            // Loads the saved avatar of the signed-in user if it belongs to the current owner
            Context appContext = getApplicationContext();
            Bitmap selfAvatarBitmap;
            // The lock is held around reading the owner keys and decoding the file; the saved
            // avatar is used only when the recorded owner is positive and equals the owner it was
            // saved for.
            synchronized (SelfAvatarCache.lock) {
                SharedPreferences avatarPrefs = appContext.getSharedPreferences("alravo_self_avatar_v1", MODE_PRIVATE);
                long owner = avatarPrefs.getLong("owner", 0L);
                long savedOwner = avatarPrefs.getLong("saved_owner", 0L);
                File avatarFile = new File(appContext.getFilesDir(), "alravo_self_notification_avatar.png");
                boolean isAvatarFile = avatarFile.isFile();
                if (owner > 0L && owner == savedOwner && isAvatarFile) {
                    try {
                        // decodeFile returns null for an unreadable or invalid image, so both
                        // failure paths end with no self icon.
                        selfAvatarBitmap = BitmapFactory.decodeFile(avatarFile.getAbsolutePath());
                    } catch (Exception e) {
                        selfAvatarBitmap = null;
                    }
                } else {
                    selfAvatarBitmap = null;
                }
            }
            IconCompat selfIcon;
            if (selfAvatarBitmap != null) {
                selfIcon = IconCompat.createWithBitmap(selfAvatarBitmap);
            } else {
                selfIcon = null;
            }

            // The fixed key identifies the signed-in user as the same person across rebuilt
            // notifications.
            Person selfPerson = new Person.Builder().setName(selfName).setIcon(selfIcon).setKey("alravo_self").build();

            // The returned list ends with the newest entry, whose time becomes the notification's
            // "when"; an empty list keeps the push time.
            List<MessageEvent> messageHistory = appendMessageHistory(threadId, messageId, body, timestamp);
            long historyTimestamp = !messageHistory.isEmpty()
                    ? messageHistory.get(messageHistory.size() - 1).sentAtMillis
                    : timestamp;

            builder.setWhen(historyTimestamp);
            builder.setShowWhen(true);

            // The style is owned by the signed-in user, while every history entry below is
            // attributed to senderPerson, so all shown messages appear as incoming.
            NotificationCompat.MessagingStyle messagingStyle = new NotificationCompat.MessagingStyle(selfPerson);
            // Marks the thread as a one-to-one conversation, so the system does not render it as a
            // group chat.
            messagingStyle.setGroupConversation(false);

            // Only the app name and a localized hidden-message text are visible in this public
            // version.
            NotificationCompat.Builder publicVersion = new NotificationCompat.Builder(this, channelFor(category));
            publicVersion.setSmallIcon(R.drawable.ic_alravo_notification);
            publicVersion.setContentTitle("ALRAVO");
            publicVersion.setContentText(
                    NotificationStrings.getLocalizedString(this, R.string.notification_private_message_hidden));
            builder.setPublicVersion(publicVersion.build());

            // Each stored message is attributed to the sender currently shown, so a renamed sender
            // relabels older entries too.
            for (MessageEvent messageEvent : messageHistory) {
                NotificationCompat.MessagingStyle.Message styleMessage = new NotificationCompat.MessagingStyle.Message(
                        messageEvent.text, messageEvent.sentAtMillis, senderPerson);
                // The style keeps at most 25 messages
                messagingStyle.addMessage(styleMessage);
            }

            // A reply needs both ids: the thread to post into and the sender whose conversation it
            // is.
            if (threadId > 0L && senderId > 0L) {
                Intent replyReceiver = new Intent(this, QuickReplyReceiver.class);
                replyReceiver.setAction("com.alravo.app.notifications.QUICK_REPLY");
                // The data URI makes each thread/notification pair a distinct intent even apart
                // from the request code.
                replyReceiver.setData(Uri.parse("alravo://quick-reply/" + threadId + "/" + notificationId));
                replyReceiver.putExtra("thread_id", threadId);
                replyReceiver.putExtra("sender_id", senderId);
                replyReceiver.putExtra("notification_id", notificationId);

                // FLAG_MUTABLE is required because the system writes the typed RemoteInput text
                // into this intent when the user replies.
                PendingIntent replyIntent = PendingIntent.getBroadcast(
                        this, notificationId, replyReceiver,
                        PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

                String replyHint = NotificationStrings.getLocalizedString(this, R.string.notification_reply_hint);

                // The result key is the one QuickReplyReceiver reads the typed text under.
                RemoteInput remoteInput = new RemoteInput.Builder("alravo.quick_reply.text").setLabel(replyHint).build();

                NotificationCompat.Action.Builder replyAction = new NotificationCompat.Action.Builder(
                        android.R.drawable.ic_menu_send,
                        NotificationStrings.getLocalizedString(this, R.string.notification_action_reply),
                        replyIntent);
                replyAction.addRemoteInput(remoteInput);
                // Turns off system-generated suggested replies for this action.
                replyAction.setAllowGeneratedReplies(false);
                builder.addAction(replyAction.build());
            }

            builder.setStyle(messagingStyle);
            // "msg" is the standard message category, which lets the system treat this as a
            // conversation notification.
            builder.setCategory("msg");
            // Ties the notification to a per-thread shortcut with this id, if one is published.
            builder.setShortcutId("alravo_message_thread_" + threadId);
            // For messages this matches the group set above, since "alravo_" plus "messages" is
            // the same key.
            builder.setGroup("alravo_messages");
        } else {
            NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
            // BigTextStyle lets long bodies expand instead of being cut to one line.
            bigTextStyle.bigText(body);
            builder.setStyle(bigTextStyle);
        }

        try {
            NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);
            // A zero or negative id, such as a negative route hash, falls back to the low 32 bits
            // of the current time, so each such push becomes a separate notification.
            int actualNotificationId = notificationId > 0 ? notificationId : (int) System.currentTimeMillis();
            // Posting throws SecurityException when the app may not post notifications, for
            // example without the notification permission on Android 13 and later; the
            // notification is then dropped without error.
            notificationManager.notify(null, actualNotificationId, builder.build());
        } catch (SecurityException e) {
        }
    }

    @NonNull
    private String channelFor(@NonNull String category) {
        // Any category outside the listed six, including "system", maps to the system channel.
        return switch (category) {
            case "messages" -> "alravo_messages";
            case "manga" -> "alravo_manga";
            case "anime" -> "alravo_anime";
            case "forum" -> "alravo_forum";
            case "social" -> "alravo_social";
            case "security" -> "alravo_security";
            default -> "alravo_system";
        };
    }

    private final void createChannels() {
        // Channels only exist on Android O and later; older versions ignore the channel id given
        // to the builder.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NotificationManager manager = getSystemService(NotificationManager.class);

            NotificationChannel[] channels = new NotificationChannel[7];
            channels[0] = NotificationChannels.createAnimeChannel();
            channels[1] = NotificationChannels.createMangaChannel();
            channels[2] = NotificationChannels.createMessagesChannel();
            channels[3] = NotificationChannels.createForumChannel();
            channels[4] = NotificationChannels.createSocialChannel();
            channels[5] = NotificationChannels.createSecurityChannel();
            channels[6] = NotificationChannels.createSystemChannel();

            // All seven channels are registered on every call; for an existing channel the
            // platform updates only some fields, such as name and description, and keeps the
            // user's settings.
            for (NotificationChannel channel : CollectionsKt.listOf(channels)) {
                // The message sound is only set when the channel is first created
                if (Intrinsics.areEqual(channel.getId(), "alravo_messages")) {
                    if (manager.getNotificationChannel(channel.getId()) == null) {
                        // Setting the sound only before first creation matters because the sound
                        // of an existing channel cannot be changed by the app.
                        channel.setSound(
                                RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION),
                                new AudioAttributes.Builder()
                                        .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                                        .build());
                    }
                }

                manager.createNotificationChannel(channel);
            }
        }
    }

    /**
     * Returns true when either id is missing, since there is nothing to compare. Otherwise it
     * keeps the highest alerted id per thread: with 10 stored, message 9 returns false, while 11
     * is stored and returns true. The class lock makes the read, compare and write one step for
     * concurrent calls in this process.
     */
    private final boolean recordFreshMessageId(long threadId, long messageId) {
        if (threadId <= 0L || messageId <= 0L) {
            return true;
        }

        synchronized (AlravoFirebaseMessagingService.class) {
            SharedPreferences prefs = getSharedPreferences(MESSAGE_PREFS, MODE_PRIVATE);
            String lastIdKey = "last_alerted_message_" + threadId;
            long lastAlertedId = prefs.getLong(lastIdKey, 0L);

            if (messageId <= lastAlertedId) {
                return false;
            }

            prefs.edit().putLong(lastIdKey, messageId).apply();
            return true;
        }
    }

    /**
     * Reads the thread's stored history, merges the new message through
     * QuickReplyUtils.mergeMessages with the history limit, writes the merged list back and
     * returns it; a push without a thread id gets a single-entry list that is never stored.
     */
    @NonNull
    private final List<MessageEvent> appendMessageHistory(
            long threadId,
            long messageId,
            @NonNull String newMessage,
            long timestamp) {
        try {
            if (threadId <= 0L) {
                return QuickReplyUtils.mergeMessages(CollectionsKt.emptyList(), messageId, newMessage, timestamp, 1);
            }

            SharedPreferences prefs = getSharedPreferences(MESSAGE_PREFS, MODE_PRIVATE);
            List<MessageEvent> existing = new ArrayList<>();

            try {
                // A missing key reads as "[]", an empty history, and malformed JSON is ignored so
                // the merge starts from whatever entries were parsed.
                JSONArray jsonArray = new JSONArray(prefs.getString(
                        NotificationHelper.historyPreferenceKey(threadId), "[]"));
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.optJSONObject(i);
                    if (jsonObject != null) {
                        // Missing fields default to 0 and optString returns "" for a missing text,
                        // so partial entries still load.
                        long id = jsonObject.optLong("id", 0L);
                        String text = jsonObject.optString("text");
                        long at = jsonObject.optLong("at", 0L);
                        existing.add(new MessageEvent(id, at, text));
                    }
                }
            } catch (Exception e) {
            }

            List<MessageEvent> messages = QuickReplyUtils.mergeMessages(existing, messageId, newMessage, timestamp, MAX_MESSAGE_HISTORY);

            JSONArray jsonArray = new JSONArray();
            for (MessageEvent messageEvent : messages) {
                jsonArray.put(new JSONObject()
                        .put("id", messageEvent.messageId)
                        .put("text", messageEvent.text)
                        .put("at", messageEvent.sentAtMillis));
            }

            // The history is rewritten after every call, so the stored list always matches what
            // was displayed.
            prefs.edit().putString(NotificationHelper.historyPreferenceKey(threadId), jsonArray.toString()).apply();
            return messages;
        } catch (Throwable throwable) {
            // Rethrows any failure, including JSONException from the put calls, as-is rather than
            // wrapped.
            throw sneakyThrow(throwable);
        }
    }

    /**
     * Order of precedence: a chat push with a usable thread id always routes to "/messages/<id>",
     * ignoring any sent route; anime and manga pushes build a detail route only when the sent
     * route is empty or generic; everything else keeps the trimmed route or falls back to
     * "/notifications".
     */
    @NonNull
    private String resolveRoute(@NonNull Map<String, String> data, @NonNull String category) {
        String route = data.get("route");
        String routeTrimmed = route != null ? StringsKt.trim(route).toString() : null;
        String result = routeTrimmed != null ? routeTrimmed : "";

        if (Intrinsics.areEqual(category, "messages")) {
            Long threadId = null;
            for (String key : CollectionsKt.listOf(
                    new String[]{"thread_id", "conversation_id", "message_thread_id"})) {
                String value = data.get(key);
                if (value != null) {
                    Long parsed = StringsKt.toLongOrNull(value);
                    if (parsed != null) {
                        threadId = parsed;
                        if (threadId <= 0) {
                            threadId = null;
                        }
                    }
                }
                if (threadId != null) {
                    break;
                }
            }
            if (threadId != null) {
                // Example: thread_id "42" gives "/messages/42".
                return "/messages/" + threadId;
            }
        }

        // Example: anime_id 7 and episode "12" give "/anime/7?ep=12"; Uri.encode escapes the
        // episode, turning a space into %20. Without a positive anime id the route falls through
        // to the final checks.
        if (Intrinsics.areEqual(category, "anime") && (result.length() == 0 || result.equals("/notifications"))) {
            String animeId = data.get("anime_id");
            if (animeId == null) {
                animeId = data.get("animeId");
            }
            Integer animeIdInt = animeId != null ? StringsKt.toIntOrNull(animeId) : null;
            int animeIdValue = animeIdInt != null ? animeIdInt : 0;

            String episodeKey = data.get("episode_key");
            if (episodeKey == null) {
                episodeKey = data.get("episode_number");
                if (episodeKey == null) {
                    episodeKey = data.get("episode");
                }
            }
            String episode = episodeKey != null ? StringsKt.trim(episodeKey).toString() : null;
            String episodeStr = episode != null ? episode : "";

            if (animeIdValue > 0) {
                if (episodeStr.length() > 0) {
                    return "/anime/" + animeIdValue + "?ep=" + Uri.encode(episodeStr);
                }
                return "/anime/" + animeIdValue;
            }
        }

        // This branch always returns: manga 5 with language 3 gives
        // "/manga/5/read?chapter_language_id=3", manga 5 alone gives "/manga/5", and no usable id
        // gives "/manga/updates".
        if (Intrinsics.areEqual(category, "manga") && (result.length() == 0 || result.equals("/notifications") || result.equals("/manga/updates"))) {
            String mangaId = data.get("manga_id");
            if (mangaId == null) {
                mangaId = data.get("mangaId");
            }
            Integer mangaIdInt = mangaId != null ? StringsKt.toIntOrNull(mangaId) : null;
            int mangaIdValue = mangaIdInt != null ? mangaIdInt : 0;

            String languageId = data.get("chapter_language_id");
            if (languageId == null) {
                languageId = data.get("chapterLanguageId");
            }
            Integer languageIdInt = languageId != null ? StringsKt.toIntOrNull(languageId) : null;
            int chapterLanguageId = languageIdInt != null ? languageIdInt : 0;

            if (mangaIdValue > 0 && chapterLanguageId > 0) {
                return "/manga/" + mangaIdValue + "/read?chapter_language_id=" + chapterLanguageId;
            }
            if (mangaIdValue > 0) {
                return "/manga/" + mangaIdValue;
            }
            return "/manga/updates";
        }

        // Reached for other categories and for anime pushes whose id was missing or not positive.
        if (result.length() == 0) {
            return "/notifications";
        }

        return result;
    }

    /**
     * A path such as "/manga/5" parses as a hierarchical URI, so the parameter can be checked and
     * appended; an existing parameter of the same name is left untouched.
     */
    @NonNull
    private String appendRouteQuery(@NonNull String route, @NonNull String param, @NonNull String value) {
        try {
            Uri uri = Uri.parse(route);
            if (uri.getQueryParameter(param) == null) {
                return uri.buildUpon().appendQueryParameter(param, value).build().toString();
            }
        } catch (Exception e) {
        }
        // getQueryParameter throws for opaque URIs such as "mailto:x", and in that case the route
        // is returned unchanged.
        return route;
    }

    // Rethrows checked exceptions such as JSONException without wrapping them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original throwable leaves unchanged; the
        // RuntimeException return type only lets callers write "throw sneakyThrow(...)" to satisfy
        // the compiler.
        throw (T) thrown;
    }
}
