/*
 * Carries out one per-app setting change on a pool thread for CoreMethodHandler. The app is looked
 * up by name when run() executes, and the outcome goes into the given TaskCompletionSource.
 */
package app.firebase;

import com.google.android.gms.common.api.internal.BackgroundDetector;
import com.google.android.gms.tasks.TaskCompletionSource;

import com.google.firebase.FirebaseApp;

import kotlin.Unit;

import q6.CoreApp;

/**
 * Selector 0 updates autoManaged and may notify listeners; any other selector sets the
 * default-enabled flag. Both report Unit or the caught exception.
 */
public final class PluginTask implements Runnable {

    /**
     * The target value of the setting; both branches read it.
     */
    public final boolean enabled;
    public final String name;
    public final TaskCompletionSource<Object> result;
    /**
     * Chosen by CoreMethodHandler: it passes 1 for its selector 0 and 0 for its selector 1.
     */
    public final int $selector;

    public PluginTask(String appName, boolean z, TaskCompletionSource<Object> resultCallback, int i) {
        this.$selector = i;
        this.name = appName;
        this.enabled = z;
        this.result = resultCallback;
    }

    @Override
    public final void run() {
        switch (this.$selector) {
            case 0:
                String appName = this.name;
                boolean enabled = this.enabled;
                TaskCompletionSource<Object> apiCompletion = this.result;
                try {
                    CoreApp firebaseApp = CoreApp.getInstance(appName);
                    // Any exception from the lookup or from ensureUsable goes to setException
                    // instead of escaping the pool thread.
                    firebaseApp.ensureUsable();
                    // Succeeds only when the value actually flips, so setting the current value
                    // again leaves it as is and notifies nobody. For example, enabled=true with a
                    // stored false switches to true and goes on to the background check.
                    if (firebaseApp.autoManaged.compareAndSet(!enabled, enabled)) {
                        boolean inBackground = BackgroundDetector.getInstance().isInBackground();
                        // Listeners hear of the change only while the app is in the background; in
                        // the foreground the flag changes without any notification.
                        if (enabled && inBackground) {
                            firebaseApp.notifyStateChange(true);
                        } else if (!enabled && inBackground) {
                            firebaseApp.notifyStateChange(false);
                        }
                    }
                    apiCompletion.setResult(Unit.INSTANCE);
                } catch (Exception e) {
                    apiCompletion.setException(e);
                }
                break;
            default:
                String appName2 = this.name;
                boolean enabled2 = this.enabled;
                TaskCompletionSource<Object> apiCompletion2 = this.result;
                try {
                    // A name with no initialized FirebaseApp makes getInstance throw, and the
                    // catch turns that into a failed result.
                    FirebaseApp.getInstance(appName2).setDataCollectionDefaultEnabled(enabled2);
                    apiCompletion2.setResult(Unit.INSTANCE);
                } catch (Exception e2) {
                    apiCompletion2.setException(e2);
                }
                break;
        }
    }
}
