package app.http.metrics;

import androidx.fragment.app.m_2;

import functions.FailableDoubleUnaryOperators;
import functions.LongToIntFunctions;

import org.apache.commons.lang3.function.FailableDoubleUnaryOperator;
import org.apache.commons.lang3.function.FailableLongToIntFunction;
import org.apache.http.HttpRequest;

/**
 * Requests are keyed by URI path alone, plus prefix and method.
 */
public final class DoubleOperatorStrategy implements KeyStrategy,
                                                FailableDoubleUnaryOperator,
                                                FailableLongToIntFunction {

  public static final DoubleOperatorStrategy DOUBLE_OPERATOR = new DoubleOperatorStrategy();
  public static final DoubleOperatorStrategy LONG_TO_INT = new DoubleOperatorStrategy();

  /** {@inheritDoc} */
  @Override
  public String requestKey(final String metricPrefix, final HttpRequest request) {
    // Scheme, host and query are dropped, so the same path on two hosts shares one key.
    return RequestKeys.pathKey(metricPrefix, request);
  }

  /** {@inheritDoc} */
  @Override
  public String failureKey(final String metricPrefix, final Exception exception) {
    return m_2.a(metricPrefix, exception);
  }

  @Override
  public FailableDoubleUnaryOperator andThen(final FailableDoubleUnaryOperator after) {
    return FailableDoubleUnaryOperators.andThen(this, after);
  }

  @Override
  public double applyAsDouble(final double d) {
    try {
      // Any Throwable from the delegate is rethrown unchanged, checked or not.
      return FailableDoubleUnaryOperators.applyAsDoubleUnchecked(d);
    } catch (final Throwable t) {
      throw uncheck(t);
    }
  }

  @Override
  public int applyAsInt(final long value) {
    try {
      return LongToIntFunctions.applyAsInt(value);
    } catch (final Throwable t) {
      throw uncheck(t);
    }
  }

  @Override
  public FailableDoubleUnaryOperator compose(final FailableDoubleUnaryOperator before) {
    return FailableDoubleUnaryOperators.compose(this, before);
  }

  // Rethrows the throwable as is, even when it is a checked exception.
  private static <T extends Throwable> RuntimeException uncheck(final Throwable t) throws T {
    // The erased cast cannot fail; the original throwable propagates to the caller.
    throw (T) t;
  }
}
