package app.messagepush;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Downloads the user's own avatar for the message notifications, as SelfAvatarCache queues it.
 * (The shrunk build merged this runnable with the download service's under app.download2.DownloadRunnable.)
 */
public final class AvatarDownloadRunnable implements Runnable {
    public final String url;
    public final Context context;
    public final long ownerId;
    public final String requestHash;
    public final File file;
    public final String requestKey;

    public AvatarDownloadRunnable(String url, Context context, long ownerId, String requestHash, File file, String requestKey) {
        this.url = url;
        this.context = context;
        this.ownerId = ownerId;
        this.requestHash = requestHash;
        this.file = file;
        this.requestKey = requestKey;
    }

    /**
     * The fetched avatar is saved only while its owner and hash are still the requested ones, so a
     * newer request or a sign-out wins; the pending key is cleared whatever happens.
     */
    @Override
    public final void run() {
        try {
            Bitmap bitmap = NotificationHelper.fetchAvatarBitmap(url);
            if (bitmap != null) {
                synchronized (SelfAvatarCache.lock) {
                    SharedPreferences prefs = context.getSharedPreferences("alravo_self_avatar_v1", 0);
                    if (prefs.getLong("owner", 0L) == ownerId && requestHash.equals(prefs.getString("request_hash", ""))) {
                        try (FileOutputStream out = new FileOutputStream(file)) {
                            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                        }
                        prefs.edit().putString("saved_hash", requestHash).putLong("saved_owner", ownerId).commit();
                    }
                }
            }
        } catch (Exception e) {
            android.util.Log.w("ALRAVO-Avatar", "Unable to save avatar (" + e.getClass().getSimpleName() + ")");
        } finally {
            synchronized (SelfAvatarCache.lock) {
                if (requestKey.equals(SelfAvatarCache.pendingRequestKey)) {
                    SelfAvatarCache.pendingRequestKey = null;
                }
            }
        }
    }
}
