package app.http.metrics;

import org.apache.http.HttpRequest;

/**
 * Builds metric keys for a request and for a failed request.
 */
public interface KeyStrategy {
  String failureKey(String metricPrefix, Exception exception);
  String requestKey(String metricPrefix, HttpRequest request);
}
