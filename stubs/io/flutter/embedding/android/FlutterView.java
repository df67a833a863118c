package io.flutter.embedding.android;

import android.content.Context;
import android.widget.FrameLayout;

/** Stand-in for Flutter's FlutterView: the view that would show the Dart UI; it draws nothing. */
public class FlutterView extends FrameLayout {
  public FlutterView(Context context) {
    super(context);
  }
}
