/*
 * Posts the given request body to the mobile destinations endpoint for one destination code and
 * returns what HttpRequestHelper.sendHttpRequestForCities gives back.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import com.cyrotia.utils.hotels.HttpRequestHelper;

import java.util.concurrent.Callable;

public final class CitiesFetchCallable implements Callable {
  public final String destinationCode;
  
  public final StringBuilder requestBody;
  
  public CitiesFetchCallable(String destinationCode, StringBuilder requestBody) {
    this.destinationCode = destinationCode;
    this.requestBody = requestBody;
  }
  
  @Override
  public final Object call() {
    String url = "https://myguide.example/rest/datapub/mobdestinations/" + this.destinationCode;
    // The builder is read only when call runs, so edits made to it before then are sent.
    String body = this.requestBody.toString();
    return HttpRequestHelper.sendHttpRequestForCities(url, body);
  }
}
