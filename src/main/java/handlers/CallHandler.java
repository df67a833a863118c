/*
 * Flutter method-call handler whose kind picks its behaviour, and every kind acts as the
 * diagnostics channel. A call whose method name is in the channel's set turns ViewTreeLogger's
 * dumps on for a 60-second window, logs the method with its arguments, and answers success with
 * null. Any other name gets notImplemented.
 */
package handlers;

import android.util.Log;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import webview.tracking.DiagnosticsChannel;
import webview.tracking.ViewTreeLogger;

/**
 * Merged method-call handler; the kind fixes what a call does. Kind 4 serves the diagnostics
 * channel.
 */
public final class CallHandler implements MethodChannel.MethodCallHandler {

  /** How long one diagnostics call keeps the view-tree dumps on. */
  private static final long DIAGNOSTICS_WINDOW_MS = 60_000L;

  public final int kind;
  public final Object target;

  public CallHandler(int kind, Object target) {
    this.kind = kind;
    this.target = target;
  }

  @Override
  public final void onMethodCall(MethodCall call, MethodChannel.Result result) {
    switch (this.kind) {
      default: {
        DiagnosticsChannel diagnostics = (DiagnosticsChannel) this.target;
        // A name outside the fixed set is not a diagnostic.
        if (!diagnostics.methodNames.contains(call.method)) {
          result.notImplemented();
          return;
        }
        // Each diagnostic turns the view-tree dumps on and restarts the window that turns them off.
        ViewTreeLogger.enabled = true;
        // Removing the pending clear first means each call extends the window instead of adding
        // another clear. A call at 0 s and another at 50 s keep the dumps on until 110 s.
        ViewTreeLogger.handler.removeCallbacks(ViewTreeLogger.clearRunnable);
        ViewTreeLogger.handler.postDelayed(ViewTreeLogger.clearRunnable, DIAGNOSTICS_WINDOW_MS);
        // The arguments are joined by string concatenation, so a call with no arguments logs
        // "args=null".
        Log.d("ALRAVO_DIAGNOSTICS", "event=" + call.method + " args=" + call.arguments);
        result.success(null);
        return;
      }
    }
  }
}
