package app.analytics;

/**
 * Stand-in for firebase-measurement-connector's AnalyticsConnector, which the shrunk AnalyticsLogger
 * implements: the copy keeps none of its methods but its own logFcmEvent.
 */
public interface AnalyticsSink {
}
