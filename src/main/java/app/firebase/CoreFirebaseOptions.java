/*
 * Immutable value object holding fourteen Firebase configuration strings for one app. Only appId
 * is required to be non-null; every other field may be null. equals and hashCode walk all fourteen
 * fields in the same fixed order through DownloadNotifications.equal and
 * DownloadNotifications.hash, which keeps the two consistent. toString prints every field,
 * including apiKey.
 */
package app.firebase;

import image.picker.DownloadNotifications;

public final class CoreFirebaseOptions {

    public final String androidClientId;

    public final String apiKey;

    public final String appGroupId;

    public final String appId;

    public final String authDomain;

    public final String databaseURL;

    public final String deepLinkURLScheme;

    public final String iosBundleId;

    public final String iosClientId;

    public final String messagingSenderId;

    public final String projectId;

    public final String storageBucket;

    public final String trackingId;

    public final String measurementId;

    /**
     * All fourteen arguments are plain strings and are matched by position, and their order
     * differs from the order the fields are declared in. Swapping two arguments compiles without
     * error and silently stores the values under the wrong fields.
     */
    public CoreFirebaseOptions(String apiKey, String appId, String messagingSenderId, String projectId, String authDomain, String databaseURL,
                               String storageBucket, String measurementId, String trackingId, String deepLinkURLScheme,
                               String androidClientId, String iosClientId, String iosBundleId, String appGroupId) {
        // Throws NullPointerException at once for a null appId; no other argument is checked.
        appId.getClass();
        this.apiKey = apiKey;
        this.appId = appId;
        this.messagingSenderId = messagingSenderId;
        this.projectId = projectId;
        this.authDomain = authDomain;
        this.databaseURL = databaseURL;
        this.storageBucket = storageBucket;
        this.measurementId = measurementId;
        this.trackingId = trackingId;
        this.deepLinkURLScheme = deepLinkURLScheme;
        this.androidClientId = androidClientId;
        this.iosClientId = iosClientId;
        this.iosBundleId = iosBundleId;
        this.appGroupId = appGroupId;
    }

    public boolean equals(Object obj) {
        // Compares exact runtime classes instead of using instanceof, so only another
        // CoreFirebaseOptions can ever be equal.
        if (obj != null && obj.getClass().equals(CoreFirebaseOptions.class)) {
            // The same reference skips the field comparisons and counts as equal.
            if (this != obj) {
                CoreFirebaseOptions firebaseOpts = (CoreFirebaseOptions) obj;
                // The comparison stops at the first field that differs, in the same order that
                // hashCode folds them.
                if (!DownloadNotifications.equal(this.apiKey, firebaseOpts.apiKey) || !DownloadNotifications.equal(this.appId, firebaseOpts.appId) || !DownloadNotifications.equal(this.messagingSenderId, firebaseOpts.messagingSenderId) || !DownloadNotifications.equal(this.projectId, firebaseOpts.projectId) || !DownloadNotifications.equal(this.authDomain, firebaseOpts.authDomain) || !DownloadNotifications.equal(this.databaseURL, firebaseOpts.databaseURL) || !DownloadNotifications.equal(this.storageBucket, firebaseOpts.storageBucket) || !DownloadNotifications.equal(this.measurementId, firebaseOpts.measurementId) || !DownloadNotifications.equal(this.trackingId, firebaseOpts.trackingId) || !DownloadNotifications.equal(this.deepLinkURLScheme, firebaseOpts.deepLinkURLScheme) || !DownloadNotifications.equal(this.androidClientId, firebaseOpts.androidClientId) || !DownloadNotifications.equal(this.iosClientId, firebaseOpts.iosClientId) || !DownloadNotifications.equal(this.iosBundleId, firebaseOpts.iosBundleId) || !DownloadNotifications.equal(this.appGroupId, firebaseOpts.appGroupId)) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    public int hashCode() {
        // Seeds with the class hash times 31, then adds each field hash and multiplies by 31
        // again. With class hash C and apiKey hash h1, the value after the first field is (h1 +
        // 31C) * 31; int overflow wraps silently.
        int result = CoreFirebaseOptions.class.hashCode() * 31;
        result = (DownloadNotifications.hash(apiKey) + result) * 31;
        result = (DownloadNotifications.hash(appId) + result) * 31;
        result = (DownloadNotifications.hash(messagingSenderId) + result) * 31;
        result = (DownloadNotifications.hash(projectId) + result) * 31;
        result = (DownloadNotifications.hash(authDomain) + result) * 31;
        result = (DownloadNotifications.hash(databaseURL) + result) * 31;
        result = (DownloadNotifications.hash(storageBucket) + result) * 31;
        result = (DownloadNotifications.hash(measurementId) + result) * 31;
        result = (DownloadNotifications.hash(trackingId) + result) * 31;
        result = (DownloadNotifications.hash(deepLinkURLScheme) + result) * 31;
        result = (DownloadNotifications.hash(androidClientId) + result) * 31;
        result = (DownloadNotifications.hash(iosClientId) + result) * 31;
        result = (DownloadNotifications.hash(iosBundleId) + result) * 31;
        // The last field is added without the trailing multiply.
        return DownloadNotifications.hash(appGroupId) + result;
    }

    public String toString() {
        // Prints every field in equals order, so secrets such as apiKey appear in any log of this
        // string.
        return "CoreFirebaseOptions(apiKey=" + this.apiKey + ", appId=" + this.appId + ", messagingSenderId=" + this.messagingSenderId + ", projectId=" + this.projectId + ", authDomain=" + this.authDomain + ", databaseURL=" + this.databaseURL + ", storageBucket=" + this.storageBucket + ", measurementId=" + this.measurementId + ", trackingId=" + this.trackingId + ", deepLinkURLScheme=" + this.deepLinkURLScheme + ", androidClientId=" + this.androidClientId + ", iosClientId=" + this.iosClientId + ", iosBundleId=" + this.iosBundleId + ", appGroupId=" + this.appGroupId + ")";
    }
}
