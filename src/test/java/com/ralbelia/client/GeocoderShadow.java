package com.ralbelia.client;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

/**
 * Geocoding for the host: every Geocoder the app creates answers with the address that
 * TestUtil.locate gives (Robolectric's own shadow keeps its answer per Geocoder object).
 */
@Implements(Geocoder.class)
public class GeocoderShadow {

    /**
     * Static and shared: TestUtil.locate fills it, and every Geocoder instance reads it.
     */
    static final List<Address> ADDRESSES = new ArrayList<>();

    @Implementation
    protected static boolean isPresent() {
        return true;
    }

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        // Copies at most maxResults entries into a new list; an empty ADDRESSES gives an empty
        // list.
        return new ArrayList<>(ADDRESSES.subList(0, Math.min(maxResults, ADDRESSES.size())));
    }
}
