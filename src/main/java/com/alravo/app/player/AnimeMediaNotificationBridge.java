/*
 * Connects an ExoPlayer to a platform MediaSession and a media-style notification, and routes
 * transport input back to the player or to the owner. Play, pause, seek and the ±10 s steps act on
 * the player directly, while previous/next go to the onTransportCommand callback on the main
 * thread. updateMedia stores episode details and starts an artwork download on a single background
 * thread. The owner calls updatePlaybackState on player changes to refresh the session state and
 * notification. The instance makes itself the registry's current bridge when built, and release()
 * tears everything down and clears that entry only if it still points here.
 */
package com.alravo.app.player;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadata;
import android.media.session.MediaSession;
import android.media.session.PlaybackState;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import androidx.media3.common.C;
import androidx.media3.common.Player;
import androidx.media3.exoplayer.ExoPlayer;

import com.alravo.app.R;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.RangesKt;
import kotlin.text.StringsKt;

public final class AnimeMediaNotificationBridge {
    /**
     * Step size for rewind and fast-forward, used by both the session callbacks and the public
     * rewind()/forward() methods; the notification labels "-10s" and "+10s" match it.
     */
    private static final long SEEK_STEP_MS = 10_000L;
    /**
     * Used as the id for notify and cancel, and also as the request code of the content
     * PendingIntent.
     */
    private static final int NOTIFICATION_ID = 4203;
    private static final int REQUEST_POST_NOTIFICATIONS = 4203;
    private static final String CHANNEL_ID = "alravo_anime_playback";
    /**
     * Actions for the broadcast intents sent to AnimeMediaActionReceiver by the notification
     * buttons.
     */
    public static final String ACTION_TOGGLE = "com.alravo.app.anime.NOTIFICATION_TOGGLE";
    public static final String ACTION_PREVIOUS = "com.alravo.app.anime.NOTIFICATION_PREVIOUS";
    public static final String ACTION_NEXT = "com.alravo.app.anime.NOTIFICATION_NEXT";
    public static final String ACTION_REWIND = "com.alravo.app.anime.NOTIFICATION_REWIND";
    public static final String ACTION_FORWARD = "com.alravo.app.anime.NOTIFICATION_FORWARD";
    /**
     * The only strings ever passed to onTransportCommand.
     */
    public static final String COMMAND_PREVIOUS = "previous";
    public static final String COMMAND_NEXT = "next";

    /**
     * Static, so the runtime permission prompt is shown at most once per process, whichever bridge
     * instance triggers it.
     */
    private static volatile boolean permissionRequestedThisProcess = false;

    public static final Companion Companion = new Companion();

    private final Activity activity;
    private final ExoPlayer player;
    /**
     * Receives "previous" or "next", always on the main thread; its return value is ignored.
     */
    private final Function1<String, ?> onTransportCommand;
    private final NotificationManager notificationManager;
    /**
     * Carries transport commands, artwork results and the delayed permission retry; release()
     * clears its queue.
     */
    private final Handler mainHandler;
    /**
     * One thread, so artwork downloads run one at a time in the order they are submitted.
     */
    private final ExecutorService artworkExecutor;
    private final MediaSession mediaSession;

    private boolean released;
    /**
     * False until the first updateMedia; notifications and previous/next wait for it.
     */
    private boolean hasMedia;
    /**
     * Last duration written into the session metadata; reset on each updateMedia so the next
     * episode's duration is published again.
     */
    private long metadataDurationMs;
    private int animeId;
    private int videoId;
    private String episodeKey;
    private String title;
    private String subtitle;
    private String artworkUrl;
    /**
     * Bitmap owned by this bridge; it is recycled whenever it is replaced and on release.
     */
    private Bitmap artwork;

