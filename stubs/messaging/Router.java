package messaging;

import android.os.Bundle;
import tasks.TaskCompletionSource;

/** Stand-in for cloud-messaging's Rpc: sends a request bundle, the task completes with the reply. */
public interface Router {
  TaskCompletionSource sendRequest(Bundle request);
}
