/*
 * Stand-in for Google Play services' GoogleApiClient, with just the members SiteList calls. It
 * works on android.location.LocationManager: connect() reports onConnected on the main looper
 * when a location provider is on, and onConnectionFailed otherwise.
 */
package com.google.android.gms.common.api;

import android.content.Context;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {

	public interface ConnectionCallbacks {
		void onConnected(Bundle connectionHint);

		void onConnectionSuspended(int cause);
	}

	public interface OnConnectionFailedListener {
		void onConnectionFailed(ConnectionResult result);
	}

	public static class Builder {
		private final Context context;
		private ConnectionCallbacks callbacks = null;
		private OnConnectionFailedListener failedListener = null;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
			this.callbacks = callbacks;
			return this;
		}

		public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
			this.failedListener = listener;
			return this;
		}

		/**
		 * The api argument is ignored here, whereas Play services registers the given API with the
		 * client.
		 */
		public Builder addApi(Object api) {
			return this;
		}

		public GoogleApiClient build() {
			return new GoogleApiClient(this);
		}
	}

	private final LocationManager locationManager;
	private final ConnectionCallbacks callbacks;
	private final OnConnectionFailedListener failedListener;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private boolean connecting = false;
	private boolean connected = false;

	private GoogleApiClient(Builder b) {
		locationManager = (LocationManager) b.context.getSystemService(Context.LOCATION_SERVICE);
		callbacks = b.callbacks;
		failedListener = b.failedListener;
	}

	public void connect() {
		connecting = true;
		mainHandler.post(new Runnable() {
			public void run() {
				if (!connecting) {
					return; // disconnected meanwhile
				}
				connecting = false;
				// Success here depends only on an enabled non-passive location provider; Play
				// services connects regardless of the location settings.
				connected = !getEnabledLocationProviders().isEmpty();
				if (connected) {
					callbacks.onConnected(null);
				} else {
					failedListener.onConnectionFailed(new ConnectionResult());
				}
			}
		});
	}

	public void disconnect() {
		connecting = false;
		connected = false;
	}

	public boolean isConnecting() {
		return connecting;
	}

	public boolean isConnected() {
		return connected;
	}

	/** The stand-in's own: the location manager that the fused API works on. */
	public LocationManager getLocationManager() {
		return locationManager;
	}

	/** The stand-in's own: the enabled providers that give real fixes (not the passive one). */
	public List<String> getEnabledLocationProviders() {
		List<String> providers = new ArrayList<String>(locationManager.getProviders(true));
		providers.remove(LocationManager.PASSIVE_PROVIDER);
		return providers;
	}
}
