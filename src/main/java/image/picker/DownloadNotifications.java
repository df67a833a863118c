/*
 * Builds and posts the per-job download notification from a job's JSON fields: id, state, title or
 * fileName, byte counts and error. On Android O and later the low-importance channel is created
 * before each build. updateNotification is the entry point: it skips jobs without an id, cancels
 * the notification of removed jobs, and otherwise posts under notificationId so each update
 * replaces the last. Action buttons are broadcast PendingIntents to DownloadActionReceiver that
 * carry the job id in the download_id extra.
 */
package image.picker;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.alravo.app.downloads.DownloadActionReceiver;

import org.json.JSONObject;

/**
 * The download notification: one per job, under a stable id. Queued and running jobs show their
 * progress with Pause and Cancel; a paused or failed job offers Retry and Remove; a finished one
 * offers Remove.
 */
public final class DownloadNotifications {

    /**
     * The same id is used to create the channel and for every builder, and creating a channel that
     * already exists does not reset the user's settings for it.
     */
    private static final String CHANNEL_ID = "alravo_downloads";

    private DownloadNotifications() {}

    /** Null-safe equality, as the merged value classes (the Firebase options) compare fields. */
    public static boolean equal(Object a, Object b) {
        return java.util.Objects.equals(a, b);
    }

    /** A field's hash, 0 for null. */
    public static int hash(Object value) {
        return java.util.Objects.hashCode(value);
    }

    /** The same formula as the job's JobScheduler id, so one job keeps one notification. */
    public static int notificationId(String id) {
        // Masking to 30 bits makes the value non-negative, and the offset keeps every id at 40000
        // or above. A hash of -1 masks to 1073741823 and gives 1073781823, which is still below
        // Integer.MAX_VALUE.
        return (id.hashCode() & 0x3fffffff) + 40000;
    }

    public static Notification buildNotification(Context context, JSONObject job) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.getSystemService(NotificationManager.class).createNotificationChannel(
                    new NotificationChannel(CHANNEL_ID, "Unduhan", NotificationManager.IMPORTANCE_LOW));
        }
        String id = job.optString("id");
        String state = job.optString("state");
        String title = job.optString("title");
        // A blank title falls back to fileName, which may itself be empty.
        if (title.trim().isEmpty()) {
            title = job.optString("fileName");
        }
        long done = job.optLong("downloadedBytes", 0L);
        // -1 marks an unknown total; any total of 0 or below gives an indeterminate bar with no
        // percentage.
        long total = job.optLong("totalBytes", -1L);
        // Only these two states make the notification ongoing and get the pause and cancel
        // buttons.
        boolean active = state.equals("queued") || state.equals("downloading");
        // setOnlyAlertOnce keeps repeated progress posts under the same id from alerting again.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setContentTitle("ALRAVO \u00b7 " + title)
                .setOnlyAlertOnce(true)
                .setOngoing(active);
        switch (state) {
            case "downloading":
                // The percentage uses integer division on a 0 to 100 scale, so 512 of 2048 bytes
                // shows 25 and 2047 of 2048 shows 99.
                builder.setSmallIcon(android.R.drawable.stat_sys_download)
                        .setContentText(total > 0L ? "Mengunduh " + (done * 100L / total) + "%" : "Mengunduh")
                        .setProgress(100, total > 0L ? (int) (done * 100L / total) : 0, total <= 0L);
                break;
            // A queued job always gets an indeterminate bar, whatever its byte counts.
            case "queued":
                builder.setSmallIcon(android.R.drawable.stat_sys_download)
                        .setContentText("Dalam antrean").setProgress(0, 0, true);
                break;
            case "completed":
                builder.setSmallIcon(android.R.drawable.stat_sys_download_done).setContentText("Selesai");
                break;
            case "paused":
                builder.setSmallIcon(android.R.drawable.stat_sys_download_done).setContentText("Dijeda");
                break;
            case "cancelled":
                builder.setSmallIcon(android.R.drawable.stat_sys_download_done).setContentText("Dibatalkan");
                break;
            // Any other state, including failed and unrecognised ones, gets the error icon and the
            // job's error text, or the state name when no error is stored.
            default:
                builder.setSmallIcon(android.R.drawable.stat_notify_error)
                        .setContentText("Gagal: " + job.optString("error", state));
                break;
        }
        if (active) {
            builder.addAction(0, "Jeda", action(context, "com.alravo.app.download.PAUSE", id));
            builder.addAction(0, "Batal", action(context, "com.alravo.app.download.CANCEL", id));
        } else {
            // Completed and cancelled jobs get only the remove button; paused and failed ones can
            // also be resumed.
            if (state.equals("paused") || state.equals("failed")) {
                builder.addAction(0, "Lanjutkan", action(context, "com.alravo.app.download.RETRY", id));
            }
            builder.addAction(0, "Hapus", action(context, "com.alravo.app.download.REMOVE", id));
        }
        return builder.build();
    }

    /** Shows the job's current state; a removed job's notification goes away. */
    public static void updateNotification(Context context, JSONObject job) {
        String id = job.optString("id");
        // Without an id there is no notification id to post under, so nothing is shown.
        if (id.isEmpty()) {
            return;
        }
        if (job.optString("state").equals("removed")) {
            clearNotification(context, id);
            return;
        }
        try {
            NotificationManagerCompat.from(context).notify(notificationId(id), buildNotification(context, job));
        } catch (SecurityException ignored) {
            // Without the notification permission the download goes on unseen.
        }
    }

    public static void clearNotification(Context context, String id) {
        NotificationManagerCompat.from(context).cancel(notificationId(id));
    }

    private static PendingIntent action(Context context, String action, String id) {
        Intent intent = new Intent(context, DownloadActionReceiver.class).setAction(action).putExtra("download_id", id);
        // PendingIntent matching ignores extras, so two jobs' intents for the same action would
        // otherwise match. Mixing the id into the request code keeps them apart, and
        // FLAG_UPDATE_CURRENT refreshes the extra when one does match. Android 12 and later
        // require an explicit mutability flag, here FLAG_IMMUTABLE.
        return PendingIntent.getBroadcast(context, (action + id).hashCode(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
