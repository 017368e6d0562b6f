/*
 * Reads the device's last known position from the system LocationManager without requesting
 * updates. The shared instance checks the fine-location permission on every call and falls back
 * from the GPS provider to the network provider.
 */
package location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;

import com.cyrotia.audioguide.AGApplication;
import com.cyrotia.mtg.model.mobile.LatLng;

/**
 * The device's position, as its location service last knew it.
 */
public final class LocationHelper {
    public static final LocationHelper current = new LocationHelper();

    // Whether the app may read the position and the GPS is on
    public boolean isAvailable() {
        // Requires both the permission and an enabled GPS provider. With GPS off the result is
        // false, even when a network fix exists.
        return AGApplication.context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED && manager().isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    @SuppressWarnings("MissingPermission")
    public LatLng getLastLocation() {
        if (AGApplication.context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        // A last known fix may be old or absent. If GPS has none, the network provider's fix is
        // used, and if both have none the result is null.
        Location location = manager().getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (location == null) {
            location = manager().getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }
        return location == null ? null : new LatLng(location.getLatitude(), location.getLongitude());
    }

    private static LocationManager manager() {
        return (LocationManager) AGApplication.context.getSystemService(Context.LOCATION_SERVICE);
    }
}
