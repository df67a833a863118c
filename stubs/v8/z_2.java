package v8;

import android.net.http.SslCertificate;
import io.flutter.plugin.common.BasicMessageChannel;
import java.util.Collections;
import java.util.List;

/** Stand-in for the message handlers of webview_flutter_android PigeonApiSslCertificateDName channels. */
public final class z_2 implements BasicMessageChannel.MessageHandler<Object> {
  public final h_2 api;
  public final int kind;

  public z_2(h_2 api, int kind) {
    this.api = api;
    this.kind = kind;
  }

  /**
   * Kind 0 getCName, 1 getDName, 2 getOName, 3 getUName of the SslCertificate.DName in the
   * message; the reply is Pigeon's [result].
   */
  @Override
  public void onMessage(Object message, BasicMessageChannel.Reply<Object> reply) {
    SslCertificate.DName name = (SslCertificate.DName) ((List<?>) message).get(0);
    // No error is caught, so an exception leaves onMessage instead of becoming Pigeon's error
    // reply.
    String result = kind == 0 ? name.getCName() : kind == 1 ? name.getDName() : kind == 2 ? name.getOName() : name.getUName();
    reply.reply(Collections.singletonList(result));
  }
}
