/*
 * Receives the cities response for the start page activity. It writes the payload as JSON to
 * placesCache.json in the app directory while holding AppData.CITIES_MONITOR, then passes it to
 * onCitiesLoaded. A non-null response code, a null payload or a stream error goes to
 * onCitiesLoadFailed instead. Before either outcome, destinationInfos is given an empty
 * LinkedHashMap if it has none.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import com.google.gson.Gson;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.hotels.ResponseHolder;
import com.cyrotia.audioguide.data.places.CitiesContainer;

import io.reactivex.disposables.Disposable;
import log.Logger;
import network.NetworkUtils;
import io.reactivex.Observer;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.LinkedHashMap;

public final class CitiesCacheSubscriber implements Observer {
  public final HotelInfoStartPageActivity activity;
  
  public CitiesCacheSubscriber(HotelInfoStartPageActivity activity) {
    this.activity = activity;
  }
  
  @Override
  public final void onSubscribe(Disposable subscription) {
  }
  
  @Override
  public final void onNext(Object result) {
    ResponseHolder response = (ResponseHolder) result;
    if (this.activity.destinationInfos == null)
      this.activity.destinationInfos = new LinkedHashMap<>(); 
    // Any response code counts as failure here; success needs no code and a payload.
    if (response.getResponseCode() != null || response.getResponse() == null) {
      this.activity.onCitiesLoadFailed();
      return;
    } 
    // Cache the received cities as JSON before handing them to the activity
    synchronized (AppData.CITIES_MONITOR) {
      BufferedWriter writer = null;
      try {
        String json = (new Gson()).toJson(response.getResponse());
        String path = NetworkUtils.getAppDirPath() + File.separator + "placesCache.json";
        File file = new File(path);
        FileWriter fileWriter = new FileWriter(file);
        writer = new BufferedWriter(fileWriter);
        writer.write(json);
      } catch (Exception e) {
        Logger.error("HotelInfoStartPageActivity", "Exception!!!", e);
      } finally {
        try {
          if (writer != null) {
            writer.close();
          }
        } catch (IOException ioe) {
        
        } 
      } 
    } 
    this.activity.onCitiesLoaded((CitiesContainer) response.getResponse());
  }
  
  @Override
  public final void onError(Throwable t) {
    if (this.activity.destinationInfos == null)
      this.activity.destinationInfos = new LinkedHashMap<>(); 
    this.activity.onCitiesLoadFailed();
  }
  
  @Override
  public final void onComplete() {
  }
}
