/*
 * Delivers one PlaybackParameters value two ways: as a ListenerSet event to each Player.Listener's
 * onPlaybackParametersChanged, and as a Consumer to an l4_2's d method.
 */
package s2;

import androidx.media3.common.PlaybackParameters;
import androidx.media3.common.Player;
import androidx.media3.common.util.Consumer;
import androidx.media3.common.util.ListenerSet;

public final class h0_2 implements ListenerSet.Event, Consumer {
    public final int kind;
    public final PlaybackParameters params;

    public h0_2(PlaybackParameters params, int kind) {
        this.kind = kind;
        this.params = params;
    }

    @Override
    public void invoke(Object o) {
        // Each value of kind, 0 or any other, reaches the same listener call.
        switch (this.kind) {
            case 0: {
                ((Player.Listener) o).onPlaybackParametersChanged(this.params);
                break;
            }
            default: {
                ((Player.Listener) o).onPlaybackParametersChanged(this.params);
                break;
            }
        }
    }

    /**
     * Casting throws ClassCastException unless the argument is an l4_2.
     */
    @Override
    public void accept(Object o) {
        ((l4_2) o).d(this.params);
    }
}
