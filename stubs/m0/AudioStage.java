package m0;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/** Stand-in for media3's AudioProcessor (BaseAudioProcessor). */
public class AudioStage {
  public static final ByteBuffer EMPTY_BUFFER = ByteBuffer.allocateDirect(0).order(ByteOrder.nativeOrder());
}
