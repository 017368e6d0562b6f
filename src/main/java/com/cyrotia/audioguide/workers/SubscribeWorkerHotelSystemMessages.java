package com.cyrotia.audioguide.workers;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.cyrotia.audioguide.services.FirebaseService;

import app.prefs.PreferencesManager;
import log.Logger;

/**
 * Subscribes this device to the loaded hotel's system messages; retried until the server took it.
 */
public final class SubscribeWorkerHotelSystemMessages extends Worker {
    public SubscribeWorkerHotelSystemMessages(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    @NonNull
    @Override
    public Result doWork() {
        String hotelId = PreferencesManager.instance.getHotelId();
        if (hotelId == null) {
            return Result.success();
        }
        try {
            return FirebaseService.subscribeSystemMessages(hotelId) ? Result.success() : Result.retry();
        } catch (Exception e) {
            Logger.error("SubscribeWorkerHotelSystemMessages", "Exception!!!", e);
            return Result.retry();
        }
    }
}
