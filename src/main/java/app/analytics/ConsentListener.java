package app.analytics;

import com.google.android.gms.measurement.api.AppMeasurementSdk;

import d7.Update;
import d7.UpdateListener;

import n5.Checks;

public final class ConsentListener implements UpdateListener {
    @Override
    public final void onConsentUpdate(Update newConsent) {
        boolean z = newConsent.payload.enabled;
        // The class lock is held while instance is read and the enabled flag is passed to the
        // measurement object.
        synchronized (AnalyticsLogger.class) {
            AnalyticsLogger defaults = AnalyticsLogger.instance;
            Checks.checkNotNull(defaults);
            AppMeasurementSdk prop = defaults.measurement;
            prop.zza(z);
        }
    }

    public static final ConsentListener INSTANCE = new ConsentListener();
}
