package com.alravo.app;

import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Bundle;

import androidx.core.content.ContextCompat;

import app.messagepush.NotificationHelper;
import app.messagepush.SelfAvatarCache;
import app.receiver.ConnectivityCallback;
import app.receiver.PushMessageReceiver;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.Collections;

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

    /** The language of the notification texts (NotificationStrings); null or unknown: the device's. */
    public void setNotificationLanguage(String language) {
        getSharedPreferences("alravo_notification_ui", MODE_PRIVATE).edit()
                .putString("language", language).apply();
    }

    /** A muted thread's pushes still reach Dart but post no notification. */
    public void setThreadMuted(long threadId, boolean muted) {
        getSharedPreferences("alravo_message_notifications", MODE_PRIVATE).edit()
                .putBoolean("muted_thread_" + threadId, muted).apply();
    }

    /** The last push token the messaging service saved, or null; it may have come while no Dart listened. */
    public String getPushToken() {
        return getSharedPreferences("alravo_push", MODE_PRIVATE).getString("fcm_token", null);
    }

    private static long longArgument(MethodCall call, String key) {
        Number value = call.argument(key);
        return value == null ? 0L : value.longValue();
    }

    private void onMethodCall(MethodCall call, MethodChannel.Result result) {
        switch (call.method) {
            case "saveSelfAvatar":
                String url = call.argument("url");
                try {
                    // Signing out (ownerId 0) may come with no URL.
                    SelfAvatarCache.saveSelfAvatar(this, longArgument(call, "ownerId"), url == null ? "" : url);
                } catch (java.security.NoSuchAlgorithmException e) {
                    result.error("avatar", e.getMessage(), null);
                    return;
                }
                result.success(null);
                return;
            case "cancelThreadNotification":
                NotificationHelper.cancelThreadNotification(this, longArgument(call, "threadId"));
                result.success(null);
                return;
            case "setNotificationLanguage":
                setNotificationLanguage(call.argument("language"));
                result.success(null);
                return;
            case "setThreadMuted":
                setThreadMuted(longArgument(call, "threadId"), Boolean.TRUE.equals(call.argument("muted")));
                result.success(null);
                return;
            case "getPushToken":
                result.success(getPushToken());
                return;
            default:
                result.notImplemented();
        }
    }
}
