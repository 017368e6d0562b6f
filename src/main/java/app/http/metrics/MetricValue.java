package app.http.metrics;

import o4.f_2;

public final class MetricValue implements f_2 {
  /**
   * Holds the wrapped object as given, with no copy or null check.
   */
  public final Object value;

  public MetricValue(final Object value) {
    this.value = value;
  }
}
