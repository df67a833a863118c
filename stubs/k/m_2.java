package k;

import androidx.concurrent.futures.ResolvableFuture;

/**
 * Stand-in for androidx.concurrent's CallbackToFutureAdapter.SafeFuture (not public there): u is the
 * future it hands each result to.
 */
public final class m_2 {
  public final ResolvableFuture u = ResolvableFuture.create();
}
