/*
 * A static haversine distance helper with a mean earth radius of 6,371 km; results are in metres.
 */
package geo;

/**
 * Distances on the earth.
 */
public final class GeoUtils {
    private static final double EARTH_RADIUS_M = 6371000;

    private GeoUtils() {
    }

    // The great-circle distance between two points given in degrees (haversine)
    public static double distanceMeters(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        // a is the haversine of the central angle. Example: points one degree of latitude apart
        // give a ≈ 7.6e-5 and a result of about 111,195 m.
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 2 * EARTH_RADIUS_M * Math.asin(Math.sqrt(a));
    }
}
