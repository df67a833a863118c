/*
 * Keeps the one current AnimeMediaNotificationBridge in a static volatile field, so code without a
 * reference can reach it; bridges set it when built.
 */
package com.alravo.app.player;

public final class AnimeMediaNotificationRegistry {
    public static final AnimeMediaNotificationRegistry INSTANCE = new AnimeMediaNotificationRegistry();
    private static volatile AnimeMediaNotificationBridge current = null;

    private AnimeMediaNotificationRegistry() {}

    public AnimeMediaNotificationBridge getCurrent() {
        return current;
    }

    public void setCurrent(AnimeMediaNotificationBridge current) {
        AnimeMediaNotificationRegistry.current = current;
    }
}
