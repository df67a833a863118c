package app.plugin.bridge;

/** Stand-in for Flutter's BinaryMessenger under the name the file_picker event channel gives it. */
public interface Messenger extends io.flutter.plugin.common.BinaryMessenger {}