    public AnimeMediaNotificationBridge(
            Activity activity,
            ExoPlayer player,
            Function1<String, ?> onTransportCommand
    ) {
        this.activity = activity;
        this.player = player;
        this.onTransportCommand = onTransportCommand;
        Object systemService = activity.getSystemService(Context.NOTIFICATION_SERVICE);
        this.notificationManager = (NotificationManager) systemService;
        this.mainHandler = new Handler(Looper.getMainLooper());
        this.artworkExecutor = Executors.newSingleThreadExecutor();
        this.mediaSession = new MediaSession(activity, "ALRAVO Anime Player");
        this.metadataDurationMs = C.TIME_UNSET;
        this.animeId = 0;
        this.videoId = 0;
        this.episodeKey = "";
        this.title = "ALRAVO Anime";
        this.subtitle = "ALRAVO";
        this.artworkUrl = "";
        ensureChannel();
        mediaSession.setFlags(MediaSession.FLAG_HANDLES_MEDIA_BUTTONS | MediaSession.FLAG_HANDLES_TRANSPORT_CONTROLS);
        mediaSession.setCallback(new MediaSession.Callback() {
            @Override
            public void onPlay() {
                // Sets playWhenReady rather than calling play state directly, so playback starts
                // once the player is ready.
                player.setPlayWhenReady(true);
            }

            @Override
            public void onPause() {
                player.setPlayWhenReady(false);
            }

            @Override
            public void onStop() {
                // Stop only pauses; the media item stays loaded.
                player.setPlayWhenReady(false);
            }

            @Override
            public void onSeekTo(long positionMs) {
                // Negative targets clamp to 0; unlike seekBy, there is no upper clamp here.
                player.seekTo(Math.max(0L, positionMs));
            }

            @Override
            public void onRewind() {
                seekBy(-SEEK_STEP_MS);
            }

            @Override
            public void onFastForward() {
                seekBy(SEEK_STEP_MS);
            }

            @Override
            public void onSkipToPrevious() {
                dispatchTransport(COMMAND_PREVIOUS);
            }

            @Override
            public void onSkipToNext() {
                dispatchTransport(COMMAND_NEXT);
            }
        });
        mediaSession.setActive(true);
        // Overwrites any earlier current bridge without releasing it.
        AnimeMediaNotificationRegistry.INSTANCE.setCurrent(this);
    }

    public void updateMedia(
            int animeId,
            int videoId,
            String episodeKey,
            String title,
            String subtitle,
            String artworkUrl
    ) {
        // Calls after release are ignored.
        if (released) return;
        // Negative ids become 0, which contentIntent treats as "no anime".
        this.animeId = Math.max(0, animeId);
        this.videoId = Math.max(0, videoId);
        this.episodeKey = StringsKt.trim(episodeKey).toString();
        this.title = StringsKt.trim(title).toString();
        // A blank title or subtitle falls back to the default text.
        if (this.title.length() == 0) this.title = "ALRAVO Anime";
        this.subtitle = StringsKt.trim(subtitle).toString();
        if (this.subtitle.length() == 0) this.subtitle = "ALRAVO";
        this.hasMedia = true;
        this.metadataDurationMs = C.TIME_UNSET;

        String normalizedArtwork = StringsKt.trim(artworkUrl).toString();
        final String nextArtwork =
                StringsKt.startsWith(normalizedArtwork, "https://", false) ? normalizedArtwork : "";
        // An unchanged URL keeps the current bitmap and avoids a second download.
        if (!nextArtwork.equals(this.artworkUrl)) {
            if (this.artwork != null && !this.artwork.isRecycled()) {
                this.artwork.recycle();
            }
            this.artwork = null;
            this.artworkUrl = nextArtwork;
            if (this.artworkUrl.length() > 0) {
                // Runs asynchronously; applyArtwork later discards the result if the URL has
                // changed by then.
                loadArtwork(this.artworkUrl);
            }
        }

        // Metadata goes out first. Then the session activity gets the new route, and
        // updatePlaybackState also posts the notification.
        publishMetadata();
        mediaSession.setSessionActivity(contentIntent());
        updatePlaybackState();
    }

