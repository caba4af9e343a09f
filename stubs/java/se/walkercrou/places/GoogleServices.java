package se.walkercrou.places;

/**
 * Stand-in for the outside route-time service (a Google directions "duration" lookup) that the
 * delivery screen asks for the travel time between the restaurant and the customer. No served
 * package holds this class, so it only borrows the package name. Instead of asking a server it
 * estimates the time from the great-circle distance between the two points at a set average
 * speed, and answers in the service's text form ("25 mins", "1 hour 5 mins") that
 * Utils.parseDuration reads.
 */
public class GoogleServices {

    private static final double EARTH_RADIUS_KM = 6371.0;
    private static final double AVERAGE_SPEED_KMH = 30.0;

    public String duration(double latFrom, double lonFrom, double latTo, double lonTo) {
        double dLat = Math.toRadians(latTo - latFrom);
        double dLon = Math.toRadians(lonTo - lonFrom);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(latFrom)) * Math.cos(Math.toRadians(latTo)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        double distanceKm = 2 * EARTH_RADIUS_KM * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));

        long minutes = Math.max(1, Math.round(distanceKm / AVERAGE_SPEED_KMH * 60));
        long hours = minutes / 60;
        minutes = minutes % 60;
        if (hours == 0) {
            return minutes + (minutes == 1 ? " min" : " mins");
        }
        String text = hours + (hours == 1 ? " hour" : " hours");
        if (minutes > 0) {
            text += " " + minutes + (minutes == 1 ? " min" : " mins");
        }
        return text;
    }
}
