/*
 * Keeps a copy of the owner's own avatar for notifications in a fixed file in the app's files
 * directory, with its state in a private preferences file. saveSelfAvatar hashes the validated
 * avatar URL with SHA-256 and records the owner and that hash. When the owner changes or no usable
 * avatar exists, it clears the file and the shared avatarCache. When the saved file is missing or
 * stale, it queues a DownloadRunnable on a single background thread. The preference and file
 * checks run under lock, and pendingRequestKey keeps the same owner and hash from being queued
 * twice in a row.
 */
package app.messagepush;

import android.content.Context;
import android.content.SharedPreferences;

import com.alravo.app.MainActivity;
import com.alravo.app.notifications.AlravoFirebaseMessagingService;

import java.io.File;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.download2.DownloadRunnable;

import com.alravo.app.player.PlayerFunction;

import kotlin.collections.ArraysKt;

public abstract class SelfAvatarCache {
    public static final ExecutorService executor;
    public static final Object lock;
    /**
     * Key of the most recently queued download, as owner:hash. This method reads and writes it
     * only while holding lock.
     */
    public static String pendingRequestKey;

    static {
        lock = new Object();
        // Runs downloads one at a time, in submission order.
        executor = Executors.newSingleThreadExecutor();
    }

    public static void saveSelfAvatar(MainActivity activity, long ownerId, String avatarUrl) throws NoSuchAlgorithmException {
        Context applicationContext = activity.getApplicationContext();
        URL allowedUrl = QuickReplyUtils.toAllowedUrl(avatarUrl);
        String urlValue = allowedUrl != null ? allowedUrl.toString() : null;
        String requestHash;
        if (ownerId > 0 && urlValue != null) {
            MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
            byte[] avatarBytes = urlValue.getBytes(java.nio.charset.StandardCharsets.UTF_8);
            byte[] digest = messageDigest.digest(avatarBytes);
            // Joins the 32 digest bytes with no separator or prefix. Each byte is formatted by
            // PlayerFunction(21), and the limit of -1 means no truncation.
            requestHash = ArraysKt.joinToString(digest, "", "", "", -1, "...", new PlayerFunction(21));
        } else {
            // An empty hash stands for a non-positive owner or a URL that toAllowedUrl rejected.
            requestHash = "";
        }
        File file = new File(applicationContext.getFilesDir(), "alravo_self_notification_avatar.png");
        synchronized (lock) {
            SharedPreferences sharedPreferences = applicationContext.getSharedPreferences("alravo_self_avatar_v1", Context.MODE_PRIVATE);
            // A non-positive owner drops all stored values, the avatar file and every cached
            // bitmap. commit writes the cleared preferences synchronously.
            if (ownerId <= 0) {
                sharedPreferences.edit().clear().commit();
                file.delete();
                synchronized (AlravoFirebaseMessagingService.avatarCache) {
                    AlravoFirebaseMessagingService.avatarCache.evictAll();
                }
                return;
            }
            // A different owner or no avatar invalidates the saved file and cached bitmaps.
            if (sharedPreferences.getLong("owner", 0) != ownerId || requestHash.length() == 0) {
                file.delete();
                sharedPreferences.edit().remove("saved_hash").remove("saved_owner").commit();
                synchronized (AlravoFirebaseMessagingService.avatarCache) {
                    AlravoFirebaseMessagingService.avatarCache.evictAll();
                }
            }
            // Owner and hash are written synchronously. If that write fails, or there is no avatar
            // to fetch, the method stops without queuing a download.
            if (!sharedPreferences.edit().putLong("owner", ownerId).putString("request_hash", requestHash).commit() || requestHash.length() == 0) {
                return;
            }
            // A download is needed only when the file is missing or saved_hash differs from the
            // requested hash.
            if (!file.isFile() || !requestHash.equals(sharedPreferences.getString("saved_hash", ""))) {
                StringBuilder sb = new StringBuilder();
                sb.append(ownerId);
                sb.append(':');
                sb.append(requestHash);
                String requestKey = sb.toString();
                // Owner 7 gives a key of 7 and a colon followed by the hash. A repeat call with
                // the same pair queues nothing further.
                if (!requestKey.equals(pendingRequestKey)) {
                    pendingRequestKey = requestKey;
                    executor.execute(new DownloadRunnable(urlValue, applicationContext, ownerId, requestHash, file, requestKey));
                }
            }
        }
    }
}
