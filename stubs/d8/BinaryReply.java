package d8;

import java.nio.ByteBuffer;

/** Stand-in for Flutter's BinaryMessenger.BinaryReply under the name ResultHandler gives it. */
public interface BinaryReply {
  void send(ByteBuffer reply);
}
