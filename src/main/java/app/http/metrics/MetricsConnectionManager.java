package app.http.metrics;

import java.util.concurrent.TimeUnit;

import o4.n_2;

import org.apache.http.config.Registry;
import org.apache.http.conn.DnsResolver;
import org.apache.http.conn.HttpClientConnectionManager;
import org.apache.http.conn.HttpClientConnectionOperator;
import org.apache.http.impl.conn.DefaultHttpClientConnectionOperator;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;

public final class MetricsConnectionManager extends PoolingHttpClientConnectionManager {

  @Deprecated
  public MetricsConnectionManager(n_2 metricRegistry,
                                  Registry socketFactoryRegistry,
                                  DnsResolver dnsResolver,
                                  long connectionTimeToLive,
                                  TimeUnit connectionTimeUnit) {
    // The null second argument leaves the scheme port resolver to the operator's default.
    this(metricRegistry,
          new DefaultHttpClientConnectionOperator(socketFactoryRegistry, null, dnsResolver),
          connectionTimeToLive,
          connectionTimeUnit);
  }

  @Deprecated
  public MetricsConnectionManager(n_2 metricRegistry,
                                  HttpClientConnectionOperator httpClientConnectionoperator,
                                  long connectionTimeToLive,
                                  TimeUnit connectionTimeUnit) {
    // The null connection factory lets the pool fall back to its default.
    super(httpClientConnectionoperator, null, connectionTimeToLive, connectionTimeUnit);
    // Registers four entries in the constructor, each wrapping this manager. Names are the
    // HttpClientConnectionManager class name plus a hard-coded "gtfs-realtime-feed-loader" prefix,
    // not a parameter. Building two managers on one registry registers the same four names twice.
    metricRegistry.g(n_2.e(HttpClientConnectionManager.class.getName(), new String[] {"gtfs-realtime-feed-loader", "available-connections"}),
        new MetricValue(this));
    metricRegistry.g(n_2.e(HttpClientConnectionManager.class.getName(), new String[] {"gtfs-realtime-feed-loader", "leased-connections"}),
        new MetricValue(this));
    metricRegistry.g(n_2.e(HttpClientConnectionManager.class.getName(), new String[] {"gtfs-realtime-feed-loader", "max-connections"}),
        new MetricValue(this));
    metricRegistry.g(n_2.e(HttpClientConnectionManager.class.getName(), new String[] {"gtfs-realtime-feed-loader", "pending-connections"}),
        new MetricValue(this));
  }
}
