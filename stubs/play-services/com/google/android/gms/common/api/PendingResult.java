// Stand-in for Google Play Services (a device service, not rebuilt): the stand-in's calls finish at once,
// so await() hands back the result it was made with.
package com.google.android.gms.common.api;

public class PendingResult<R> {
    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    public R await() {
        return result;
    }
}
