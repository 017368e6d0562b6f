package app.http.metrics;

import java.io.IOException;

import o4.n_2;
import o4.v_2;

import org.apache.http.HttpClientConnection;
import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.HttpRequestExecutor;

public final class MetricsRequestExecutor extends HttpRequestExecutor {
  public final n_2 registry;
  public final KeyStrategy keyStrategy;
  public final String metricPrefix;

  public MetricsRequestExecutor(n_2 metricRegistry, KeyStrategy keyStrategy) {
    // Waits up to 3000 ms for a 100-continue reply.
    super(3000);
    this.registry = metricRegistry;
    // The prefix is fixed and not taken from the caller.
    this.metricPrefix = "gtfs-realtime-feed-loader";
    this.keyStrategy = keyStrategy;
  }

  @Override
  public HttpResponse execute(final HttpRequest request, final HttpClientConnection conn, final HttpContext context) throws HttpException, IOException {
    final v_2 timer = registry.i(keyStrategy.requestKey(metricPrefix, request));
    final v_2.a_2 timerContext = new v_2.a_2(timer, timer.c);
    try {
      return super.execute(request, conn, context);
    } catch (final HttpException | IOException e) {
      registry.d(keyStrategy.failureKey(metricPrefix, e)).a();
      throw e;
    } finally {
      // Runs on success and on every exception alike.
      timerContext.b();
    }
  }
}
