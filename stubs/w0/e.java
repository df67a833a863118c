package w0;

import android.content.Context;
import android.media.AudioDeviceInfo;
import androidx.media3.common.AudioAttributes;
import java.util.ArrayList;
import java.util.List;

/** Stand-in for media3 AudioCapabilitiesReceiver (its members under other names). */
public class e {
  public AudioDeviceInfo i;
  public Context a;
  public AudioAttributes j;
  public List devices = new ArrayList();
  public Object capabilities;

  public List a() {
    return devices;
  }

  public void b(Object capabilities) {
    this.capabilities = capabilities;
  }
}
