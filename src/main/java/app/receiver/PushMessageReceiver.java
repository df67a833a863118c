/*
 * Broadcast receiver that passes push token and push message broadcasts to Dart over the
 * activity's MethodChannel, as "onPushToken" and "onPushMessage" calls each carrying a single
 * string.
 */
package app.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.alravo.app.MainActivity;

import io.flutter.plugin.common.MethodChannel;

public final class PushMessageReceiver extends BroadcastReceiver {

    public final MainActivity activity;

    public PushMessageReceiver(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        String action = intent != null ? intent.getAction() : null;
        // A null intent or an intent without an action is ignored.
        if (action == null) {
            return;
        }
        switch (action) {
            case "com.alravo.app.PUSH_TOKEN": {
                String token = intent.getStringExtra("push_token");
                // A token broadcast without a push_token extra is dropped.
                if (token == null) {
                    return;
                }
                MethodChannel channel = activity.channel;
                // Without a channel yet, the token is lost, because nothing stores it for later.
                if (channel == null) {
                    return;
                }
                // The null callback means no result from Dart is awaited.
                channel.invokeMethod("onPushToken", token, null);
            }
                return;
            case "com.alravo.app.PUSH_MESSAGE": {
                String messageJson =
                    intent.getStringExtra("push_json");
                // A message broadcast without a push_json extra is dropped; the JSON is forwarded
                // as raw text without being parsed.
                if (messageJson == null) {
                    return;
                }
                MethodChannel channel = activity.channel;
                if (channel == null) {
                    // As with tokens, messages that arrive before the channel exists are dropped.
                    return;
                }
                channel.invokeMethod("onPushMessage", messageJson, null);
            }
                return;
            // Any other action is ignored.
            default: {
                return;
            }
        }
    }
}
