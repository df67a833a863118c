package app.tracing;

import android.view.View;

/**
 * Condition evaluated against a view.
 */
public interface ViewPredicate {
   /**
    * Returns true when the given view satisfies this condition.
    */
   boolean matches(View view);
}
