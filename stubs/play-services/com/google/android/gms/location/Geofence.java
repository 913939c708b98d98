// Stand-in for Google Play Services (a device service, not rebuilt): a circular geofence as the app builds it.
package com.google.android.gms.location;

public class Geofence {
    public static final int GEOFENCE_TRANSITION_ENTER = 1;
    public static final int GEOFENCE_TRANSITION_EXIT = 2;
    public static final long NEVER_EXPIRE = -1L;

    public final double latitude;
    public final double longitude;
    public final float radiusInMeters;
    public final long expirationDuration;
    public final String requestId;
    public final int transitionTypes;

    private Geofence(Builder builder) {
        latitude = builder.latitude;
        longitude = builder.longitude;
        radiusInMeters = builder.radiusInMeters;
        expirationDuration = builder.expirationDuration;
        requestId = builder.requestId;
        transitionTypes = builder.transitionTypes;
    }

    public static class Builder {
        private double latitude;
        private double longitude;
        private float radiusInMeters;
        private long expirationDuration;
        private String requestId;
        private int transitionTypes;

        public Builder setCircularRegion(double latitude, double longitude, float radiusInMeters) {
            this.latitude = latitude;
            this.longitude = longitude;
            this.radiusInMeters = radiusInMeters;
            return this;
        }

        public Builder setExpirationDuration(long expirationDuration) {
            this.expirationDuration = expirationDuration;
            return this;
        }

        public Builder setRequestId(String requestId) {
            this.requestId = requestId;
            return this;
        }

        public Builder setTransitionTypes(int transitionTypes) {
            this.transitionTypes = transitionTypes;
            return this;
        }

        /**
         * This build() checks nothing, unlike the Play Services builder, which throws
         * IllegalArgumentException when the request id, the region, the transition types or the
         * expiration were not set.
         */
        public Geofence build() {
            return new Geofence(this);
        }
    }
}
