package m8;

import io.flutter.plugin.common.MessageCodec;

/** Stand-in for Flutter MessageCodec under the name the code gives it. */
public interface l_2 extends MessageCodec<Object> {}