    public void updatePlaybackState() {
        if (released) return;
        // The player may only know the duration after it has prepared, so it is checked on every
        // state update.
        updateMetadataDurationIfNeeded();

        // Buffering is checked first, then ended maps to stopped, then playing. Any loaded item
        // otherwise counts as paused, and an empty player is none; for example, a paused player
        // with one item reports STATE_PAUSED.
        int state =
                player.getPlaybackState() == Player.STATE_BUFFERING ? PlaybackState.STATE_BUFFERING
                : player.getPlaybackState() == Player.STATE_ENDED ? PlaybackState.STATE_STOPPED
                : player.isPlaying() ? PlaybackState.STATE_PLAYING
                : player.getMediaItemCount() > 0 ? PlaybackState.STATE_PAUSED
                : PlaybackState.STATE_NONE;

        // Speed is 0 when not playing, so controllers do not extrapolate the position forward from
        // the elapsedRealtime timestamp.
        float speed = state == PlaybackState.STATE_PLAYING ? player.getPlaybackParameters().speed : 0f;

        // All eight actions are advertised whatever the current state.
        long actions =
                PlaybackState.ACTION_PLAY |
                PlaybackState.ACTION_PAUSE |
                PlaybackState.ACTION_PLAY_PAUSE |
                PlaybackState.ACTION_SEEK_TO |
                PlaybackState.ACTION_REWIND |
                PlaybackState.ACTION_FAST_FORWARD |
                PlaybackState.ACTION_SKIP_TO_PREVIOUS |
                PlaybackState.ACTION_SKIP_TO_NEXT;

        PlaybackState playbackState = new PlaybackState.Builder()
                .setActions(actions)
                .setBufferedPosition(Math.max(0L, player.getBufferedPosition()))
                .setState(
                        state,
                        Math.max(0L, player.getCurrentPosition()),
                        speed,
                        SystemClock.elapsedRealtime()
                )
                .build();
        mediaSession.setPlaybackState(playbackState);

        // The session state is always updated, but the notification only appears after
        // updateMedia.
        if (hasMedia) {
            publishNotification();
        }
    }

    public void toggle() {
        if (released) return;
        // "Will play when ready" counts as playing, so toggling during buffering pauses;
        // publishNotification uses the same test.
        if (player.isPlaying() || player.getPlayWhenReady()) {
            player.setPlayWhenReady(false);
        } else {
            player.setPlayWhenReady(true);
        }
    }

    /**
     * Like next(), this does nothing before updateMedia or after release.
     */
    public void previous() {
        dispatchTransport(COMMAND_PREVIOUS);
    }

    public void next() {
        dispatchTransport(COMMAND_NEXT);
    }

    public void rewind() {
        seekBy(-SEEK_STEP_MS);
    }

    public void forward() {
        seekBy(SEEK_STEP_MS);
    }

    public void release() {
        if (released) return;
        released = true;
        // The registry is cleared only if it still points here, so a newer bridge stays
        // registered.
        if (AnimeMediaNotificationRegistry.INSTANCE.getCurrent() == this) {
            AnimeMediaNotificationRegistry.INSTANCE.setCurrent(null);
        }
        // Drops queued transport commands, artwork results and the permission retry.
        mainHandler.removeCallbacksAndMessages(null);
        // A download that still finishes posts to the handler, and applyArtwork then sees released
        // and recycles the bitmap.
        artworkExecutor.shutdownNow();
        try {
            notificationManager.cancel(NOTIFICATION_ID);
        } catch (Exception ignored) {}
        // The session is deactivated before it is released.
        mediaSession.setActive(false);
        mediaSession.release();
        if (artwork != null && !artwork.isRecycled()) {
            artwork.recycle();
        }
        artwork = null;
    }

