/*
 * Stand-in for Google Play services' fused location API. It hands on to
 * android.location.LocationManager: the last fix is the newest last known fix of the enabled
 * providers, and updates are the providers' updates, delivered on the main looper at the
 * request's interval.
 */
package com.google.android.gms.location;

import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;

public class FusedLocationProviderApi {

	private final Map<LocationListener, android.location.LocationListener> forwarders =
			new HashMap<LocationListener, android.location.LocationListener>();

	public Location getLastLocation(GoogleApiClient client) {
		Location newest = null;
		for (String provider : client.getEnabledLocationProviders()) {
			Location l = client.getLocationManager().getLastKnownLocation(provider);
			if (l != null && (newest == null || l.getTime() > newest.getTime())) {
				newest = l;
			}
		}
		return newest;
	}

	public void requestLocationUpdates(GoogleApiClient client, LocationRequest request,
			final LocationListener listener) {
		removeLocationUpdates(client, listener);
		android.location.LocationListener forwarder = new android.location.LocationListener() {
			public void onLocationChanged(Location location) {
				listener.onLocationChanged(location);
			}
		};
		forwarders.put(listener, forwarder);
		LocationManager lm = client.getLocationManager();
		for (String provider : client.getEnabledLocationProviders()) {
			// Only the request's interval is used here, and only providers enabled at this moment
			// are asked; the priority and fastest interval, which Play services honours, are
			// ignored.
			lm.requestLocationUpdates(provider, request.getInterval(), 0f, forwarder, Looper.getMainLooper());
		}
	}

	public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
		android.location.LocationListener forwarder = forwarders.remove(listener);
		if (forwarder != null) {
			client.getLocationManager().removeUpdates(forwarder);
		}
	}
}
