/*
 * Stand-in for Google Play services' LocationServices: the API token that GoogleApiClient is
 * built with, and the fused location API.
 */
package com.google.android.gms.location;

public class LocationServices {

	public static final Object API = new Object();

	public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();
}
