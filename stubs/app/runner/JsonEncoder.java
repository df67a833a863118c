package app.runner;

import java.io.IOException;
import java.io.OutputStream;

/** Stand-in for firebase-encoders' ProtobufEncoder as firebase-messaging's event logging uses it. */
public interface JsonEncoder {
  void encode(Object value, OutputStream stream) throws IOException;
}
