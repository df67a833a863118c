package app.receiver;

import android.content.Intent;

import com.alravo.app.MainActivity;

import java.util.function.Function;

import io.flutter.plugin.common.MethodCall;

/**
 * The selector fixes which MainActivity extra helper apply calls. The source must be an Intent, or
 * the cast throws ClassCastException.
 */
public final class ActivityIntentHandler implements Function {
    public final MethodCall $activity;
    public final int $selector;

    public ActivityIntentHandler(MethodCall mainActivity, int selector) {
        this.$selector = selector;
        this.$activity = mainActivity;
    }

    @Override
    public final Object apply(Object source) {
        switch (this.$selector) {
            case 0:
                return MainActivity.putRepeatModeExtra(this.$activity, (Intent) source);
            case 1:
                return MainActivity.putQueueStartExtras(this.$activity, (Intent) source);
            case 2:
                return MainActivity.putQueueJsonExtra(this.$activity, (Intent) source);
            case 3:
                return MainActivity.putQueueIndexExtras(this.$activity, (Intent) source);
            case 4:
                return MainActivity.putItemPositionExtras(this.$activity, (Intent) source);
            case 5:
                return MainActivity.putIndexExtra(this.$activity, (Intent) source);
            case 6:
                return MainActivity.putMoveIndexExtras(this.$activity, (Intent) source);
            case 7:
                return MainActivity.putCountExtra(this.$activity, (Intent) source);
            case 8:
                return MainActivity.putSeekPositionExtra(this.$activity, (Intent) source);
            // Any selector outside 0 to 8, including negative ones, lands here and calls
            // putEnabledExtra.
            default:
                return MainActivity.putEnabledExtra(this.$activity, (Intent) source);
        }
    }
}
