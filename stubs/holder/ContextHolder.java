package holder;

import android.content.Context;
import inject.ValueSource;

/** Stand-in for Dagger's InstanceFactory of the application context. */
public final class ContextHolder implements ValueSource {
  public final Context context;

  public ContextHolder(Context context) {
    this.context = context;
  }

  @Override
  public Object get() {
    return context;
  }
}
