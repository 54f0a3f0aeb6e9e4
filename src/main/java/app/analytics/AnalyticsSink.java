package app.analytics;

/**
 * What Platform.getAnalytics returns; no caller uses a member of it.
 */
public interface AnalyticsSink {
}
