/*
 * Stand-in for Google Play services' ConnectionResult: why a GoogleApiClient could not connect.
 */
package com.google.android.gms.common;

public class ConnectionResult {
}
