/*
 * Network callback that asks the activity to emit its current network state whenever a network
 * becomes available, changes capabilities or is lost. It reads nothing from the network or
 * capabilities beyond null checks.
 */
package app.receiver;

import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

import com.alravo.app.MainActivity;

public final class ConnectivityCallback extends ConnectivityManager.NetworkCallback {

    public final MainActivity activity;

    public ConnectivityCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onAvailable(Network network) {
        // A null network throws NullPointerException before any state is emitted.
        network.getClass();
        activity.emitNetworkState();
        return;
    }

    @Override
    public final void onCapabilitiesChanged(Network network,
            NetworkCapabilities capabilities) {
        network.getClass();
        // Both arguments are null-checked even though only the activity call follows.
        capabilities.getClass();
        activity.emitNetworkState();
        return;
    }

    @Override
    public final void onLost(Network network) {
        network.getClass();
        // A lost network also re-emits, so the activity reports the state that remains after the
        // loss.
        activity.emitNetworkState();
        return;
    }
}
