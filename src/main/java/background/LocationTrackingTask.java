/*
 * Timer task that saves the current time and last known position to the user database whenever
 * location is available and a fix exists.
 */
package background;

import com.cyrotia.audioguide.AGApplication;
import com.cyrotia.audioguide.data.couch.UserDb;
import com.cyrotia.mtg.model.mobile.LatLng;

import java.util.Date;
import java.util.TimerTask;

import location.LocationHelper;

public final class LocationTrackingTask extends TimerTask {

    @Override
    public final void run() {
        if (LocationHelper.current.isAvailable()) {
            LatLng loc = LocationHelper.current.getLastLocation();
            // When there is no last fix, this tick records nothing.
            if (loc != null) {
                UserDb.getInstance(AGApplication.context).saveTracker(new Date().getTime(),
                        loc.getLat(), loc.getLng(), null, null, null, null, true);
            }
        }
    }

}
