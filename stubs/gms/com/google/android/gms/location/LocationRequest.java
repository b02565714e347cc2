/*
 * Stand-in for Google Play services' LocationRequest: it keeps what SiteList sets.
 */
package com.google.android.gms.location;

public class LocationRequest {

	public static final int PRIORITY_BALANCED_POWER_ACCURACY = 102;

	private long interval = 60 * 60 * 1000L;
	private long fastestInterval = 10 * 60 * 1000L;
	private int priority = PRIORITY_BALANCED_POWER_ACCURACY;

	public LocationRequest setInterval(long millis) {
		// A negative interval is simply stored here; Play services throws
		// IllegalArgumentException.
		interval = millis;
		return this;
	}

	public LocationRequest setFastestInterval(long millis) {
		fastestInterval = millis;
		return this;
	}

	public LocationRequest setPriority(int priority) {
		this.priority = priority;
		return this;
	}

	public long getInterval() {
		return interval;
	}
}
