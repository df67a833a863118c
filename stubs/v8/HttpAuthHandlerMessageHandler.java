package v8;

import android.webkit.HttpAuthHandler;
import io.flutter.plugin.common.BasicMessageChannel;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the message handlers of the PigeonApiHttpAuthHandler channels, merged under one
 * class: kind 0 useHttpAuthUsernamePassword, 1 cancel, 2 proceed. A message is the list
 * [handler, args...]; the reply is Pigeon's [result], or [code, message, details] on error.
 */
public final class HttpAuthHandlerMessageHandler implements BasicMessageChannel.MessageHandler<Object> {
  public final h_2 api;
  public final int kind;

  public HttpAuthHandlerMessageHandler(h_2 api, int kind) {
    this.api = api;
    this.kind = kind;
  }

  @Override
  public void onMessage(Object message, BasicMessageChannel.Reply<Object> reply) {
    List<?> args = (List<?>) message;
    HttpAuthHandler handler = (HttpAuthHandler) args.get(0);
    Object result = null;
    try {
      switch (kind) {
        case 0:
          result = handler.useHttpAuthUsernamePassword();
          break;
        case 1:
          handler.cancel();
          break;
        default:
          handler.proceed((String) args.get(1), (String) args.get(2));
      }
    } catch (RuntimeException e) {
      // Details are always null here and a_2 gets no code of its own; Pigeon's wrapError sends a
      // FlutterError's code and details, else a stack trace.
      reply.reply(Arrays.asList(e.getClass().getSimpleName(), e.toString(), null));
      return;
    }
    reply.reply(Collections.singletonList(result));
  }
}
