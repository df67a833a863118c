/*
 * Bridges the Flutter UI to the native downloads, notifications, folder picker and music player.
 * configureFlutterEngine creates the main channel and sends every Dart call to onMethodCall's
 * switch. onCreate registers the push, download-change and network listeners; onDestroy removes
 * them and nulls the channel, which every outgoing call checks first. Music commands go to
 * MusicPlaybackService as Intents, and the service reports back through the static activity field
 * that this class sets. A folder pick spans two calls: pickFolder stores the pending Result, and
 * onActivityResult answers it.
 */
package com.alravo.app;

import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import app.download2.DownloadManager;
import app.download2.DownloadRegistry;
import app.download2.MuxBundleStore;
import app.firebase.TransportCommandListener;
import app.music.downloads.MusicLibraryUtils;
import app.messagepush.NotificationHelper;
import app.messagepush.SelfAvatarCache;
import app.platform.PlatformUtils;
import app.receiver.ActivityIntentHandler;
import app.receiver.ActivityRunnable;
import app.receiver.ConnectivityCallback;
import app.receiver.DownloadChangedReceiver;
import app.receiver.PushMessageReceiver;

import com.alravo.app.player.AnimePlayerViewFactory;
import com.alravo.app.music.MusicPlaybackService;

import downloads.MusicEntry;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import s2.DispatchTask;

import webview.tracking.DiagnosticsChannel;
import webview.tracking.ViewTreeLogger;

/**
 * The app's start. Dart calls the native parts on the main channel, whose methods are named after
 * the Java methods they route to; the receivers call Dart back through {@link #channel}.
 */
public class MainActivity extends FlutterActivity {

    /** The main channel; null until the engine is configured and after the activity is destroyed. */
    public MethodChannel channel;
    /**
     * Built from the same messenger as channel, in configureFlutterEngine.
     */
    public DiagnosticsChannel diagnosticsChannel;
    /** The answer owed to Dart for the folder picker that is open; null when none is. */
    private MethodChannel.Result pendingFolderPick;
    /**
     * Request codes that let onActivityResult tell the two pickers apart and ignore results of any
     * other request.
     */
    private static final int REQUEST_VIDEO_OUTPUT_FOLDER = 1;
    private static final int REQUEST_DOWNLOAD_LOCATION = 2;
    private PushMessageReceiver pushMessageReceiver;
    private DownloadChangedReceiver downloadChangedReceiver;
    private ConnectivityCallback connectivityCallback;

    @Override
    public void configureFlutterEngine(FlutterEngine flutterEngine) {
        super.configureFlutterEngine(flutterEngine);
        BinaryMessenger messenger = flutterEngine.getDartExecutor().getBinaryMessenger();
        // The channel name has to match the one the Dart side opens, or Dart's calls find no
        // handler.
        channel = new MethodChannel(messenger, "com.alravo.app/main");
        // A method reference keeps onMethodCall private; Flutter delivers each call on this
        // channel to it on the main thread.
        channel.setMethodCallHandler(this::onMethodCall);
        diagnosticsChannel = new DiagnosticsChannel(messenger);
        // The view type string is what Dart names to create the anime player view, so the two have
        // to match.
        flutterEngine.getPlatformViewsController().getRegistry().registerViewFactory(
                "com.alravo.app/anime_player", new AnimePlayerViewFactory(this, messenger));
        // firebase_core, as the engine's plugin registry attaches it.
        new TransportCommandListener().onAttachedToEngine(new FlutterPlugin.FlutterPluginBinding(getApplicationContext(), messenger));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // One receiver takes both the token action and the message action.
        IntentFilter pushFilter = new IntentFilter("com.alravo.app.PUSH_TOKEN");
        pushFilter.addAction("com.alravo.app.PUSH_MESSAGE");
        pushMessageReceiver = new PushMessageReceiver(this);
        PlatformUtils.registerReceiverCompat(this, pushMessageReceiver, pushFilter);
        downloadChangedReceiver = new DownloadChangedReceiver(this);
        PlatformUtils.registerReceiverCompat(this, downloadChangedReceiver,
                new IntentFilter("com.alravo.app.DOWNLOAD_CHANGED"));
        connectivityCallback = new ConnectivityCallback(this);
        // The callback is told about default-network changes on a connectivity thread, not the
        // main thread; emitNetworkState moves the work to the main thread.
        getSystemService(ConnectivityManager.class).registerDefaultNetworkCallback(connectivityCallback);
        // Posted to the decor view, so it runs later on the main thread rather than inside
        // onCreate.
        getWindow().getDecorView().post(new ActivityRunnable(this, 0));
        // A cold start from a notification carries its route in the launch intent; onNewIntent
        // handles an activity that is already running.
        openRoute(getIntent());
        // Claims the player's callback slot; onDestroy clears it only while it still points here.
        MusicPlaybackService.activity = this;
    }

