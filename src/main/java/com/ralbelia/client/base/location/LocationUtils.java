package com.ralbelia.client.base.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * 定位工具: one fix per start() from the GPS or network provider, delivered on the main thread.
 * A last known location is delivered at once; otherwise the enabled providers are asked for
 * updates and the first fix stops them. Without any usable provider the listener gets null.
 */
public class LocationUtils {
    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};
    private static LocationUtils instence;
    private Context mContext;
    private LocationManager mLocationManager;
    private LocationListener mListener;
    private android.location.LocationListener mUpdatesListener;

    public static synchronized LocationUtils getInstence() {
        if (instence == null) {
            instence = new LocationUtils();
        }
        return instence;
    }

    public void start(Context context, LocationListener listener) {
        // stop() first, so a repeated start() drops the old listener and update request; a
        // delivery still posted for the old listener then finds mListener changed and is skipped.
        stop();
        // The application context is kept, so the singleton never holds on to an activity.
        mContext = context.getApplicationContext();
        mListener = listener;
        mLocationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        try {
            for (String provider : PROVIDERS) {
                // GPS is asked before network; the first non-null last known fix is delivered and
                // no updates are requested.
                Location last = mLocationManager.getLastKnownLocation(provider);
                if (last != null) {
                    deliver(listener, last);
                    return;
                }
            }
            mUpdatesListener = new android.location.LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    // Read before stop(), which clears mListener; the first fix from any requested
                    // provider ends all updates.
                    LocationListener l = mListener;
                    stop();
                    if (l != null) {
                        l.onResultLocation(location);
                    }
                }

                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {
                }

                @Override
                public void onProviderEnabled(String provider) {
                }

                @Override
                public void onProviderDisabled(String provider) {
                }
            };
            boolean requested = false;
            for (String provider : PROVIDERS) {
                // Providers absent from the device or disabled are skipped; each requested one
                // reports at most every 1000 ms with no minimum distance.
                if (mLocationManager.getAllProviders().contains(provider)
                        && mLocationManager.isProviderEnabled(provider)) {
                    mLocationManager.requestLocationUpdates(provider, 1000L, 0f, mUpdatesListener, Looper.getMainLooper());
                    requested = true;
                }
            }
            // With no provider requested the listener gets null, still posted.
            if (!requested) {
                stop();
                deliver(listener, null);
            }
        } catch (SecurityException e) {
            // Thrown when location permission is missing; the listener gets null as for no
            // provider.
            stop();
            deliver(listener, null);
        }
    }

    /** Posts the result, so the listener never runs inside start(). */
    private void deliver(final LocationListener listener, final Location location) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // a stop() before the post ran cancels the delivery
                if (mListener == listener) {
                    mListener = null;
                    listener.onResultLocation(location);
                }
            }
        });
    }

    /**
     * Can be called any number of times; it also cancels a posted delivery by clearing mListener.
     */
    public void stop() {
        if (mLocationManager != null && mUpdatesListener != null) {
            mLocationManager.removeUpdates(mUpdatesListener);
        }
        mUpdatesListener = null;
        mListener = null;
    }

    /**
     * @return the city (locality) of the location from the Geocoder, or null when none is known
     */
    public String getCity(Location location) {
        try {
            // Only the first address is asked for; mContext comes from the last start().
            List<Address> addresses = new Geocoder(mContext, Locale.getDefault())
                    .getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            if (addresses == null || addresses.isEmpty()) {
                return null;
            }
            return addresses.get(0).getLocality();
        } catch (IOException e) {
            return null;
        }
    }
}
