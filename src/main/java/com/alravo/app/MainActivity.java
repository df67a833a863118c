package com.alravo.app;

import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Bundle;

import androidx.core.content.ContextCompat;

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

    private void onMethodCall(MethodCall call, MethodChannel.Result result) {
        switch (call.method) {
            default:
                result.notImplemented();
        }
    }
}
