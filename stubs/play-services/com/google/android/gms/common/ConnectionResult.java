// Stand-in for Google Play Services (a device service, not rebuilt): only what the app calls.
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SUCCESS = 0;
}
