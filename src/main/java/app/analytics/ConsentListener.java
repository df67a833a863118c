package app.analytics;

import com.google.android.gms.internal.measurement.c7_2;
import com.google.android.gms.internal.measurement.y6_2;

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
            c7_2 prop = defaults.measurement.a;
            prop.a(new y6_2(prop, z));
        }
    }

    public static final ConsentListener INSTANCE = new ConsentListener();
}
