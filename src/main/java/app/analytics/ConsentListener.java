/*
 * Receives consent updates and passes the update's enabled flag to the measurement SDK held by the
 * shared AnalyticsLogger instance, reading that instance while holding the AnalyticsLogger class
 * lock.
 */
package app.analytics;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.measurement.api.AppMeasurementSdk;

import d7.Update;
import d7.UpdateListener;

public final class ConsentListener implements UpdateListener {
    @Override
    public final void onConsentUpdate(Update newConsent) {
        boolean enabled = newConsent.payload.enabled;
        synchronized (AnalyticsLogger.class) {
            AnalyticsLogger logger = AnalyticsLogger.instance;
            // Throws if no logger has been stored in AnalyticsLogger.instance yet, so updates must
            // not arrive before that.
            Preconditions.checkNotNull(logger);
            AppMeasurementSdk measurement = logger.measurement;
            measurement.zza(enabled);
        }
    }

    /**
     * Single shared listener; the class holds no state.
     */
    public static final ConsentListener INSTANCE = new ConsentListener();
}
