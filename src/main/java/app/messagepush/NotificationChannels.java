/*
 * Factory methods that each build an Android NotificationChannel with a fixed id, a user-visible
 * name and an importance. Messages and security are high importance, reply delivery is low, and
 * the rest are default. Building the object does not register it; the caller passes it to
 * NotificationManager.createNotificationChannel, as ReplyStatusNotifier does. The ids here must
 * match the channel ids given to NotificationCompat.Builder. NotificationChannel exists only from
 * API 26, so callers guard by SDK level.
 */
package app.messagepush;

import android.app.NotificationChannel;
import android.app.NotificationManager;

public abstract class NotificationChannels {
    public static NotificationChannel createAnimeChannel() {
        return new NotificationChannel("alravo_anime", "Anime updates", NotificationManager.IMPORTANCE_DEFAULT);
    }

    public static NotificationChannel createForumChannel() {
        return new NotificationChannel("alravo_forum", "Forum activity", NotificationManager.IMPORTANCE_DEFAULT);
    }

    public static NotificationChannel createMangaChannel() {
        return new NotificationChannel("alravo_manga", "Manga updates", NotificationManager.IMPORTANCE_DEFAULT);
    }

    public static NotificationChannel createMessagesChannel() {
        return new NotificationChannel("alravo_messages", "Private messages", NotificationManager.IMPORTANCE_HIGH);
    }

    /**
     * This is the only factory that takes its name from the caller, so the label can be localized.
     * Because the id is fixed, registering the channel again with a new name renames the existing
     * channel rather than adding a second one.
     */
    public static NotificationChannel createReplyDeliveryChannel(String name) {
        return new NotificationChannel("alravo_reply_delivery", name, NotificationManager.IMPORTANCE_LOW);
    }

    public static NotificationChannel createSecurityChannel() {
        return new NotificationChannel("alravo_security", "Security alerts", NotificationManager.IMPORTANCE_HIGH);
    }

    public static NotificationChannel createSocialChannel() {
        return new NotificationChannel("alravo_social", "Social activity", NotificationManager.IMPORTANCE_DEFAULT);
    }

    public static NotificationChannel createSystemChannel() {
        return new NotificationChannel("alravo_system", "System notifications", NotificationManager.IMPORTANCE_DEFAULT);
    }
}
