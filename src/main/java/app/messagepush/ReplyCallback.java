/*
 * Turns the Dart side's answer to sendReply into a (sent, retry) pair of Booleans that completes
 * the shared deferred. Each of the three MethodChannel.Result outcomes completes it.
 */
package app.messagepush;

import io.flutter.plugin.common.MethodChannel;

import java.util.Map;

import kotlin.Pair;
import kotlin.jvm.internal.Intrinsics;

import kotlinx.coroutines.CompletableDeferred;

/**
 * Completes the pending reply with the send result reported by the Dart side.
 */
public final class ReplyCallback implements MethodChannel.Result {
   public final CompletableDeferred result;

   public ReplyCallback(CompletableDeferred result) {
      this.result = result;
   }

   @Override
   public final void error(String code, String message, Object details) {
      // A platform error counts as not sent but retryable: (false, true).
      Boolean ok = Boolean.FALSE;
      Boolean retry = Boolean.TRUE;
      Pair outcome = new Pair(ok, retry);
      this.result.complete(outcome);
   }

   @Override
   public final void notImplemented() {
      // A missing Dart handler gives (false, false), so no retry is signalled.
      Boolean no = Boolean.FALSE;
      Pair outcome = new Pair(no, no);
      this.result.complete(outcome);
   }

   @Override
   public final void success(Object response) {
      Map map;
      // A response that is not a Map, null included, is treated like a map with neither flag set.
      if(response instanceof Map) {
         map = (Map)response;
      } else {
         map = null;
      }

      // Only a Boolean true counts. A string true or a missing key gives false, so {ok: true}
      // yields (true, false).
      Boolean ok = map != null ? Intrinsics.areEqual(map.get("ok"), Boolean.TRUE) : false;
      Boolean retry = map != null ? Intrinsics.areEqual(map.get("retry"), Boolean.TRUE) : false;
      Pair outcome = new Pair(ok, retry);
      this.result.complete(outcome);
   }
}
