package media;

import android.net.Uri;
import com.google.common.util.concurrent.ListenableFuture;

/** Stand-in for media3's BitmapLoader, under the names its merged decorator gives the methods. */
public interface MediaLoader {
  ListenableFuture dispatchRequest(metadata.Request request);

  ListenableFuture sendBytes(byte[] data);

  ListenableFuture openUri(Uri uri);
}
