package com.ralbelia.client.base.location;

import android.location.Location;

/**
 * 定位结果回调
 */
public interface LocationListener {
    /**
     * @param location the fix, or null when no location provider can be used
     */
    void onResultLocation(Location location);
}
