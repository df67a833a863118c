package dart;

import java.nio.ByteBuffer;

/** Stand-in for Flutter's BinaryMessenger.BinaryReply: the reply to a message, null for none. */
public interface BinaryReply {
  void reply(ByteBuffer reply);
}
