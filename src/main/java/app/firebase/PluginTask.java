package app.firebase;

import com.google.android.gms.tasks.TaskCompletionSource;

import kotlin.Unit;

import m5.StateTracker;

import q6.CoreApp;

/**
 * Selector 0 updates autoManaged and may notify listeners; any other selector sets the
 * default-enabled flag. Both report Unit or the caught exception.
 */
public final class PluginTask implements Runnable {

    public final boolean enabled;
    public final String name;
    public final TaskCompletionSource<Object> result;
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
                boolean preserveAuthSession = this.enabled;
                TaskCompletionSource<Object> apiCompletion = this.result;
                try {
                    CoreApp firebaseApp = CoreApp.getInstance(appName);
                    firebaseApp.ensureUsable();
                    // compareAndSet succeeds only when the flag actually changes, so repeating the
                    // same value sends no notification.
                    if (firebaseApp.autoManaged.compareAndSet(!preserveAuthSession, preserveAuthSession)) {
                        // A notification is sent only while the tracked state is true, and it
                        // carries the new flag value.
                        boolean defaultEnabled = StateTracker.INSTANCE.state.get();
                        if (preserveAuthSession && defaultEnabled) {
                            firebaseApp.notifyStateChange(true);
                        } else if (!preserveAuthSession && defaultEnabled) {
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
                boolean preserveAuthSession2 = this.enabled;
                TaskCompletionSource<Object> apiCompletion2 = this.result;
                try {
                    CoreApp.getInstance(appName2).setDefaultEnabled(preserveAuthSession2);
                    apiCompletion2.setResult(Unit.INSTANCE);
                } catch (Exception e2) {
                    apiCompletion2.setException(e2);
                }
                break;
        }
    }
}
