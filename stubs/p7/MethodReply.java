package p7;

/** Stand-in for flutter_secure_storage's reply to a method call: Flutter's MethodChannel.Result. */
public interface MethodReply extends io.flutter.plugin.common.MethodChannel.Result {}
