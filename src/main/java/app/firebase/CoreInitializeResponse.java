/*
 * Value object for one app's initialize result: a required name, its options, the automatic
 * data-collection flag and the plugin constants map. equals and hashCode use the same four fields
 * in the same order, name, options, flag, constants, following the same pattern as
 * CoreFirebaseOptions.
 */
package app.firebase;

import java.util.Map;

public final class CoreInitializeResponse {

    public final Boolean isAutomaticDataCollectionEnabled;

    public final String name;

    /**
     * Raw Map kept as the reference the caller passed, so later changes to that map change equals
     * and hashCode.
     */
    public final Map pluginConstants;

    public final CoreFirebaseOptions options;

    public boolean equals(Object obj) {
        // Only an object of exactly this class can be equal to it.
        if (obj != null && obj.getClass().equals(CoreInitializeResponse.class)) {
            if (this != obj) {
                CoreInitializeResponse firebaseRes = (CoreInitializeResponse) obj;
                if (!image.picker.DownloadNotifications.equal(this.name, firebaseRes.name) || !image.picker.DownloadNotifications.equal(this.options, firebaseRes.options) || !image.picker.DownloadNotifications.equal(this.isAutomaticDataCollectionEnabled, firebaseRes.isAutomaticDataCollectionEnabled) || !image.picker.DownloadNotifications.equal(this.pluginConstants, firebaseRes.pluginConstants)) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    public int hashCode() {
        // Each field's hash is added and the sum multiplied by 31; the final map hash is added
        // without the multiply.
        int result = CoreInitializeResponse.class.hashCode() * 31;
        result = (image.picker.DownloadNotifications.hash(name) + result) * 31;
        result = (image.picker.DownloadNotifications.hash(options) + result) * 31;
        result = (image.picker.DownloadNotifications.hash(isAutomaticDataCollectionEnabled) + result) * 31;
        return image.picker.DownloadNotifications.hash(this.pluginConstants) + result;
    }

    public String toString() {
        return "CoreInitializeResponse(name=" + this.name + ", options=" + this.options + ", isAutomaticDataCollectionEnabled=" + this.isAutomaticDataCollectionEnabled + ", pluginConstants=" + this.pluginConstants + ")";
    }

    /**
     * The parameter order differs from the field declaration order, so arguments must be passed as
     * name, options, flag, constants.
     */
    public CoreInitializeResponse(String name, CoreFirebaseOptions options, Boolean isAutomaticDataCollectionEnabled,
            Map pluginConstants) {
        // Throws NullPointerException for a null name; the other three arguments may be null.
        name.getClass();
        this.name = name;
        this.options = options;
        this.isAutomaticDataCollectionEnabled = isAutomaticDataCollectionEnabled;
        this.pluginConstants = pluginConstants;
    }
}
