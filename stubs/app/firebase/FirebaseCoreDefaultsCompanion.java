package app.firebase;

import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.BinaryMessenger;

/**
 * Stand-in for the Pigeon-generated FirebaseAppHostApi companion of firebase_core: setUp puts the
 * api's handlers (CoreMethodHandler) on the channels setAutomaticDataCollectionEnabled,
 * setAutomaticResourceManagementEnabled and delete (with ".suffix" when one is given), or removes
 * them when api is null.
 */
public final class FirebaseCoreDefaultsCompanion {
  public static final FirebaseCoreDefaultsCompanion INSTANCE = new FirebaseCoreDefaultsCompanion();
  public final FirebaseCorePigeonCodec codec = FirebaseCorePigeonCodec.INSTANCE;

  private FirebaseCoreDefaultsCompanion() {}

  public void setUp(BinaryMessenger messenger, FirebaseCoreDefaults api, String suffix) {
    String[] methods = {"setAutomaticDataCollectionEnabled", "setAutomaticResourceManagementEnabled", "delete"};
    for (int i = 0; i < methods.length; i++) {
      BasicMessageChannel<Object> channel = new BasicMessageChannel<>(messenger,
          "dev.flutter.pigeon.firebase_core_platform_interface.FirebaseAppHostApi." + methods[i]
              + (suffix.isEmpty() ? "" : "." + suffix), codec, null);
      channel.setMessageHandler(api == null ? null : codec.reading(new CoreMethodHandler(api, i)));
    }
  }
}
