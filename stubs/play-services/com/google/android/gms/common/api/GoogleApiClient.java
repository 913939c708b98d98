// Stand-in for Google Play Services (a device service, not rebuilt): as on a device, connect() only starts
// the connection, which is made once the main thread runs; blockingConnect() makes it at once.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

public class GoogleApiClient {
    private volatile boolean connected;

    public void connect() {
        new Handler(Looper.getMainLooper()).post(() -> connected = true);
    }

    public ConnectionResult blockingConnect() {
        connected = true;
        return new ConnectionResult();
    }

    public boolean isConnected() {
        return connected;
    }

    public static class Builder {
        public Builder(Context context) {
        }

        public Builder addApi(Api api) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient();
        }
    }
}
