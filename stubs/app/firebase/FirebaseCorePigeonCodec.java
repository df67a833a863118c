package app.firebase;

import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.MessageCodec;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for firebase_core's Pigeon codec: values 129 (CoreFirebaseOptions) and 130
 * (CoreInitializeResponse) besides the standard ones. The in-process messenger carries Dart's
 * values decoded, as the console's JSON: such a value is an object of its fields.
 */
public final class FirebaseCorePigeonCodec implements MessageCodec<Object> {
  public static final FirebaseCorePigeonCodec INSTANCE = new FirebaseCorePigeonCodec();

  private FirebaseCorePigeonCodec() {}

  /** A handler that gets the channel's values read and replies with them written. */
  public BasicMessageChannel.MessageHandler<Object> reading(BasicMessageChannel.MessageHandler<Object> handler) {
    return (message, reply) -> handler.onMessage(readValue(message), value -> reply.reply(writeValue(value)));
  }

  /** 129: an object of CoreFirebaseOptions' fields (appId among them). */
  public static Object readValue(Object value) {
    if (value instanceof List) {
      List<Object> values = new ArrayList<>();
      for (Object item : (List<?>) value) {
        values.add(readValue(item));
      }
      return values;
    }
    // Any map holding an appId key is taken as options, whereas the Pigeon codec picks the type
    // from tag byte 129; responses (130) are never read back here.
    if (value instanceof Map && ((Map<?, ?>) value).containsKey("appId")) {
      Map<?, ?> o = (Map<?, ?>) value;
      return new CoreFirebaseOptions((String) o.get("apiKey"), (String) o.get("appId"),
          (String) o.get("messagingSenderId"), (String) o.get("projectId"), (String) o.get("authDomain"),
          (String) o.get("databaseURL"), (String) o.get("storageBucket"), (String) o.get("measurementId"),
          (String) o.get("trackingId"), (String) o.get("deepLinkURLScheme"), (String) o.get("androidClientId"),
          (String) o.get("iosClientId"), (String) o.get("iosBundleId"), (String) o.get("appGroupId"));
    }
    return value;
  }

  public static Object writeValue(Object value) {
    if (value instanceof List) {
      List<Object> values = new ArrayList<>();
      for (Object item : (List<?>) value) {
        values.add(writeValue(item));
      }
      return values;
    }
    // Fields go out as a name-keyed map, whereas the Pigeon codec writes a tag byte followed by
    // the fields as a list in declaration order.
    Map<String, Object> fields = new LinkedHashMap<>();
    if (value instanceof CoreInitializeResponse) {
      CoreInitializeResponse response = (CoreInitializeResponse) value;
      fields.put("name", response.name);
      fields.put("options", writeValue(response.options));
      fields.put("isAutomaticDataCollectionEnabled", response.isAutomaticDataCollectionEnabled);
      fields.put("pluginConstants", response.pluginConstants);
      return fields;
    }
    if (value instanceof CoreFirebaseOptions) {
      CoreFirebaseOptions o = (CoreFirebaseOptions) value;
      fields.put("apiKey", o.apiKey);
      fields.put("appId", o.appId);
      fields.put("messagingSenderId", o.messagingSenderId);
      fields.put("projectId", o.projectId);
      fields.put("authDomain", o.authDomain);
      fields.put("databaseURL", o.databaseURL);
      fields.put("storageBucket", o.storageBucket);
      fields.put("measurementId", o.measurementId);
      fields.put("trackingId", o.trackingId);
      fields.put("deepLinkURLScheme", o.deepLinkURLScheme);
      fields.put("androidClientId", o.androidClientId);
      fields.put("iosClientId", o.iosClientId);
      fields.put("iosBundleId", o.iosBundleId);
      fields.put("appGroupId", o.appGroupId);
      return fields;
    }
    return value;
  }
}
