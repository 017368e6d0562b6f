package app.http.metrics;

import java.net.URI;
import java.net.URISyntaxException;

import o4.n_2;

import org.apache.http.HttpRequest;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpRequestWrapper;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.URIBuilder;

public final class RequestKeys {

  /**
   * Keys a request by its full URI with the query removed, so "/a/b?x=1" contributes "/a/b".
   */
  public static String queryStrippedKey(final String metricPrefix,
                                        final HttpRequest request) {
    try {
      return n_2.e(
          HttpClient.class.getName(),
          new String[] {
              metricPrefix,
              new URIBuilder(requestUri(request))
                  .removeQuery()
                  .build()
                  .toString(),
              methodKey(request)
          }
      );
    } catch (final URISyntaxException e) {
      // URISyntaxException from build() surfaces as an unchecked IllegalArgumentException.
      throw new IllegalArgumentException(e);
    }
  }

  public static String pathKey(final String metricPrefix,
                               final HttpRequest request) {
    return n_2.e(
        HttpClient.class.getName(),
        new String[] {
            metricPrefix,
            new URIBuilder(requestUri(request)).getPath(),
            methodKey(request)
        }
    );
  }

  public static String methodKey(final HttpRequest request) {
    // "GET" becomes "get-requests". toLowerCase uses the default locale.
    return request.getRequestLine().getMethod().toLowerCase() + "-requests";
  }

  public static URI requestUri(final HttpRequest request) {
    // Wrappers are unwrapped recursively so the key reflects the original request's URI.
    if (request instanceof HttpRequestWrapper) {
      return requestUri(((HttpRequestWrapper)request).getOriginal());
    } else if (request instanceof HttpUriRequest) {
      return ((HttpUriRequest)request).getURI();
    } else {
      // URI.create throws IllegalArgumentException on a malformed request-line URI.
      return URI.create(request.getRequestLine().getUri());
    }
  }
}
