// Stand-in for Google Play Services (a device service, not rebuilt): an API a client can be built with.
package com.google.android.gms.common.api;

public class Api {
}
