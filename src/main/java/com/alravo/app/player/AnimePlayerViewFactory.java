/*
 * Builds the Flutter platform view for the anime player. Each create call makes a new
 * AnimePlayerView from the stored activity, the stored messenger and the view id, ignoring the
 * given context and creation arguments.
 */
package com.alravo.app.player;

import android.app.Activity;
import android.content.Context;

import io.flutter.plugin.platform.PlatformView;
import io.flutter.plugin.platform.PlatformViewFactory;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.StandardMessageCodec;

public final class AnimePlayerViewFactory extends PlatformViewFactory {
    private final Activity activity;
    private final BinaryMessenger messenger;

    public AnimePlayerViewFactory(Activity activity, BinaryMessenger messenger) {
        super(StandardMessageCodec.INSTANCE);
        this.activity = activity;
        this.messenger = messenger;
    }

    @Override
    public PlatformView create(Context context, int viewId, Object args) {
        return new AnimePlayerView(activity, messenger, viewId);
    }
}
