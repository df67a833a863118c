/*
 * Runs one of two jobs on a background thread, chosen by the constructor used. Kind 0 hands its
 * captured fields unchanged to UserInitiatedDownloadService.runJob. Kind 1 fetches an avatar
 * bitmap and writes it as PNG. Each constructor fills only its own kind's fields and leaves the
 * rest null or zero. The avatar path shares SelfAvatarCache.lock and the alravo_self_avatar_v1
 * preferences with SelfAvatarCache, and it clears that class's pendingRequestKey when it is done.
 */
package app.download2;

import android.app.job.JobParameters;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;

import app.messagepush.NotificationHelper;
import app.messagepush.SelfAvatarCache;

import com.alravo.app.downloads.UserInitiatedDownloadService;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Merged download runnables; the constructor fixes the kind. Kind 0: the user-initiated job's
 * thread body, which runs the download for one start of the job. Kind 1: the user's own avatar for
 * the message notifications, as SelfAvatarCache queues it.
 */
public final class DownloadRunnable implements Runnable {
    /**
     * 0 or 1, set by the constructor; run reads it to choose the body, and only that body's fields
     * are set.
     */
    private final int kind;
    private UserInitiatedDownloadService service;
    private String id;
    private long generation;
    private AtomicInteger state;
    private JobParameters parameters;
    private String executionKey;
    private String url;
    private Context context;
    private long ownerId;
    private String requestHash;
    private File file;
    private String requestKey;

    public DownloadRunnable(UserInitiatedDownloadService service, String id, long generation, AtomicInteger state,
            JobParameters parameters, String executionKey) {
        this.kind = 0;
        this.service = service;
        this.id = id;
        this.generation = generation;
        this.state = state;
        this.parameters = parameters;
        this.executionKey = executionKey;
    }

    public DownloadRunnable(String url, Context context, long ownerId, String requestHash, File file, String requestKey) {
        this.kind = 1;
        this.url = url;
        this.context = context;
        this.ownerId = ownerId;
        this.requestHash = requestHash;
        this.file = file;
        this.requestKey = requestKey;
    }

    @Override
    public final void run() {
        // Any kind other than 0 runs the avatar body.
        switch (this.kind) {
            case 0:
                UserInitiatedDownloadService.runJob(this.service, this.id, this.generation, this.state, this.parameters,
                        this.executionKey);
                return;
            default:
                saveAvatar();
        }
    }

    /**
     * The fetched avatar is saved only while its owner and hash are still the requested ones, so a
     * newer request or a sign-out wins; the pending key is cleared whatever happens.
     */
    private void saveAvatar() {
        try {
            // The fetch happens outside the lock, so a slow download does not hold up other code
            // that waits on SelfAvatarCache.lock.
            Bitmap bitmap = NotificationHelper.fetchAvatarBitmap(url);
            if (bitmap != null) {
                synchronized (SelfAvatarCache.lock) {
                    // The preferences are read again under the lock, so the owner and hash check
                    // and the write below see one consistent request.
                    SharedPreferences prefs = context.getSharedPreferences("alravo_self_avatar_v1", 0);
                    // Owner 0 is the default when none is stored, as after signing out, so a
                    // request made for a real owner then saves nothing.
                    if (prefs.getLong("owner", 0L) == ownerId && requestHash.equals(prefs.getString("request_hash", ""))) {
                        // try-with-resources closes the file even when compress throws; PNG is
                        // lossless and ignores the quality of 100.
                        try (FileOutputStream out = new FileOutputStream(file)) {
                            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                        }
                        // commit writes synchronously while the lock is still held, so saved_hash
                        // only ever names a file that is already written when the lock is
                        // released.
                        prefs.edit().putString("saved_hash", requestHash).putLong("saved_owner", ownerId).commit();
                    }
                }
            }
        } catch (Exception e) {
            // Any failure is logged with the exception's class name only, not its message or the
            // URL.
            android.util.Log.w("ALRAVO-Avatar", "Unable to save avatar (" + e.getClass().getSimpleName() + ")");
        } finally {
            synchronized (SelfAvatarCache.lock) {
                // Cleared only while the pending key is still this request's, so a newer request's
                // key stays in place.
                if (requestKey.equals(SelfAvatarCache.pendingRequestKey)) {
                    SelfAvatarCache.pendingRequestKey = null;
                }
            }
        }
    }
}