    private void dispatchTransport(String command) {
        if (!released && hasMedia) {
            // Posting, even from the main thread, means the callback always runs on the main
            // thread after the current work. released is checked again because release may happen
            // between post and run.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (!released) {
                        onTransportCommand.invoke(command);
                    }
                }
            });
        }
    }

    private void seekBy(long deltaMs) {
        // With no media item loaded, nothing happens.
        if (released || player.getMediaItemCount() <= 0) return;
        Long duration = player.getDuration();
        // An unknown or non-positive duration leaves only the lower bound. With a known duration
        // of 100000, position 95000 and +10000 gives 100000; position 5000 and -10000 gives 0.
        long safeDuration = duration != C.TIME_UNSET && duration > 0L ? duration : Long.MAX_VALUE;
        long next = RangesKt.coerceIn(player.getCurrentPosition() + deltaMs, 0L, safeDuration);
        player.seekTo(next);
        // Refreshes the session and notification right away instead of waiting for the owner's
        // next update.
        updatePlaybackState();
    }

    private void loadArtwork(final String url) {
        artworkExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Runs on the executor thread; a null result means failure, and then nothing is
                // posted.
                Bitmap loaded = downloadArtwork(url);
                if (loaded == null) return;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The result is applied on the main thread, where the fields and session
                        // are otherwise updated.
                        applyArtwork(url, loaded);
                    }
                });
            }
        });
    }

    /**
     * Any exception, such as a failed cast, a timeout or an IO error, yields null.
     */
    private Bitmap downloadArtwork(String url) {
        try {
            URLConnection rawConnection = new URL(url).openConnection();
            HttpURLConnection connection = (HttpURLConnection) rawConnection;
            connection.setConnectTimeout(8_000);
            connection.setReadTimeout(10_000);
            connection.setInstanceFollowRedirects(true);
            connection.setRequestProperty("User-Agent", "ALRAVO-Android/1");
            // try-with-resources closes the stream, and then the finally block disconnects.
            try (InputStream input = connection.getInputStream()) {
                Bitmap decoded = BitmapFactory.decodeStream(input);
                // decodeStream returns null for undecodable data, which is passed through as null.
                return decoded != null ? boundedArtwork(decoded) : null;
            } finally {
                connection.disconnect();
            }
        } catch (Exception ignored) {
            return null;
        }
    }

    /**
     * Scales so the longest side is 512 while keeping the aspect ratio. For example, 1024×768 has
     * scale 0.5 and becomes 512×384, and 5000×4 becomes 512×1 thanks to the minimum of 1.
     */
    private Bitmap boundedArtwork(Bitmap original) {
        int maxDimension = Math.max(original.getWidth(), original.getHeight());
        if (maxDimension <= 512) return original;

        float scale = 512f / maxDimension;
        Bitmap scaled = Bitmap.createScaledBitmap(
                original,
                Math.max(1, (int) (original.getWidth() * scale)),
                Math.max(1, (int) (original.getHeight() * scale)),
                true
        );
        // createScaledBitmap can return the same object, so the original is recycled only when a
        // new bitmap was made.
        if (scaled != original && !original.isRecycled()) {
            original.recycle();
        }
        return scaled;
    }

    private void applyArtwork(String url, Bitmap loadedArtwork) {
        // A stale result, from a changed URL or after release, is recycled instead of shown.
        if (released || !Intrinsics.areEqual(artworkUrl, url)) {
            if (!loadedArtwork.isRecycled()) {
                loadedArtwork.recycle();
            }
            return;
        }

        // The bitmap already held is recycled before it is replaced.
        if (artwork != null && artwork != loadedArtwork && !artwork.isRecycled()) {
            artwork.recycle();
        }
        artwork = loadedArtwork;
        publishMetadata();
        publishNotification();
    }

    private void publishMetadata() {
        if (released || !hasMedia) return;
        // The media id joins the fields with ":", so 12, 34 and "s1e2" give "12:34:s1e2". The
        // limit of -1 means no truncation.
        MediaMetadata.Builder builder = new MediaMetadata.Builder()
                .putString(
                        MediaMetadata.METADATA_KEY_MEDIA_ID,
                        CollectionsKt.joinToString(
                                CollectionsKt.listOf(animeId, videoId, episodeKey),
                                ":",
                                "",
                                "",
                                -1, "...",
                                null
                        )
                )
                .putString(MediaMetadata.METADATA_KEY_TITLE, title)
                .putString(MediaMetadata.METADATA_KEY_DISPLAY_TITLE, title)
                .putString(MediaMetadata.METADATA_KEY_DISPLAY_SUBTITLE, subtitle)
                .putString(MediaMetadata.METADATA_KEY_ARTIST, subtitle)
                .putString(MediaMetadata.METADATA_KEY_ALBUM, "ALRAVO Anime");

        Long duration = metadataDurationMs;
        // Duration is included only once it is known and positive.
        if (duration != C.TIME_UNSET && duration > 0L) {
            builder.putLong(MediaMetadata.METADATA_KEY_DURATION, duration);
        }
        // Both the URI keys and the bitmap keys are set, so controllers can use either.
        if (artworkUrl.length() > 0) {
            builder.putString(MediaMetadata.METADATA_KEY_ART_URI, artworkUrl);
            builder.putString(MediaMetadata.METADATA_KEY_ALBUM_ART_URI, artworkUrl);
            builder.putString(MediaMetadata.METADATA_KEY_DISPLAY_ICON_URI, artworkUrl);
        }
        if (artwork != null && !artwork.isRecycled()) {
            builder.putBitmap(MediaMetadata.METADATA_KEY_ART, artwork);
            builder.putBitmap(MediaMetadata.METADATA_KEY_ALBUM_ART, artwork);
            builder.putBitmap(MediaMetadata.METADATA_KEY_DISPLAY_ICON, artwork);
        }
        mediaSession.setMetadata(builder.build());
    }

    private void publishNotification() {
        // Without notification permission it returns quietly, and the session itself is still
        // updated.
        if (released || !hasMedia || !ensureNotificationPermission()) return;
        // From Android O on, the builder needs the channel created in ensureChannel.
        Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? new Notification.Builder(activity, CHANNEL_ID)
                : new Notification.Builder(activity);
        // Decides the ongoing flag and whether the middle button shows pause or play.
        boolean playing = player.isPlaying() || player.getPlayWhenReady();
        // Each button gets its own request code and action, so the five broadcast PendingIntents
        // stay separate.
        PendingIntent previousIntent = actionPendingIntent(ACTION_PREVIOUS, 1);
        PendingIntent rewindIntent = actionPendingIntent(ACTION_REWIND, 2);
        PendingIntent toggleIntent = actionPendingIntent(ACTION_TOGGLE, 3);
        PendingIntent forwardIntent = actionPendingIntent(ACTION_FORWARD, 4);
        PendingIntent nextIntent = actionPendingIntent(ACTION_NEXT, 5);

        // Keeps the session activity pointing at the current route, like the notification's
        // content intent.
        mediaSession.setSessionActivity(contentIntent());
        // Adds previous, rewind, play/pause, forward and next as actions 0–4, in that order.
        builder
                .setSmallIcon(R.drawable.ic_alravo_notification)
                .setContentTitle(title)
                .setContentText(subtitle)
                .setContentIntent(contentIntent())
                .setCategory(Notification.CATEGORY_TRANSPORT)
                .setVisibility(Notification.VISIBILITY_PUBLIC)
                .setOnlyAlertOnce(true)
                .setShowWhen(false)
                .setOngoing(playing)
                .addAction(new Notification.Action.Builder(
                        android.R.drawable.ic_media_previous,
                        "Previous episode",
                        previousIntent
                ).build())
                .addAction(new Notification.Action.Builder(
                        android.R.drawable.ic_media_rew,
                        "-10s",
                        rewindIntent
                ).build())
                .addAction(new Notification.Action.Builder(
                        playing ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play,
                        playing ? "Pause" : "Play",
                        toggleIntent
                ).build())
                .addAction(new Notification.Action.Builder(
                        android.R.drawable.ic_media_ff,
                        "+10s",
                        forwardIntent
                ).build())
                .addAction(new Notification.Action.Builder(
                        android.R.drawable.ic_media_next,
                        "Next episode",
                        nextIntent
                ).build())
                .setStyle(new Notification.MediaStyle()
                        .setMediaSession(mediaSession.getSessionToken())
                        .setShowActionsInCompactView(0, 2, 4));
        if (artwork != null) {
            builder.setLargeIcon(artwork);
        }

        try {
            // Failures to post are swallowed.
            notificationManager.notify(NOTIFICATION_ID, builder.build());
        } catch (Exception ignored) {}
    }

    private void ensureChannel() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return;
        // A quiet transport channel: no sound, vibration, lights or badge.
        NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                activity.getString(R.string.anime_playback_channel_name), NotificationManager.IMPORTANCE_LOW);
        channel.setShowBadge(false);
        channel.enableLights(false);
        channel.setSound(null, null);
        channel.enableVibration(false);
        channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
        // Creating a channel with an existing id again keeps the settings the user has changed.
        notificationManager.createNotificationChannel(channel);
    }

    private boolean ensureNotificationPermission() {
        // Before Android 13, posting notifications needs no runtime permission.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) return true;
        if (activity.checkSelfPermission(android.Manifest.permission.POST_NOTIFICATIONS) ==
                PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        // After the first request, later calls simply return false until the permission is
        // granted.
        if (!permissionRequestedThisProcess) {
            permissionRequestedThisProcess = true;
            try {
                activity.requestPermissions(
                        new String[]{android.Manifest.permission.POST_NOTIFICATIONS},
                        REQUEST_POST_NOTIFICATIONS
                );
                // Tries once more after 1.2 s in case the user granted the permission quickly. If
                // it is still denied, no further request is made, because the flag is already set.
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!released && hasMedia) {
                            publishNotification();
                        }
                    }
                }, 1_200L);
            } catch (Exception ignored) {}
        }
        // Returns false even right after requesting, because the grant arrives asynchronously.
        return false;
    }

    private PendingIntent contentIntent() {
        // animeId 7 with episodeKey "ep 3" gives "/anime/7?ep=ep%203". An episode key without an
        // anime id is dropped, and the route is just "/anime".
        String route = animeId > 0 ? "/anime/" + animeId : "/anime";
        if (animeId > 0 && episodeKey.length() > 0) {
            route += "?ep=" + Uri.encode(episodeKey);
        }
        Intent launchIntent = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
        // Falls back to an explicit intent for the hosting activity's own class if the package has
        // no launch intent.
        Intent intent = launchIntent != null
                ? launchIntent
                : new Intent(activity, activity.getClass());
        // Brings an existing instance of the activity forward instead of stacking a new one.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("com.alravo.app.extra.INTERNAL_ROUTE", route);
        // The fixed request code and FLAG_UPDATE_CURRENT update one shared PendingIntent with the
        // latest route extra.
        return PendingIntent.getActivity(
                activity,
                NOTIFICATION_ID,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
        );
    }

    private PendingIntent actionPendingIntent(String action, int requestCode) {
        Intent intent = new Intent(activity, AnimeMediaActionReceiver.class).setAction(action);
        return PendingIntent.getBroadcast(
                activity,
                requestCode,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
        );
    }

    private void updateMetadataDurationIfNeeded() {
        if (!hasMedia) return;
        long duration = player.getDuration();
        // Republishes only when a known duration changes, so metadata is not rebuilt on every
        // state update.
        if (duration != C.TIME_UNSET && duration > 0 && duration != metadataDurationMs) {
            metadataDurationMs = duration;
            publishMetadata();
        }
    }

    public static final class Companion {
        private Companion() {}
    }
}
