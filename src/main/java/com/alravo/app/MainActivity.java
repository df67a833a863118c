package com.alravo.app;

import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.Bundle;

import app.platform.PlatformUtils;
import app.receiver.ConnectivityCallback;
import app.receiver.PushMessageReceiver;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.Collections;

import org.json.JSONException;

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
    /** The answer owed to Dart for the folder picker that is open; null when none is. */
    private MethodChannel.Result pendingVideoOutputFolder;
    private static final int REQUEST_VIDEO_OUTPUT_FOLDER = 1;
    private PushMessageReceiver pushMessageReceiver;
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
        PlatformUtils.registerReceiverCompat(this, pushMessageReceiver, pushFilter);
        connectivityCallback = new ConnectivityCallback(this);
        getSystemService(ConnectivityManager.class).registerDefaultNetworkCallback(connectivityCallback);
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
        getSystemService(ConnectivityManager.class).unregisterNetworkCallback(connectivityCallback);
        ViewTreeLogger.reset();
        channel = null;
        super.onDestroy();
    }

    /** Called from the network callback's thread: the state is sent to Dart from the main thread. */
    public void emitNetworkState() {
        runOnUiThread(() -> dispatchNetworkState(this));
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
     * The system folder picker's answer: the app takes the persistable read and write grant on the
     * picked tree, then saves it as the video output folder and answers its description (JSON
     * text). A folder without a usable grant is answered with the SecurityException; a cancelled
     * picker with null.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        MethodChannel.Result result = pendingVideoOutputFolder;
        if (requestCode != REQUEST_VIDEO_OUTPUT_FOLDER || result == null) {
            return;
        }
        pendingVideoOutputFolder = null;
        Uri uri = data != null ? data.getData() : null;
        if (resultCode != RESULT_OK || uri == null) {
            result.success(null);
            return;
        }
        try {
            getContentResolver().takePersistableUriPermission(uri,
                    Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            result.success(PlatformUtils.saveVideoOutputFolder(this, uri).toString());
        } catch (JSONException | RuntimeException e) {
            result.error(e.getClass().getSimpleName(), e.getMessage(), null);
        }
    }

    private void onMethodCall(MethodCall call, MethodChannel.Result result) {
        try {
            switch (call.method) {
                case "saveVideoOutputFolder":
                    // Answered once the picker returns (onActivityResult).
                    pendingVideoOutputFolder = result;
                    startActivityForResult(new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE),
                            REQUEST_VIDEO_OUTPUT_FOLDER);
                    break;
                case "describeVideoOutputLocation":
                    result.success(PlatformUtils.describeVideoOutputLocation(this).toString());
                    break;
                case "clearVideoOutputLocation":
                    result.success(PlatformUtils.clearVideoOutputLocation(this).toString());
                    break;
                default:
                    result.notImplemented();
            }
        } catch (JSONException e) {
            result.error(e.getClass().getSimpleName(), e.getMessage(), null);
        }
    }
}
