package q6;

import com.google.firebase.FirebaseApp;
import java.lang.reflect.Method;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Stand-in for firebase-common's FirebaseApp under the name the code gives it, with the members
 * that are private in the served class reached on the served app itself: its automatic resource
 * management flag and the notice to its background-state listeners.
 */
public final class CoreApp {
  public final FirebaseApp app;
  public final AtomicBoolean autoManaged;

  private CoreApp(FirebaseApp app) throws ReflectiveOperationException {
    this.app = app;
    java.lang.reflect.Field flag = FirebaseApp.class.getDeclaredField("automaticResourceManagementEnabled");
    flag.setAccessible(true);
    this.autoManaged = (AtomicBoolean) flag.get(app);
  }

  /** The app of that name; IllegalStateException when there is none. */
  public static CoreApp getInstance(String name) throws ReflectiveOperationException {
    return new CoreApp(FirebaseApp.getInstance(name));
  }

  /** IllegalStateException once the app is deleted. */
  public void ensureUsable() {
    app.getName();
  }

  public void notifyStateChange(boolean background) throws ReflectiveOperationException {
    Method notify = FirebaseApp.class.getDeclaredMethod("notifyBackgroundStateChangeListeners", boolean.class);
    notify.setAccessible(true);
    notify.invoke(app, background);
  }
}