    /** A tapped notification brings the app back (singleTop) with the route it opens. */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent() current for later reads; without it, getIntent() would still
        // return the launch intent.
        setIntent(intent);
        openRoute(intent);
    }

    /** The notifications' in-app route (/messages/42, /anime/15?ep=3, ...) goes to Dart's navigator. */
    private void openRoute(Intent intent) {
        String route = intent == null ? null : intent.getStringExtra("com.alravo.app.extra.INTERNAL_ROUTE");
        // Before the engine exists, the route is dropped rather than queued.
        if (route != null && getFlutterEngine() != null) {
            getFlutterEngine().getNavigationChannel().pushRoute(route);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Logs only while a diagnostics call has turned the dumps on.
        ViewTreeLogger.dumpViewTree(this);
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(pushMessageReceiver);
        unregisterReceiver(downloadChangedReceiver);
        getSystemService(ConnectivityManager.class).unregisterNetworkCallback(connectivityCallback);
        ViewTreeLogger.reset();
        // Compared first, so that a newer activity that has already taken the slot keeps it.
        if (MusicPlaybackService.activity == this) {
            MusicPlaybackService.activity = null;
        }
        // Nulled before super.onDestroy, so dispatch methods that run later find no channel and
        // send nothing.
        channel = null;
        super.onDestroy();
    }

    /** Called from the network callback's thread: the state is sent to Dart from the main thread. */
    public void emitNetworkState() {
        // Only queues ActivityRunnable kind 1 on the main thread; nothing is sent from the calling
        // thread.
        runOnUiThread(new ActivityRunnable(this, 1));
    }

    /** Sends onNetworkState {usable} to Dart: usable is true when the default network has internet. */
    public static void dispatchNetworkState(MainActivity activity) {
        MethodChannel channel = activity.channel;
        // Once the activity is destroyed there is no channel, and the network state is dropped,
        // not queued.
        if (channel == null) {
            return;
        }
        ConnectivityManager connectivity = activity.getSystemService(ConnectivityManager.class);
        NetworkCapabilities capabilities =
                connectivity.getNetworkCapabilities(connectivity.getActiveNetwork());
        // When no capabilities come back for the active network, usable is false, and so it is for
        // a network without INTERNET.
        boolean usable = capabilities != null
                && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        // No result callback is passed, so any answer from Dart is ignored.
        channel.invokeMethod("onNetworkState", Collections.singletonMap("usable", usable), null);
    }

    /**
     * Downloads whose scheduled run was lost (the process or the device restarted) are scheduled
     * again; scheduling the same generation twice keeps one run. Then stalled mux bundles.
     */
    public static void runDownloadRecovery(MainActivity activity) {
        try {
            // Runs before the snapshot below, so the loop reads the registry as resolveConflicts
            // leaves it.
            DownloadManager.resolveConflicts(activity);
            for (Object item : DownloadRegistry.INSTANCE.snapshotJobs(activity)) {
                JSONObject job = (JSONObject) item;
                String state = job.optString("state");
                // Any other state is left unscheduled.
                if (state.equals("queued") || state.equals("downloading")) {
                    DownloadManager.scheduleWork(activity, job);
                }
            }
            MuxBundleStore.INSTANCE.recoverStalledBundles(activity);
        } catch (Exception e) {
            Log.w("ALRAVO-DL", "download recovery failed", e);
        }
    }

    /** The jobs the list shows: the registry's snapshot without the hidden ones, as JSON. */
    public static String snapshotJobs(MainActivity activity) {
        ArrayList shown = new ArrayList();
        for (Object item : DownloadRegistry.INSTANCE.snapshotJobs(activity)) {
            // A job without the flag counts as shown, through optBoolean's false default.
            if (!((JSONObject) item).optBoolean("hiddenFromJobs", false)) {
                shown.add(item);
            }
        }
        return DownloadRegistry.jobsToJson(shown);
    }

    /** A JSON argument as text: Dart sends it encoded, the console may send it as a value. */
    private static String json(Object arguments) {
        // Example: a Dart Map becomes JSONObject text and a List becomes JSONArray text, through
        // JSONObject.wrap.
        return arguments instanceof String ? (String) arguments : JSONObject.wrap(arguments).toString();
    }

    /**
     * The system folder picker's answer: the app takes the persistable read and write grant on the
     * picked tree, then saves it as the video output folder or the download location and answers
     * its description (JSON text). A folder without a usable grant is answered with the
     * SecurityException; a cancelled picker with null.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Read before the request-code check, so a result for some other request leaves the
        // pending answer in place.
        MethodChannel.Result result = pendingFolderPick;
        if ((requestCode != REQUEST_VIDEO_OUTPUT_FOLDER && requestCode != REQUEST_DOWNLOAD_LOCATION)
                || result == null) {
            return;
        }
        // Cleared before answering, so a repeated or late result for the same code is ignored.
        pendingFolderPick = null;
        Uri uri = data != null ? data.getData() : null;
        // A cancelled picker returns a non-OK code or no data; either counts as a cancel, and Dart
        // gets null rather than an error.
        if (resultCode != RESULT_OK || uri == null) {
            result.success(null);
            return;
        }
        try {
            // Without a persistable grant the tree Uri stops working after the app restarts; a
            // tree the picker did not grant makes this throw SecurityException.
            getContentResolver().takePersistableUriPermission(uri,
                    Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            // saveVideoOutputFolder's JSON object is sent as text; setDownloadLocation's result is
            // sent as it comes.
            result.success(requestCode == REQUEST_VIDEO_OUTPUT_FOLDER
                    ? PlatformUtils.saveVideoOutputFolder(this, uri).toString()
                    : DownloadManager.setDownloadLocation(this, uri));
        } catch (JSONException | RuntimeException e) {
            // The error code is the exception's simple name, such as SecurityException, and the
            // details are its message.
            result.error(e.getClass().getSimpleName(), e.getMessage(), null);
        }
    }

    /** Opens the system folder picker; Dart is answered once it returns (onActivityResult). */
    private void pickFolder(MethodChannel.Result result, int requestCode) {
        // Stored before the picker starts, since its result can only arrive after this call
        // returns.
        pendingFolderPick = result;
        // The request code comes back with the picker's result and selects what onActivityResult
        // saves.
        startActivityForResult(new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE), requestCode);
    }

    /** The language of the notification texts (NotificationStrings); null or unknown: the device's. */
    public void setNotificationLanguage(String language) {
        // A null language removes the key, which means the device language; apply() saves in the
        // background, so this returns before the write reaches disk.
        getSharedPreferences("alravo_notification_ui", MODE_PRIVATE).edit()
                .putString("language", language).apply();
    }

    /** A muted thread's pushes still reach Dart but post no notification. */
    public void setThreadMuted(long threadId, boolean muted) {
        // Example: thread 42 is stored as muted_thread_42; unmuting writes false rather than
        // removing the key.
        getSharedPreferences("alravo_message_notifications", MODE_PRIVATE).edit()
                .putBoolean("muted_thread_" + threadId, muted).apply();
    }

    /** The last push token the messaging service saved, or null; it may have come while no Dart listened. */
    public String getPushToken() {
        return getSharedPreferences("alravo_push", MODE_PRIVATE).getString("fcm_token", null);
    }

    /**
     * Sends a music command to the player service, with the extras that the selected
     * ActivityIntentHandler helpers take from the call; Dart is answered with the command's name
     * once it is sent. The state follows as onMusicState.
     */
    private void sendMusicCommand(MethodCall call, MethodChannel.Result result, String command, int... selectors) {
        // Every command goes to the service as one explicit Intent, with the command's name under
        // EXTRA_COMMAND.
        Intent intent = new Intent(this, MusicPlaybackService.class).setAction(MusicPlaybackService.ACTION_COMMAND)
                .putExtra(MusicPlaybackService.EXTRA_COMMAND, command);
        // Selectors run in the order given, and a later helper's putExtra replaces an extra of the
        // same name set by an earlier one.
        for (int selector : selectors) {
            new ActivityIntentHandler(call, selector).apply(intent);
        }
        // Set on every command, so the service reports to the activity that sent the latest one.
        MusicPlaybackService.activity = this;
        // startService delivers the Intent to the service's onStartCommand, which posts it to the
        // service's main-thread handler.
        startService(intent);
        // Posted rather than answered inline, so Dart's reply comes after the current message
        // finishes.
        new Handler(getMainLooper()).post(new DispatchTask(9, result, command));
    }

    public static Intent putRepeatModeExtra(MethodCall call, Intent intent) {
        // Dart integers arrive as Integer or Long, so longArgument reads any Number and the cast
        // narrows it; a missing argument becomes 0, which is also REPEAT_MODE_OFF.
        return intent.putExtra("repeatMode", (int) longArgument(call, "repeatMode"));
    }

    public static Intent putQueueStartExtras(MethodCall call, Intent intent) {
        // A missing startIndex starts at item 0, and a missing startPositionMs starts at 0 ms.
        return intent.putExtra("startIndex", (int) longArgument(call, "startIndex"))
                .putExtra("startPositionMs", longArgument(call, "startPositionMs"));
    }

    /** The queue: a JSON array of {id, url, title, artist}, or of downloaded track ids alone. */
    public static Intent putQueueJsonExtra(MethodCall call, Intent intent) {
        // Stored as JSON text, which the service parses in queueItems.
        return intent.putExtra("queue", json(call.argument("queue")));
    }

    public static Intent putQueueIndexExtras(MethodCall call, Intent intent) {
        // The queue and an index go together; a missing index is sent as 0.
        return putQueueJsonExtra(call, intent).putExtra("index", (int) longArgument(call, "index"));
    }

    public static Intent putItemPositionExtras(MethodCall call, Intent intent) {
        // Reuses putIndexExtra, then adds the position within that item.
        return putIndexExtra(call, intent).putExtra("positionMs", longArgument(call, "positionMs"));
    }

    public static Intent putIndexExtra(MethodCall call, Intent intent) {
        return intent.putExtra("index", (int) longArgument(call, "index"));
    }

    public static Intent putMoveIndexExtras(MethodCall call, Intent intent) {
        // Both default to 0 when absent, which makes the move a no-op.
        return intent.putExtra("from", (int) longArgument(call, "from")).putExtra("to", (int) longArgument(call, "to"));
    }

    public static Intent putCountExtra(MethodCall call, Intent intent) {
        // A missing count is sent as 0; the service's default of 1 applies only when the extra is
        // absent from the Intent.
        return intent.putExtra("count", (int) longArgument(call, "count"));
    }

    public static Intent putSeekPositionExtra(MethodCall call, Intent intent) {
        return intent.putExtra("positionMs", longArgument(call, "positionMs"));
    }

    public static Intent putEnabledExtra(MethodCall call, Intent intent) {
        // Only a Boolean true enables; null or any other value disables.
        return intent.putExtra("enabled", Boolean.TRUE.equals(call.argument("enabled")));
    }

    /** The player's state reaches Dart as onMusicState (see MusicPlaybackService). */
    public static void dispatchMusicState(MainActivity activity, Map<String, Object> state) {
        // Once the channel is gone, the state is dropped, not queued.
        if (activity.channel != null) {
            activity.channel.invokeMethod("onMusicState", state, null);
        }
    }

    /** A control of the media session (notification, headset) reaches Dart as onMusicRemoteCommand. */
    public static void sendMusicRemoteCommand(MainActivity activity, String action) {
        if (activity.channel != null) {
            activity.channel.invokeMethod("onMusicRemoteCommand", Collections.singletonMap("action", action), null);
        }
    }

    public static void resolveWithString(MethodChannel.Result result, String value) {
        result.success(value);
    }

    /** The downloaded music (MediaStore, legacy folder, picked folder), newest first, as JSON text. */
    public static String queryMusicFiles(MainActivity activity) throws Exception {
        // Each entry is converted with the same toJsonObject that findTrackById's answer uses, so
        // both have one shape.
        JSONArray tracks = new JSONArray();
        for (Object entry : MusicLibraryUtils.queryMusicFiles(activity)) {
            tracks.put(MusicLibraryUtils.toJsonObject((MusicEntry) entry));
        }
        return tracks.toString();
    }

    private static long longArgument(MethodCall call, String key) {
        // call.argument returns null for an absent key; a value that is not a Number would throw
        // ClassCastException, which reaches onMethodCall's catch.
        Number value = call.argument(key);
        return value == null ? 0L : value.longValue();
    }

    private void onMethodCall(MethodCall call, MethodChannel.Result result) {
        DownloadManager downloads = DownloadManager.instance;
        try {
            switch (call.method) {
                // Both pickers answer later, from onActivityResult, so these two cases return
                // without touching result.
                case "saveVideoOutputFolder":
                    pickFolder(result, REQUEST_VIDEO_OUTPUT_FOLDER);
                    return;
                case "setDownloadLocation":
                    pickFolder(result, REQUEST_DOWNLOAD_LOCATION);
                    return;
                case "describeVideoOutputLocation":
                    result.success(PlatformUtils.describeVideoOutputLocation(this).toString());
                    return;
                case "clearVideoOutputLocation":
                    result.success(PlatformUtils.clearVideoOutputLocation(this).toString());
                    return;
                case "enqueue":
                    // The arguments reach DownloadManager as JSON text whether Dart sent a string
                    // or a map.
                    result.success(downloads.enqueue(this, json(call.arguments)));
                    return;
                case "enqueueBatch":
                    result.success(downloads.enqueueBatch(this, json(call.arguments)));
                    return;
                case "pause":
                    // An absent id is passed on as null.
                    result.success(downloads.pause(this, call.argument("id")));
                    return;
                case "resume":
                    result.success(downloads.resume(this, call.argument("id")));
                    return;
                case "cancel":
                    result.success(downloads.cancel(this, call.argument("id")));
                    return;
                case "remove":
                    result.success(downloads.remove(this, call.argument("id")));
                    return;
                case "refreshUrl": {
                    // A missing size (0) drops the pinned size, as any size below 1 does.
                    String sha256 = call.argument("sha256");
                    result.success(downloads.refreshUrl(this, call.argument("id"), call.argument("url"),
                            longArgument(call, "exactBytes"), sha256 == null ? "" : sha256));
                    return;
                }
                case "clearJobs":
                    // An absent deleteFiles, or any value but true, keeps the files.
                    result.success(downloads.clearJobs(this, Boolean.TRUE.equals(call.argument("deleteFiles"))));
                    return;
                case "hideFromJobs":
                    result.success(downloads.hideFromJobs(this, call.argument("id")));
                    return;
                case "snapshotJobs":
                    // Uses the filtered list, so hidden jobs never reach the list.
                    result.success(snapshotJobs(this));
                    return;
                case "storageStatus":
                    result.success(DownloadManager.storageStatus(this));
                    return;
                case "buildHistoryJson":
                    result.success(MuxBundleStore.INSTANCE.buildHistoryJson(this));
                    return;
                case "readDiagnostics":
                    result.success(DownloadManager.readDiagnostics(this).toString());
                    return;
                case "saveSelfAvatar": {
                    String url = call.argument("url");
                    // Signing out (ownerId 0) may come with no URL.
                    SelfAvatarCache.saveSelfAvatar(this, longArgument(call, "ownerId"), url == null ? "" : url);
                    result.success(null);
                    return;
                }
                case "cancelThreadNotification":
                    NotificationHelper.cancelThreadNotification(this, longArgument(call, "threadId"));
                    result.success(null);
                    return;
                case "setNotificationLanguage":
                    setNotificationLanguage(call.argument("language"));
                    result.success(null);
                    return;
                case "setThreadMuted":
                    // An absent muted counts as false, which unmutes the thread.
                    setThreadMuted(longArgument(call, "threadId"), Boolean.TRUE.equals(call.argument("muted")));
                    result.success(null);
                    return;
                case "getPushToken":
                    result.success(getPushToken());
                    return;
                case "musicSetQueue":
                    sendMusicCommand(call, result, "setQueue", 2, 1);
                    return;
                case "musicInsertQueue":
                    sendMusicCommand(call, result, "insertQueue", 3);
                    return;
                case "musicPlay":
                case "musicPause":
                case "musicStop":
                case "musicNext":
                case "musicPrevious":
                    // Example: musicPrevious loses its five-letter prefix to give Previous, then
                    // lowercases to previous, the name runCommand matches; Locale.ROOT keeps the
                    // result independent of the device language.
                    sendMusicCommand(call, result, call.method.substring(5).toLowerCase(java.util.Locale.ROOT));
                    return;
                case "musicSeekTo":
                    sendMusicCommand(call, result, "seekTo", 8);
                    return;
                case "musicSeekToItem":
                    sendMusicCommand(call, result, "seekToItem", 4);
                    return;
                case "musicSkipToIndex":
                    sendMusicCommand(call, result, "skipToIndex", 5);
                    return;
                case "musicMoveItem":
                    sendMusicCommand(call, result, "moveItem", 6);
                    return;
                case "musicRemoveItems":
                    sendMusicCommand(call, result, "removeItems", 5, 7);
                    return;
                case "musicSetRepeatMode":
                    sendMusicCommand(call, result, "setRepeatMode", 0);
                    return;
                case "musicSetQaEnabled":
                    sendMusicCommand(call, result, "setQaEnabled", 9);
                    return;
                case "queryMusicFiles":
                    // A failure while querying reaches Dart through the catch below.
                    result.success(queryMusicFiles(this));
                    return;
                case "findTrackById": {
                    MusicEntry track = MusicLibraryUtils.findTrackById(this, call.argument("id"));
                    // An unknown id answers null, not an error.
                    result.success(track == null ? null : MusicLibraryUtils.toJsonObject(track).toString());
                    return;
                }
                case "getCompletedPublicMusicJobs":
                    // The same JSON text form that snapshotJobs answers with.
                    result.success(DownloadRegistry.jobsToJson(MusicLibraryUtils.getCompletedPublicMusicJobs(this)));
                    return;
                default:
                    // Dart sees a MissingPluginException for any method name not listed.
                    result.notImplemented();
            }
        } catch (Exception e) {
            // The message is the code Dart shows (download_storage_permission_required, ...).
            result.error(e.getClass().getSimpleName(), e.getMessage(), null);
        }
    }
}
