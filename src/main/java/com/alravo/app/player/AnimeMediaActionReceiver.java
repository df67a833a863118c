/*
 * Sends notification media-button broadcasts to whichever AnimeMediaNotificationBridge the
 * registry currently holds. Each known action string maps to one bridge call.
 */
package com.alravo.app.player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public final class AnimeMediaActionReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        AnimeMediaNotificationBridge bridge = AnimeMediaNotificationRegistry.INSTANCE.getCurrent();
        // With no bridge registered, the broadcast is dropped, so a stale notification button does
        // nothing.
        if (bridge == null) return;
        String action = intent == null ? null : intent.getAction();
        if (action == null) return;
        switch (action) {
            case "com.alravo.app.anime.NOTIFICATION_TOGGLE":
                bridge.toggle();
                return;
            case "com.alravo.app.anime.NOTIFICATION_REWIND":
                bridge.rewind();
                return;
            case "com.alravo.app.anime.NOTIFICATION_FORWARD":
                bridge.forward();
                return;
            case "com.alravo.app.anime.NOTIFICATION_PREVIOUS":
                bridge.previous();
                return;
            case "com.alravo.app.anime.NOTIFICATION_NEXT":
                bridge.next();
                return;
            // Unknown actions are ignored.
            default:
                return;
        }
    }
}
