package r8;

import io.flutter.plugin.common.BasicMessageChannel;
import java.util.Arrays;
import java.util.Collections;

/**
 * Stand-in for the Pigeon result callbacks of firebase_core, merged under one class: kinds 12 to
 * 14 (setAutomaticDataCollectionEnabled, setAutomaticResourceManagementEnabled, delete) reply
 * [null], kinds 15 to 17 (initializeCore, optionsFromResource, initializeApp) [result]; a failure
 * replies [code, message, details] as Pigeon's wrapError does.
 */
public final class ReplyAdapter {
  public final BasicMessageChannel.Reply reply;
  public final int kind;

  public ReplyAdapter(BasicMessageChannel.Reply reply, int kind) {
    this.reply = reply;
    this.kind = kind;
  }

  @SuppressWarnings("unchecked")
  public void success(Object result) {
    reply.reply(Collections.singletonList(kind <= 14 ? null : result));
  }

  @SuppressWarnings("unchecked")
  public void failure(Throwable error) {
    // Every error takes this generic form here, while Pigeon's wrapError gives a FlutterError its
    // own code, message and details.
    reply.reply(Arrays.asList(error.getClass().getSimpleName(), error.toString(),
        "Cause: " + error.getCause() + ", Stacktrace: " + android.util.Log.getStackTraceString(error)));
  }
}
