package u0;

import java.util.function.IntConsumer;

/** Stand-in for media3's device-id change listener: keeps the last device id. */
public final class DeviceIdListener implements IntConsumer {
  public final app.plugin.bridge.ResultHandler owner;
  public int deviceId;

  public DeviceIdListener(app.plugin.bridge.ResultHandler owner) {
    this.owner = owner;
  }

  @Override
  public void accept(int deviceId) {
    this.deviceId = deviceId;
  }
}
