package app.webview;

import android.view.View;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import io.flutter.plugin.common.BasicMessageChannel;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the message handlers of webview_flutter_android's PigeonApiView channels, merged
 * under one class: kind 0 scrollTo, 1 scrollBy, 2 getScrollPosition, 3
 * setVerticalScrollBarEnabled, 4 setHorizontalScrollBarEnabled, 5 setOverScrollMode, 6
 * setInsetListenerToSetInsetsToZero. A message is the list [view, args...]; the reply is Pigeon's
 * [result] (getScrollPosition: [[x, y]]), or [code, message, details] on error.
 */
public final class ScrollChannelHandler implements BasicMessageChannel.MessageHandler<Object> {
  public final WebViewApi api;
  public final int kind;

  public ScrollChannelHandler(WebViewApi api, int kind) {
    this.api = api;
    this.kind = kind;
  }

  @Override
  public void onMessage(Object message, BasicMessageChannel.Reply<Object> reply) {
    List<?> args = (List<?>) message;
    View view = (View) args.get(0);
    Object result = null;
    try {
      switch (kind) {
        case 0:
          view.scrollTo(((Number) args.get(1)).intValue(), ((Number) args.get(2)).intValue());
          break;
        case 1:
          view.scrollBy(((Number) args.get(1)).intValue(), ((Number) args.get(2)).intValue());
          break;
        case 2:
          result = Arrays.asList((long) view.getScrollX(), (long) view.getScrollY());
          break;
        case 3:
          view.setVerticalScrollBarEnabled((Boolean) args.get(1));
          break;
        case 4:
          view.setHorizontalScrollBarEnabled((Boolean) args.get(1));
          break;
        case 5:
          view.setOverScrollMode(((Number) args.get(1)).intValue());
          break;
        default:
          ViewCompat.setOnApplyWindowInsetsListener(view, (v, insets) -> WindowInsetsCompat.CONSUMED);
      }
    } catch (RuntimeException e) {
      // Details are null here, and only runtime exceptions are caught; Pigeon's wrapError catches
      // any Throwable and puts its cause and stack trace in details.
      reply.reply(Arrays.asList(e.getClass().getSimpleName(), e.toString(), null));
      return;
    }
    reply.reply(Collections.singletonList(result));
  }
}
