/*
 * Handles download action broadcasts. It reads the download_id extra, ignores blank ids and
 * missing actions, and maps the remove, pause, retry and cancel actions to the matching
 * DownloadManager call.
 */
package com.alravo.app.downloads;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import kotlin.text.StringsKt;

import app.download2.DownloadManager;

public final class DownloadActionReceiver extends BroadcastReceiver {

    @Override
    public final void onReceive(Context context, Intent intent) {
        DownloadManager manager = DownloadManager.instance;
        context.getClass();
        intent.getClass();
        String id = intent.getStringExtra("download_id");
        // A missing extra is treated like a blank id, so the receiver returns without acting.
        if (id == null) {
            id = "";
        }
        if (StringsKt.isBlank(id)) {
            return;
        }
        // Exceptions from the manager calls are swallowed, so a failed action never propagates out
        // of onReceive.
        try {
            String action = intent.getAction();
            if (action == null)
                return;
            // RETRY maps to resume, and any other action string falls through with no effect.
            switch (action) {
                case "com.alravo.app.download.REMOVE" :
                    manager.remove(context, id);
                    return;
                case "com.alravo.app.download.PAUSE" :
                    manager.pause(context, id);
                    break;
                case "com.alravo.app.download.RETRY" :
                    manager.resume(context, id);
                    return;
                case "com.alravo.app.download.CANCEL" :
                    manager.cancel(context, id);
                    return;
                default :
                    break;
            }
        } catch (Exception ignored) {
        }
    }
}
