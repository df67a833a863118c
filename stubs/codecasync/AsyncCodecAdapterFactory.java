package codecasync;

import android.os.HandlerThread;
import codec.CodecAdapter;
import codec.CodecAdapterFactory;
import codec.HandlerThreadSupplier;
import com.google.android.gms.internal.measurement.qa;

/**
 * Stand-in for media3's AsynchronousMediaCodecAdapter.Factory: an asynchronous adapter whose
 * callback and queueing threads the suppliers make and start. enabled is the asynchronous crypto
 * flag.
 */
public final class AsyncCodecAdapterFactory implements CodecAdapterFactory {
  public final HandlerThreadSupplier callbackThread;
  public final HandlerThreadSupplier queueingThread;
  public boolean enabled;

  public AsyncCodecAdapterFactory(HandlerThreadSupplier callbackThread, HandlerThreadSupplier queueingThread) {
    this.callbackThread = callbackThread;
    this.queueingThread = queueingThread;
  }

  @Override
  public CodecAdapter createCodecAdapter(qa configuration) {
    HandlerThread callback = callbackThread.get();
    HandlerThread queueing = queueingThread.get();
    callback.start();
    queueing.start();
    return new CodecAdapter(configuration, true);
  }
}
