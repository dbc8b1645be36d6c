/*
 * Stand-in for Google Play services' LocationServices: FusedLocationApi hands on to Android's
 * LocationManager, the GPS provider for updates, GPS then network for the last fix.
 */
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;

public class LocationServices {
    public static final Object API = new Object();
    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();

    public static class FusedLocationProviderApi {
        /** One Android listener per fused listener, so a second request replaces the first. */
        private final Map<LocationListener, android.location.LocationListener> listeners =
                new HashMap<LocationListener, android.location.LocationListener>();

        private static LocationManager manager(GoogleApiClient client) {
            return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
        }

        public Location getLastLocation(GoogleApiClient client) {
            LocationManager lm = manager(client);
            Location l = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            return l != null ? l : lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }

        public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, final LocationListener listener) {
            android.location.LocationListener l = listeners.get(listener);
            if (l == null) {
                l = new android.location.LocationListener() {
                    public void onLocationChanged(Location location) {
                        listener.onLocationChanged(location);
                    }

                    public void onStatusChanged(String provider, int status, Bundle extras) {
                    }

                    public void onProviderEnabled(String provider) {
                    }

                    public void onProviderDisabled(String provider) {
                    }
                };
                listeners.put(listener, l);
            }
            // Updates come only from the GPS provider, on the main looper, using only the
            // interval. Play services calls back on the calling thread's looper and honours
            // priority and fastest interval.
            manager(client).requestLocationUpdates(LocationManager.GPS_PROVIDER, request.interval, 0, l, Looper.getMainLooper());
        }

        public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
            android.location.LocationListener l = listeners.remove(listener);
            if (l != null) {
                manager(client).removeUpdates(l);
            }
        }
    }
}
