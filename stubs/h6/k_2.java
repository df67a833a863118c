package h6;

import com.google.android.gms.tasks.OnCanceledListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import java.util.concurrent.CountDownLatch;

/**
 * Stand-in for play-services-tasks' awaiting listener (package-private there): success, failure or
 * cancellation of the task releases the latch t.
 */
public final class k_2 implements OnSuccessListener<Object>, OnFailureListener, OnCanceledListener {
  public final CountDownLatch t = new CountDownLatch(1);

  @Override
  public void onSuccess(Object result) {
    t.countDown();
  }

  @Override
  public void onFailure(Exception e) {
    t.countDown();
  }

  @Override
  public void onCanceled() {
    t.countDown();
  }
}
