// Stand-in for Google Play Services (a device service, not rebuilt): the stand-in's calls always succeed,
// so a Status is always a success.
package com.google.android.gms.common.api;

public class Status {
}
