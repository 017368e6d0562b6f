/*
 * A route with its duration and distance read from the source, plus short display texts for both.
 */
package map;

import com.cyrotia.mtg.model.mobile.Route;

import java.util.Locale;

/**
 * A route with stops, which takes a time to walk and has a length.
 */
public final class TimedRoute extends NumberedRoute {
    public TimedRoute(Route source, int id) {
        super(source, id);
    }

    // In minutes
    public int getDuration() {
        return source.getDuration();
    }

    public String getDurationText() {
        int minutes = getDuration();
        // Under an hour shows minutes only. For example, 135 gives "2 h 15 min" and 60 gives "1 h
        // 0 min".
        return minutes < 60 ? minutes + " min" : minutes / 60 + " h " + minutes % 60 + " min";
    }

    // In meters
    public int getDistance() {
        return source.getDistance();
    }

    public String getDistanceText(Locale locale) {
        int meters = getDistance();
        // From 1000 m, one decimal in the locale's format. For example, 1500 gives "1.5 km" in
        // English and "1,5 km" in German.
        return meters < 1000 ? meters + " m" : String.format(locale, "%.1f km", meters / 1000d);
    }
}
