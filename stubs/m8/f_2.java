package m8;

import io.flutter.plugin.common.BinaryMessenger;

/** Stand-in for Flutter BinaryMessenger under the name the code gives it. */
public interface f_2 extends BinaryMessenger {}
