package app.runner;

import java.util.HashMap;

/** Stand-in for media3's HttpMediaDrmCallback: the license URL, whether it is forced, the data source factory, request headers. */
public final class DrmLicenseCallback {
  public final String defaultLicenseUrl;
  public final boolean forceDefaultLicenseUrl;
  public final Object dataSourceFactory;
  public final HashMap<String, String> headers = new HashMap<>();

  public DrmLicenseCallback(String defaultLicenseUrl, boolean forceDefaultLicenseUrl, Object dataSourceFactory) {
    this.defaultLicenseUrl = defaultLicenseUrl;
    this.forceDefaultLicenseUrl = forceDefaultLicenseUrl;
    this.dataSourceFactory = dataSourceFactory;
  }
}
