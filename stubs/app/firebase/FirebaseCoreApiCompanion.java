package app.firebase;

import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.BinaryMessenger;

/**
 * Stand-in for the Pigeon-generated FirebaseCoreHostApi companion of firebase_core: setUp puts the
 * api's handlers (FirebaseAppMethodHandler) on the channels initializeApp, initializeCore and
 * optionsFromResource (with ".suffix" when one is given), or removes them when api is null.
 */
public final class FirebaseCoreApiCompanion {
  public static final FirebaseCoreApiCompanion INSTANCE = new FirebaseCoreApiCompanion();
  public final FirebaseCorePigeonCodec codec = FirebaseCorePigeonCodec.INSTANCE;

  private FirebaseCoreApiCompanion() {}

  public void setUp(BinaryMessenger messenger, FirebaseCoreApi api, String suffix) {
    String[] methods = {"initializeApp", "initializeCore", "optionsFromResource"};
    for (int i = 0; i < methods.length; i++) {
      BasicMessageChannel<Object> channel = new BasicMessageChannel<>(messenger,
          "dev.flutter.pigeon.firebase_core_platform_interface.FirebaseCoreHostApi." + methods[i]
              + (suffix.isEmpty() ? "" : "." + suffix), codec, null);
      channel.setMessageHandler(api == null ? null : codec.reading(new FirebaseAppMethodHandler(api, i)));
    }
  }
}
