// Stand-in for Google Play services' GoogleApiClient: connecting always succeeds at once and tells
// the connection callbacks with onConnected(null). Not the real library.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;

public class GoogleApiClient {

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    private final Context context;
    private final ConnectionCallbacks connectionCallbacks;
    private boolean connected;

    private GoogleApiClient(Context context, ConnectionCallbacks connectionCallbacks) {
        this.context = context;
        this.connectionCallbacks = connectionCallbacks;
    }

    /**
     * Connects synchronously: onConnected(null) runs before this returns. Does nothing when already
     * connected. Connecting never fails, so the failure listener is never called.
     */
    public void connect() {
        if (connected) {
            return;
        }
        connected = true;
        if (connectionCallbacks != null) {
            connectionCallbacks.onConnected(null);
        }
    }

    public void disconnect() {
        connected = false;
    }

    public boolean isConnected() {
        return connected;
    }

    /**
     * The context given to the Builder. The location stand-in uses it to reach the LocationManager.
     */
    public Context getContext() {
        return context;
    }

    public static class Builder {
        private final Context context;
        private final ConnectionCallbacks connectionCallbacks;

        public Builder(Context context, ConnectionCallbacks connectedListener,
                OnConnectionFailedListener connectionFailedListener) {
            this.context = context;
            this.connectionCallbacks = connectedListener;
        }

        /**
         * Every Api is available in the stand-in, so nothing needs recording.
         */
        public Builder addApi(Api api) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(context, connectionCallbacks);
        }
    }
}
