package app.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.alravo.app.MainActivity;

import io.flutter.plugin.common.MethodChannel;

import m9.StringEquality;

import y8.KeyValue;

import z8.Maps;

public final class DownloadChangedReceiver extends BroadcastReceiver {

    public final MainActivity activity;

    public DownloadChangedReceiver(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        String action = intent != null ? intent.getAction() : null;
        // Other actions and a null intent are ignored. While the activity has no channel, updates
        // are dropped, not queued.
        if (StringEquality.areEqual(action, "com.alravo.app.DOWNLOAD_CHANGED")) {
            MethodChannel channel = activity.channel;
            if (channel == null) {
                return;
            }
            String downloadId = intent.getStringExtra("download_id");
            String stateName =
                    intent.getStringExtra("download_state");
            // Missing strings become "" and missing counts become 0. A missing totalBytes becomes
            // -1, so it stays distinct from a real total of zero.
            KeyValue[] arguments = new KeyValue[]{new KeyValue("id", downloadId != null ? downloadId : ""), new KeyValue("state", stateName != null ? stateName : ""), new KeyValue("downloadedBytes", Long.valueOf(intent.getLongExtra("downloaded_bytes", 0L))), new KeyValue("totalBytes", Long.valueOf(intent.getLongExtra("total_bytes", -1L))), new KeyValue("speedBytesPerSecond", Long.valueOf(intent.getLongExtra("speed_bps", 0L)))};
            channel.invokeMethod("onDownloadChanged", Maps.mapOf(arguments), null);
            return;
        }
    }
}
