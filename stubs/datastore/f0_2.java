package datastore;

import java.util.concurrent.Future;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/** Stand-in for the cancellation handler of concurrent-futures-ktx await (a merged lambda there). */
public final class f0_2 implements Function1<Object, Unit> {
  public final int kind;
  public final Future<?> future;

  public f0_2(int kind, Future<?> future) {
    this.kind = kind;
    this.future = future;
  }

  /** On cancellation the future is cancelled too. */
  @Override
  public Unit invoke(Object cause) {
    future.cancel(false);
    return Unit.INSTANCE;
  }
}
