package app.log;

import r2.g_2;

public final class LogAppender<E> extends LogAppenderBase<E> {

  public g_2 delegate;

  /**
   * A null unit leaves the builder unchanged instead of appending "null".
   */
  public final void appendIfNotNull(StringBuilder builder, String unit) {
    if (unit != null)
      builder.append(unit);
  }

  @Override
  public void stop() {}

  // Never reports itself as started.
  @Override
  public boolean isStarted() {return false;}
}
