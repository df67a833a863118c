package app.messagepush;

import java.util.Map;

/**
 * Completes the pending reply with the send result reported by the Dart side.
 */
public final class ReplyCallback implements m8.o {
   public final t9.l_2 result;

   public ReplyCallback(t9.l_2 result) {
      this.result = result;
   }

   @Override
   public final void b(String code, String message, Object details) {
      Boolean ok = Boolean.FALSE;
      Boolean retry = Boolean.TRUE;
      // An error from Dart counts as not sent but worth retrying; each outcome pair is (ok,
      // retry).
      y8.d_2 outcome = new y8.d_2(ok, retry);
      this.result.L(outcome);
   }

   @Override
   public final void a() {
      Boolean no = Boolean.FALSE;
      // This path reports the reply as neither sent nor retryable.
      y8.d_2 outcome = new y8.d_2(no, no);
      this.result.L(outcome);
   }

   @Override
   public final void c(Object response) {
      Map map;
      if(response instanceof Map) {
         map = (Map)response;
      } else {
         map = null;
      }

      // A response that is not a Map reports (false, false).
      Boolean ok = map != null ? m9.i_2.a(map.get("ok"), Boolean.TRUE) : false;
      Boolean retry = map != null ? m9.i_2.a(map.get("retry"), Boolean.TRUE) : false;
      y8.d_2 outcome = new y8.d_2(ok, retry);
      this.result.L(outcome);
   }
}
