package codec;

import com.google.android.gms.internal.measurement.qa;
import java.io.IOException;

/** Stand-in for media3's MediaCodecAdapter.Factory: createCodecAdapter is createAdapter. */
public interface CodecAdapterFactory {
  CodecAdapter createCodecAdapter(qa configuration) throws IOException;
}
