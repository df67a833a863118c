package w0;

import android.content.Context;
import android.media.AudioDeviceInfo;
import java.util.ArrayList;
import java.util.List;

/** Stand-in for media3 AudioCapabilitiesReceiver (its members under other names). */
public class e {
  public AudioDeviceInfo i;
  public Context a;
  public l0.e j;
  public List devices = new ArrayList();
  public Object capabilities;

  public List a() {
    return devices;
  }

  public void b(Object capabilities) {
    this.capabilities = capabilities;
  }
}
