package app.http.metrics;

import android.content.Context;

import androidx.fragment.app.m_2;

import functions.DoubleToLongFunctions;
import functions.FailableConsumers;
import functions.FailableIntConsumers;
import functions.FailableIntUnaryOperators;
import functions.ToLongFunctions;

import com.google.androidbrowserhelper.trusted.TwaLauncher;

import o4.n_2;

import org.apache.commons.lang3.function.FailableConsumer;
import org.apache.commons.lang3.function.FailableDoubleToLongFunction;
import org.apache.commons.lang3.function.FailableIntConsumer;
import org.apache.commons.lang3.function.FailableIntUnaryOperator;
import org.apache.commons.lang3.function.FailableToLongFunction;
import org.apache.http.HttpRequest;
import org.apache.http.client.HttpClient;

import q.k_2;

/**
 * One stateless class serves several functional interfaces. The constants are separate instances
 * with identical behaviour, so only reference identity tells them apart.
 */
public final class ConsumingStrategy implements KeyStrategy,
                                                TwaLauncher.FallbackStrategy,
                                                FailableConsumer,
                                                FailableDoubleToLongFunction,
                                                FailableIntConsumer,
                                                FailableIntUnaryOperator,
                                                FailableToLongFunction {

  public static final ConsumingStrategy CONSUMER = new ConsumingStrategy();
  public static final ConsumingStrategy DOUBLE_TO_LONG = new ConsumingStrategy();
  public static final ConsumingStrategy INT_CONSUMER = new ConsumingStrategy();
  public static final ConsumingStrategy INT_OPERATOR = new ConsumingStrategy();
  public static final ConsumingStrategy TO_LONG = new ConsumingStrategy();
  public static final ConsumingStrategy LAUNCHER = new ConsumingStrategy();
  public static final ConsumingStrategy FAILURE_LOGGER = new ConsumingStrategy();
  public static final ConsumingStrategy REQUEST_LOGGER = new ConsumingStrategy();

  /** {@inheritDoc} */
  @Override
  public String requestKey(final String metricPrefix, final HttpRequest request) {
    // The key has only the prefix and the method, with no host or path. Every GET from any host
    // shares one key, as does every POST.
    return n_2.e(HttpClient.class.getName(), new String[] {metricPrefix, RequestKeys.methodKey(request)});
  }

  /** {@inheritDoc} */
  @Override
  public String failureKey(final String metricPrefix, final Exception exception) {
    return m_2.a(metricPrefix, exception);
  }

  /**
   * Each wrapper below rethrows any Throwable from its delegate unchanged through uncheck, checked
   * exceptions included.
   */
  @Override
  public void accept(final int value) {
    try {
      FailableIntConsumers.accept(value);
    } catch (final Throwable t) {
      throw uncheck(t);
    }
  }

  @Override
  public void accept(final Object t) {
    try {
      FailableConsumers.accept(t);
    } catch (final Throwable t1) {
      throw uncheck(t1);
    }
  }

  /**
   * The andThen and compose overloads run this instance first, or after before, in the chain they
   * return.
   */
  @Override
  public FailableConsumer andThen(final FailableConsumer after) {
    return FailableConsumers.andThen(this, after);
  }

  @Override
  public FailableIntConsumer andThen(final FailableIntConsumer  after) {
    return FailableIntConsumers.andThen(this, after);
  }

  @Override
  public FailableIntUnaryOperator andThen(final FailableIntUnaryOperator after) {
    return FailableIntUnaryOperators.andThen(this, after);
  }

  @Override
  public int applyAsInt(final int operand) {
    try {
      return FailableIntUnaryOperators.applyAsInt(operand);
    } catch (final Throwable t) {
      throw uncheck(t);
    }
  }

  @Override
  public int applyAsLong(final double value) {
    try {
      return DoubleToLongFunctions.applyAsLong(value);
    } catch (final Throwable t) {
      throw uncheck(t);
    }
  }

  @Override
  public long applyAsLong(final Object value) {
    try {
      return ToLongFunctions.applyAsLong(value);
    } catch (final Throwable t) {
      throw uncheck(t);
    }
  }

  @Override
  public FailableIntUnaryOperator compose(final FailableIntUnaryOperator before) {
    return FailableIntUnaryOperators.compose(this, before);
  }

  @Override
  public void launch(final Context context, final k_2 session, final String url, final Runnable fallback) {
    // This calls TwaLauncher.b, whereas FailureReportingStrategy.launch calls TwaLauncher.e.
    TwaLauncher.b(context, session, url, fallback);
  }

  // Rethrows the throwable as is, even when it is a checked exception.
  private static <T extends Throwable> RuntimeException uncheck(final Throwable t) throws T {
    // The erased cast cannot fail, so the original throwable propagates. The RuntimeException
    // return type exists only so callers can write "throw uncheck(t)".
    throw (T) t;
  }
}
