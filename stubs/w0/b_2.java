package w0;

import android.content.Context;
import android.content.Intent;
import android.media.AudioDeviceInfo;
import androidx.media3.common.AudioAttributes;
import com.google.common.collect.ImmutableList;
import j6.d2_2;
import java.util.List;

/** Stand-in for media3 AudioCapabilities (its members under other names). */
public final class b_2 {
  public static final d2_2 e_2 = new d2_2(ImmutableList.of());

  private b_2() {}

  /** The audio capabilities: the HDMI plug state and the routed device. */
  public static Object b(Context context, Intent hdmiPlug, AudioAttributes attributes, AudioDeviceInfo device, List devices) {
    // Returns only these two values, ignoring context, attributes and devices, not an
    // AudioCapabilities.
    return ImmutableList.of(hdmiPlug == null ? 0 : hdmiPlug.getIntExtra("android.media.extra.AUDIO_PLUG_STATE", 0), device.getType());
  }
}
