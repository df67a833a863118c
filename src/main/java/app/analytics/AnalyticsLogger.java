/*
 * Forwards analytics events with the "fcm" origin to the measurement SDK after checking them
 * against the shared AnalyticsRules lists. An event is dropped when the "fcm" origin is blocked,
 * when its name is blocked, or when the bundle holds any restricted parameter key. A "_cmp" event
 * passes the origin and parameter checks a second time and is tagged with "_cis" before it is
 * logged. Other events are logged unchanged. The static volatile instance is what ConsentListener
 * reads, under the class lock, to reach the measurement SDK.
 */
package app.analytics;

import android.os.Bundle;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.measurement.api.AppMeasurementSdk;

import j6.FixedList;

import java.util.concurrent.ConcurrentHashMap;

import t6.AnalyticsRules;

public final class AnalyticsLogger implements AnalyticsSink {
    /**
     * Shared with ConsentListener, which pushes consent changes into this same SDK object.
     */
    public final AppMeasurementSdk measurement;
    public static volatile AnalyticsLogger instance;

    /**
     * Rejects a null SDK at construction, so later calls can use measurement without a null check.
     */
    public AnalyticsLogger(AppMeasurementSdk appMeasurementSdk) {
        Preconditions.checkNotNull(appMeasurementSdk);
        this.measurement = appMeasurementSdk;
        new ConcurrentHashMap<>();
    }

    public final void logFcmEvent(String event, Bundle bundle) {
        // Checked first, so a blocked origin returns before the bundle is read at all.
        boolean containsAny = AnalyticsRules.blockedOrigins.contains("fcm");
        if (!containsAny && !AnalyticsRules.blockedEvents.contains(event)) {
            boolean containsParam = false;
            FixedList fcmRestrictedParams = AnalyticsRules.restrictedParams;
            int sizeParam = fcmRestrictedParams.size;
            int ix = 0;
            // Linear scan of the restricted parameter keys: the first key present in the bundle
            // stops the scan and drops the event. For example, if restrictedParams holds two keys
            // and the bundle has the second, ix reaches 1 and the method returns.
            while (true) {
                if (ix >= sizeParam) {
                    containsParam = false;
                    break;
                }
                // The bundle must be non-null once the scan reaches a key, or containsKey throws.
                if (bundle.containsKey((String) fcmRestrictedParams.get(ix))) {
                    containsParam = true;
                    break;
                }
                ix++;
            }
            if (containsParam) {
                return;
            }
        } else {
            return;
        }
        // The "_cmp" event name selects the branch that tags the bundle before logging.
        if ("_cmp".equals(event)) {
            containsAny = AnalyticsRules.blockedOrigins.contains("fcm");
            if (containsAny) {
                return;
            }
            FixedList om = AnalyticsRules.restrictedParams;
            int sizeOfParams = om.size;
            boolean containsRestrictedKey = false;
            for (int ix = 0; ix < sizeOfParams; ix++) {
                if (bundle.containsKey((String)om.get(ix))) {
                    containsRestrictedKey = true;
                    break;
                }
            }
            if (containsRestrictedKey) {
                return;
            }
            // Writes into the caller's bundle, so the caller sees the added "_cis" entry after the
            // call returns.
            bundle.putString("_cis", "fcm_integration");
            this.measurement.logEvent("fcm", event, bundle);
            return;
        }
        // Events other than "_cmp" that passed the filters reach the SDK with the bundle
        // unchanged.
        this.measurement.logEvent("fcm", event, bundle);
    }
}
