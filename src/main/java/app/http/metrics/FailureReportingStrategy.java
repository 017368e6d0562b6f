package app.http.metrics;

import android.content.Context;

import androidx.fragment.app.m_2;

import functions.FailableBiConsumers;
import functions.FailableDoubleConsumers;
import functions.FailableDoubleUnaryOperators;
import functions.FailableIntFunctions;
import functions.LongToDoubleFunctions;

import com.google.android.play.core.tasks.OnFailureListener;
import com.google.androidbrowserhelper.trusted.TwaLauncher;
import com.google.firebase.components.ComponentRegistrar;
import com.google.firebase.components.ComponentRegistrarProcessor;
import com.graphhopper.resources.MVTResource;
import com.wdtinc.mapbox_vector_tile.adapt.jts.IGeometryFilter;

import java.util.List;

import o4.n_2;

import org.apache.commons.lang3.function.FailableBiConsumer;
import org.apache.commons.lang3.function.FailableDoubleConsumer;
import org.apache.commons.lang3.function.FailableDoubleUnaryOperator;
import org.apache.commons.lang3.function.FailableIntFunction;
import org.apache.commons.lang3.function.FailableLongToDoubleFunction;
import org.apache.http.HttpRequest;
import org.apache.http.client.HttpClient;
import org.locationtech.jts.geom.Geometry;

import q.k_2;

import log.Logger;

/**
 * One stateless class serves many functional interfaces. The constants below are separate
 * instances that all behave the same, so only reference identity tells them apart.
 */
public final class FailureReportingStrategy implements KeyStrategy,
                                                TwaLauncher.FallbackStrategy,
                                                ComponentRegistrarProcessor,
                                                IGeometryFilter,
                                                OnFailureListener,
                                                FailableBiConsumer,
                                                FailableDoubleConsumer,
                                                FailableDoubleUnaryOperator,
                                                FailableIntFunction,
                                                FailableLongToDoubleFunction {

  public static final FailureReportingStrategy BI_CONSUMER = new FailureReportingStrategy();
  public static final FailureReportingStrategy DOUBLE_CONSUMER = new FailureReportingStrategy();
  public static final FailureReportingStrategy DOUBLE_OPERATOR = new FailureReportingStrategy();
  public static final FailureReportingStrategy INT_FUNCTION = new FailureReportingStrategy();
  public static final FailureReportingStrategy LONG_TO_DOUBLE = new FailureReportingStrategy();
  public static final FailureReportingStrategy GEOMETRY_FILTER = new FailureReportingStrategy();
  public static final FailureReportingStrategy FAILURE_HANDLER = new FailureReportingStrategy();
  public static final FailureReportingStrategy LAUNCHER = new FailureReportingStrategy();
  public static final FailureReportingStrategy PROCESSOR = new FailureReportingStrategy();

  /** {@inheritDoc} */
  @Override
  public String requestKey(final String metricPrefix, final HttpRequest request) {
    // The key is built from the prefix, the host of the original URI, and the lowercased method
    // plus "-requests". Path and query are ignored, so all GETs to one host share a key. A
    // relative request-line URI gives a null host part.
    return n_2.e(HttpClient.class.getName(), new String[] {metricPrefix, RequestKeys.requestUri(request).getHost(), RequestKeys.methodKey(request)});
  }

  /** {@inheritDoc} */
  @Override
  public String failureKey(final String metricPrefix, final Exception exception) {
    // Every strategy builds its failure key the same way; only requestKey differs between them.
    return m_2.a(metricPrefix, exception);
  }

  /**
   * Each wrapper below catches every Throwable from the delegate and rethrows it unchanged through
   * uncheck. Checked exceptions therefore pass through unwrapped, even though this method declares
   * none.
   */
  @Override
  public void accept(final double value) {
    try {
      FailableDoubleConsumers.accept(value);
    } catch (final Throwable t) {
      throw uncheck(t);
    }
  }

  @Override
  public void accept(final Object t, final Object u) {
    try {
      FailableBiConsumers.accept(t, u);
    } catch (final Throwable t1) {
      throw uncheck(t1);
    }
  }

  @Override
  public boolean accept(final Geometry g) {
    return MVTResource.a(g);
  }

  /**
   * The andThen and compose methods put this instance first, or after before, in the chain they
   * return.
   */
  @Override
  public FailableBiConsumer andThen(final FailableBiConsumer  after) {
    return FailableBiConsumers.andThen(this, after);
  }

  @Override
  public FailableDoubleConsumer andThen(final FailableDoubleConsumer  after) {
    return FailableDoubleConsumers.andThen(this, after);
  }

  @Override
  public FailableDoubleUnaryOperator andThen(final FailableDoubleUnaryOperator  after) {
    return FailableDoubleUnaryOperators.andThen(this, after);
  }

  @Override
  public Object apply(final int value) {
    try {
      return FailableIntFunctions.apply(value);
    } catch (final Throwable t) {
      throw uncheck(t);
    }
  }

  @Override
  public double applyAsDouble(final double d) {
    try {
      return FailableDoubleUnaryOperators.applyAsDouble(d);
    } catch (final Throwable t) {
      throw uncheck(t);
    }
  }

  @Override
  public double applyAsDouble(final long value) {
    try {
      return LongToDoubleFunctions.applyAsDouble(value);
    } catch (final Throwable t) {
      throw uncheck(t);
    }
  }

  @Override
  public FailableDoubleUnaryOperator compose(final FailableDoubleUnaryOperator  before) {
    return FailableDoubleUnaryOperators.compose(this, before);
  }

  @Override
  public void launch(final Context context, final k_2 session, final String url, final Runnable fallback) {
    // This calls TwaLauncher.e, while ConsumingStrategy.launch calls TwaLauncher.b for the same
    // arguments.
    TwaLauncher.e(context, session, url, fallback);
  }

  @Override
  public void onFailure(final Exception e) {
    // The exception is only logged and never rethrown, so the caller sees no failure.
    Logger.error("HotelInfoServicesActivity", "Exception!!!", e);
  }

  @Override
  public List processRegistrar(final ComponentRegistrar registrar) {
    // Returns the registrar's components without filtering or adding any.
    return registrar.getComponents();
  }

  // Rethrows the throwable as is, even when it is a checked exception.
  private static <T extends Throwable> RuntimeException uncheck(final Throwable t) throws T {
    // The cast is unchecked and erased, so it never fails and the original throwable propagates.
    // The declared RuntimeException is never returned; it lets callers write "throw uncheck(t)" so
    // the compiler treats the branch as ending.
    throw (T) t;
  }
}
