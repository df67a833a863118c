/*
 * Broadcast receiver that passes download progress broadcasts to Dart. It calls
 * "onDownloadChanged" on the activity's MethodChannel with a five-entry map built from the intent
 * extras.
 */
package app.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.alravo.app.MainActivity;

import io.flutter.plugin.common.MethodChannel;

import kotlin.Pair;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;

public final class DownloadChangedReceiver extends BroadcastReceiver {

    public final MainActivity activity;

    public DownloadChangedReceiver(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // A null intent yields a null action, which fails the comparison, so nothing is sent.
        String action = intent != null ? intent.getAction() : null;
        if (Intrinsics.areEqual(action, "com.alravo.app.DOWNLOAD_CHANGED")) {
            MethodChannel channel = activity.channel;
            // Broadcasts that arrive before the activity has a channel are dropped, not queued.
            if (channel == null) {
                return;
            }
            String downloadId = intent.getStringExtra("download_id");
            String stateName =
                    intent.getStringExtra("download_state");
            // Missing extras get defaults: id and state become empty strings, downloadedBytes and
            // speedBytesPerSecond become 0, and totalBytes becomes -1. A broadcast carrying only
            // download_id "x" sends {id=x, state="", downloadedBytes=0, totalBytes=-1,
            // speedBytesPerSecond=0}.
            Pair[] arguments = new Pair[]{new Pair("id", downloadId != null ? downloadId : ""), new Pair("state", stateName != null ? stateName : ""), new Pair("downloadedBytes", Long.valueOf(intent.getLongExtra("downloaded_bytes", 0L))), new Pair("totalBytes", Long.valueOf(intent.getLongExtra("total_bytes", -1L))), new Pair("speedBytesPerSecond", Long.valueOf(intent.getLongExtra("speed_bps", 0L)))};
            // The null callback means any result or error from the Dart side is ignored.
            channel.invokeMethod("onDownloadChanged", MapsKt.mapOf(arguments), null);
            return;
        }
    }
}
