package app.messagepush;

import android.app.NotificationChannel;

/**
 * Channel ids are the stable keys. The third argument is the importance, which is higher for
 * messages and security than for the rest. Every method here needs API 26.
 */
public abstract class NotificationChannels {
    public static NotificationChannel createAnimeChannel() {
        return new NotificationChannel("alravo_anime", "Anime updates", 3);
    }

    public static NotificationChannel createForumChannel() {
        return new NotificationChannel("alravo_forum", "Forum activity", 3);
    }

    public static NotificationChannel createMangaChannel() {
        return new NotificationChannel("alravo_manga", "Manga updates", 3);
    }

    public static NotificationChannel createMessagesChannel() {
        return new NotificationChannel("alravo_messages", "Private messages", 4);
    }

    /**
     * This id must match the channel id the builders in ReplyStatusNotifier use. Only this channel
     * takes a localized name.
     */
    public static NotificationChannel createReplyDeliveryChannel(String name) {
        return new NotificationChannel("alravo_reply_delivery", name, 2);
    }

    public static NotificationChannel createSecurityChannel() {
        return new NotificationChannel("alravo_security", "Security alerts", 4);
    }

    public static NotificationChannel createSocialChannel() {
        return new NotificationChannel("alravo_social", "Social activity", 3);
    }

    public static NotificationChannel createSystemChannel() {
        return new NotificationChannel("alravo_system", "System notifications", 3);
    }
}
