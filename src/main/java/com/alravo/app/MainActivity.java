package com.alravo.app;

import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Bundle;
import android.util.Log;

import androidx.core.content.ContextCompat;

import app.download2.DownloadManager;
import app.download2.DownloadRegistry;
import app.download2.MuxBundleStore;
import app.receiver.ActivityRunnable;
import app.receiver.ConnectivityCallback;
import app.receiver.DownloadChangedReceiver;
import app.receiver.PushMessageReceiver;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONObject;

import webview.tracking.DiagnosticsChannel;
import webview.tracking.ViewTreeLogger;

/**
 * The app's start. Dart calls the native parts on the main channel, whose methods are named after
 * the Java methods they route to; the receivers call Dart back through {@link #channel}.
 */
public class MainActivity extends FlutterActivity {

    /** The main channel; null until the engine is configured and after the activity is destroyed. */
    public MethodChannel channel;
    public DiagnosticsChannel diagnosticsChannel;
    private PushMessageReceiver pushMessageReceiver;
    private DownloadChangedReceiver downloadChangedReceiver;
    private ConnectivityCallback connectivityCallback;

    @Override
    public void configureFlutterEngine(FlutterEngine flutterEngine) {
        super.configureFlutterEngine(flutterEngine);
        BinaryMessenger messenger = flutterEngine.getDartExecutor().getBinaryMessenger();
        channel = new MethodChannel(messenger, "com.alravo.app/main");
        channel.setMethodCallHandler(this::onMethodCall);
        diagnosticsChannel = new DiagnosticsChannel(messenger);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IntentFilter pushFilter = new IntentFilter("com.alravo.app.PUSH_TOKEN");
        pushFilter.addAction("com.alravo.app.PUSH_MESSAGE");
        pushMessageReceiver = new PushMessageReceiver(this);
        ContextCompat.registerReceiver(
                this, pushMessageReceiver, pushFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        downloadChangedReceiver = new DownloadChangedReceiver(this);
        ContextCompat.registerReceiver(this, downloadChangedReceiver,
                new IntentFilter("com.alravo.app.DOWNLOAD_CHANGED"), ContextCompat.RECEIVER_NOT_EXPORTED);
        connectivityCallback = new ConnectivityCallback(this);
        getSystemService(ConnectivityManager.class).registerDefaultNetworkCallback(connectivityCallback);
        getWindow().getDecorView().post(new ActivityRunnable(this, 0));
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
        channel = null;
        super.onDestroy();
    }

    /** Called from the network callback's thread: the state is sent to Dart from the main thread. */
    public void emitNetworkState() {
        runOnUiThread(new ActivityRunnable(this, 1));
    }

    /** Sends onNetworkState {usable} to Dart: usable is true when the default network has internet. */
    public static void dispatchNetworkState(MainActivity activity) {
        MethodChannel channel = activity.channel;
        if (channel == null) {
            return;
        }
        ConnectivityManager connectivity = activity.getSystemService(ConnectivityManager.class);
        NetworkCapabilities capabilities =
                connectivity.getNetworkCapabilities(connectivity.getActiveNetwork());
        boolean usable = capabilities != null
                && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        channel.invokeMethod("onNetworkState", Collections.singletonMap("usable", usable), null);
    }

    /**
     * Downloads whose scheduled run was lost (the process or the device restarted) are scheduled
     * again; scheduling the same generation twice keeps one run. Then stalled mux bundles.
     */
    public static void runDownloadRecovery(MainActivity activity) {
        try {
            DownloadManager.resolveConflicts(activity);
            for (Object item : DownloadRegistry.INSTANCE.snapshotJobs(activity)) {
                JSONObject job = (JSONObject) item;
                String state = job.optString("state");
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
            if (!((JSONObject) item).optBoolean("hiddenFromJobs", false)) {
                shown.add(item);
            }
        }
        return DownloadRegistry.jobsToJson(shown);
    }

    /** A JSON argument as text: Dart sends it encoded, the console may send it as a value. */
    private static String json(Object arguments) {
        return arguments instanceof String ? (String) arguments : JSONObject.wrap(arguments).toString();
    }

    private void onMethodCall(MethodCall call, MethodChannel.Result result) {
        DownloadManager downloads = DownloadManager.instance;
        try {
            switch (call.method) {
                case "enqueue":
                    result.success(downloads.enqueue(this, json(call.arguments)));
                    return;
                case "enqueueBatch":
                    result.success(downloads.enqueueBatch(this, json(call.arguments)));
                    return;
                case "pause":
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
                    Number exactBytes = call.argument("exactBytes");
                    String sha256 = call.argument("sha256");
                    result.success(downloads.refreshUrl(this, call.argument("id"), call.argument("url"),
                            exactBytes == null ? -1L : exactBytes.longValue(), sha256 == null ? "" : sha256));
                    return;
                }
                case "clearJobs":
                    result.success(downloads.clearJobs(this, Boolean.TRUE.equals(call.argument("deleteFiles"))));
                    return;
                case "hideFromJobs":
                    result.success(downloads.hideFromJobs(this, call.argument("id")));
                    return;
                case "snapshotJobs":
                    result.success(snapshotJobs(this));
                    return;
                case "storageStatus":
                    result.success(DownloadManager.storageStatus(this));
                    return;
                case "readDiagnostics":
                    result.success(DownloadManager.readDiagnostics(this).toString());
                    return;
                default:
                    result.notImplemented();
            }
        } catch (SecurityException | IllegalArgumentException e) {
            // Their messages are the codes Dart shows (download_storage_permission_required, ...).
            result.error(e.getMessage(), e.getMessage(), null);
        } catch (Exception e) {
            result.error("download_failed", String.valueOf(e.getMessage()), null);
        }
    }
}
