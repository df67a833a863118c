package codec;

import com.google.android.gms.internal.measurement.qa;

/** Stand-in for media3's SynchronousMediaCodecAdapter.Factory: a synchronous adapter. */
public final class SyncCodecAdapterFactory implements CodecAdapterFactory {
  @Override
  public CodecAdapter createCodecAdapter(qa configuration) {
    return new CodecAdapter(configuration, false);
  }
}
