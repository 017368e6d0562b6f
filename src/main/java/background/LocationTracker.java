/*
 * Lazily creates one shared holder for a Timer and its location tracking task. getInstance returns
 * null while UserDb is unavailable.
 */
package background;

import com.cyrotia.audioguide.AGApplication;
import com.cyrotia.audioguide.data.couch.UserDb;

import java.util.Timer;

public final class LocationTracker {

    public static LocationTracker sInstance;

    public Timer timer;
    public LocationTrackingTask trackingTask;

    public synchronized static LocationTracker getInstance() {
        if (sInstance == null && UserDb.getInstance(AGApplication.context) != null) {
            sInstance = new LocationTracker();
        }

        return sInstance;
    }
}
