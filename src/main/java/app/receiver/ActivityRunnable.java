/*
 * Runnable that runs one MainActivity action on the stored activity: selector 0 runs download
 * recovery, and any other value dispatches the network state.
 */
package app.receiver;

import com.alravo.app.MainActivity;

public final class ActivityRunnable implements Runnable {
    public final MainActivity $activity;
    public final int $selector;

    public ActivityRunnable(MainActivity mainActivity, int i) {
        this.$selector = i;
        this.$activity = mainActivity;
    }

    @Override
    public final void run() {
        switch (this.$selector) {
            case 0:
                MainActivity.runDownloadRecovery(this.$activity);
                break;
            default:
                MainActivity.dispatchNetworkState(this.$activity);
                break;
        }
    }
}
