package ixlavik.dayun.app.androidn.domian;

/**
 * A UBI trip list and its items; the trip detail screen keeps an item as a field only.
 */
public class UbiTripDomain2 {

    public static class TripItemBean {
    }
}
