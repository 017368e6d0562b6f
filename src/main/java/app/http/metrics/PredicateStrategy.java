package app.http.metrics;

import androidx.fragment.app.m_2;

import functions.FailableBiFunctions;
import functions.FailableDoubleFunctions;
import functions.FailableIntPredicates;
import functions.FailableLongConsumers;
import functions.FailablePredicates;

import com.google.firebase.FirebaseCommonRegistrar;
import com.google.firebase.platforminfo.LibraryVersionComponent;
import com.stfalcon.chatkit.messages.MessagesListAdapter;
import com.stfalcon.chatkit.sample.common.data.model.Message;
import com.stfalcon.chatkit.sample.features.demo.DemoMessagesActivity;

import org.apache.commons.lang3.function.FailableBiFunction;
import org.apache.commons.lang3.function.FailableDoubleFunction;
import org.apache.commons.lang3.function.FailableFunction;
import org.apache.commons.lang3.function.FailableIntPredicate;
import org.apache.commons.lang3.function.FailableLongConsumer;
import org.apache.commons.lang3.function.FailablePredicate;
import org.apache.http.HttpRequest;

import android.content.Context;

/**
 * One stateless class serves several functional and formatting interfaces. The constants are
 * distinct but identical instances.
 */
public final class PredicateStrategy implements KeyStrategy,
                                                LibraryVersionComponent.VersionExtractor,
                                                MessagesListAdapter.Formatter,
                                                FailableBiFunction,
                                                FailableDoubleFunction,
                                                FailableIntPredicate,
                                                FailableLongConsumer,
                                                FailablePredicate {

  public static final PredicateStrategy LONG_CONSUMER = new PredicateStrategy();
  public static final PredicateStrategy BI_FUNCTION = new PredicateStrategy();
  public static final PredicateStrategy DOUBLE_FUNCTION = new PredicateStrategy();
  public static final PredicateStrategy INT_PREDICATE = new PredicateStrategy();
  public static final PredicateStrategy PREDICATE = new PredicateStrategy();
  public static final PredicateStrategy VERSION_EXTRACTOR = new PredicateStrategy();
  public static final PredicateStrategy FORMATTER = new PredicateStrategy();

  /** {@inheritDoc} */
  @Override
  public String requestKey(final String metricPrefix, final HttpRequest request) {
    // The key keeps scheme, host and path but drops the query. Requests differing only in query
    // parameters share a key, so "/a?x=1" and "/a?x=2" both key as "/a".
    return RequestKeys.queryStrippedKey(metricPrefix, request);
  }

  /** {@inheritDoc} */
  @Override
  public String failureKey(final String metricPrefix, final Exception exception) {
    return m_2.a(metricPrefix, exception);
  }

  /**
   * Each wrapper below rethrows any Throwable from its delegate unchanged through uncheck, checked
   * ones included.
   */
  @Override
  public void accept(final long value) {
    try {
      FailableLongConsumers.accept(value);
    } catch (final Throwable t) {
      throw uncheck(t);
    }
  }

  /**
   * The int and object overloads of and, or and negate each delegate to their own helper class.
   * Keep these pairs in step when editing them.
   */
  @Override
  public FailableIntPredicate and(final FailableIntPredicate other) {
    return FailableIntPredicates.and(this, other);
  }

  @Override
  public FailablePredicate and(final FailablePredicate other) {
    return FailablePredicates.and(this, other);
  }

  @Override
  public FailableBiFunction andThen(final FailableFunction after) {
    return FailableBiFunctions.andThen(this, after);
  }

  @Override
  public FailableLongConsumer andThen(final FailableLongConsumer after) {
    return FailableLongConsumers.andThen(this, after);
  }

  @Override
  public Object apply(final double value) {
    try {
      return FailableDoubleFunctions.apply(value);
    } catch (final Throwable t) {
      throw uncheck(t);
    }
  }

  @Override
  public Object apply(final Object t, final Object u) {
    try {
      return FailableBiFunctions.apply(t, u);
    } catch (final Throwable t1) {
      throw uncheck(t1);
    }
  }

  @Override
  public String extract(final Object input) {
    // Input must be a Context; any other type throws ClassCastException here.
    return FirebaseCommonRegistrar.b((Context) input);
  }

  @Override
  public String format(final Object input) {
    // Input must be a Message; any other type throws ClassCastException here.
    return DemoMessagesActivity.l((Message) input);
  }

  @Override
  public FailableIntPredicate negateInt() {
    return FailableIntPredicates.negate(this);
  }

  @Override
  public FailablePredicate negate() {
    return FailablePredicates.negate(this);
  }

  @Override
  public FailableIntPredicate or(final FailableIntPredicate other) {
    return FailableIntPredicates.or(this, other);
  }

  @Override
  public FailablePredicate or(final FailablePredicate other) {
    return FailablePredicates.or(this, other);
  }

  @Override
  public boolean test(final int value) {
    try {
      return FailableIntPredicates.test(value);
    } catch (final Throwable t) {
      throw uncheck(t);
    }
  }

  @Override
  public boolean test(final Object t) {
    try {
      return FailablePredicates.test(t);
    } catch (final Throwable t1) {
      throw uncheck(t1);
    }
  }

  // Rethrows the throwable as is, even when it is a checked exception.
  private static <T extends Throwable> RuntimeException uncheck(final Throwable t) throws T {
    // The erased cast cannot fail, so the original throwable propagates. The RuntimeException
    // return exists only so callers can write "throw uncheck(t)".
    throw (T) t;
  }
}
