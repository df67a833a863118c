/*
 * Function adapter that fills an Intent from a Flutter MethodCall. $selector picks one of ten
 * static MainActivity helpers, passes it the stored call and the given Intent, and returns that
 * helper's result.
 */
package app.receiver;

import android.content.Intent;

import com.alravo.app.MainActivity;

import java.util.function.Function;

import io.flutter.plugin.common.MethodCall;

public final class ActivityIntentHandler implements Function {
    public final MethodCall call;
    /**
     * Fixed per instance, so each adapter always applies the same helper.
     */
    public final int $selector;

    public ActivityIntentHandler(MethodCall call, int selector) {
        this.$selector = selector;
        this.call = call;
    }

    @Override
    public final Object apply(Object source) {
        switch (this.$selector) {
            case 0:
                // The argument must be an Intent, or the cast throws ClassCastException.
                return MainActivity.putRepeatModeExtra(this.call, (Intent) source);
            case 1:
                return MainActivity.putQueueStartExtras(this.call, (Intent) source);
            case 2:
                return MainActivity.putQueueJsonExtra(this.call, (Intent) source);
            case 3:
                return MainActivity.putQueueIndexExtras(this.call, (Intent) source);
            case 4:
                return MainActivity.putItemPositionExtras(this.call, (Intent) source);
            case 5:
                return MainActivity.putIndexExtra(this.call, (Intent) source);
            case 6:
                return MainActivity.putMoveIndexExtras(this.call, (Intent) source);
            case 7:
                return MainActivity.putCountExtra(this.call, (Intent) source);
            case 8:
                return MainActivity.putSeekPositionExtra(this.call, (Intent) source);
            // Catches 9 and any value outside 0 to 8, including negative ones.
            default:
                return MainActivity.putEnabledExtra(this.call, (Intent) source);
        }
    }
}
