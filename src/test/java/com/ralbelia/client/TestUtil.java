/*
 * Helpers for tests that run the app with live background threads. waitFor alternates short looper
 * runs with real sleeps until a condition holds or ten seconds pass. locate grants location
 * permissions, enables both providers with one location and sets the single address that
 * GeocoderShadow returns.
 */
package com.ralbelia.client;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

import java.time.Duration;
import java.util.Locale;
import java.util.function.BooleanSupplier;

/** Runs the main looper until a condition holds, while the app's requests run on their threads. */
public final class TestUtil {

    private TestUtil() {
    }

    public static void waitFor(BooleanSupplier condition) {
        // The ten-second limit is wall time and is checked after each condition test, so a
        // condition met on the last pass still succeeds.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // the app's clock moves on with the wait, so its delayed messages (dialog closes) run
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met within 10 s");
            }
            try {
                // The real sleep gives request threads time to post their results before the next
                // looper run.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Gives the device a position fix (and its address) through Robolectric's location shadows. */
    public static void locate(double latitude, double longitude) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        ShadowLocationManager manager =
                shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setTime(System.currentTimeMillis());
        // The address text is the same on every call; only its latitude and longitude follow the
        // arguments.
        Address address = new Address(Locale.CHINA);
        address.setAdminArea("山东省");
        address.setLocality("潍坊市");
        address.setSubLocality("奎文区");
        address.setFeatureName("东风东街");
        address.setLatitude(latitude);
        address.setLongitude(longitude);
        // Cleared first, so the geocoder answers with this one address only.
        GeocoderShadow.ADDRESSES.clear();
        GeocoderShadow.ADDRESSES.add(address);
        // The GPS and network providers are both enabled with the same last known location,
        // whichever one the app asks for.
        for (String provider : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            manager.setProviderEnabled(provider, true);
            manager.setLastKnownLocation(provider, fix);
        }
        manager.simulateLocation(fix);
    }
}
