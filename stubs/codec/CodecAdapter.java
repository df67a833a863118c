package codec;

import com.google.android.gms.internal.measurement.qa;

/**
 * Stand-in for media3's MediaCodecAdapter as the shrunk codec factories make it (the device's codec
 * is not rebuilt): the configuration it was made for, and whether it runs asynchronously on its
 * callback and queueing threads.
 */
public final class CodecAdapter {
  public final qa configuration;
  public final boolean asynchronous;

  public CodecAdapter(qa configuration, boolean asynchronous) {
    this.configuration = configuration;
    this.asynchronous = asynchronous;
  }
}
