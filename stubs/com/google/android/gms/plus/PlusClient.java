/*
 * Stand-in for the Google+ client API, which is not served here: the client that GoogleApiClient
 * builds for Plus.API. It has no service to bind to and no account chooser, so every connection
 * attempt ends with SIGN_IN_REQUIRED and no resolution.
 */
package com.google.android.gms.plus;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.Feature;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.internal.BaseGmsClient;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.common.internal.IAccountAccessor;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.Set;

/**
 * Reports the failed connection on the client's looper, as a bound service would.
 */
final class PlusClient implements Api.Client {

    private final Context context;
    private final Handler handler;
    private Runnable pendingReport;

    PlusClient(Context context, Looper looper) {
        this.context = context;
        this.handler = new Handler(looper);
    }

    @Override
    public synchronized void connect(final BaseGmsClient.ConnectionProgressReportCallbacks callbacks) {
        if (pendingReport != null) {
            return;
        }
        pendingReport = () -> {
            synchronized (PlusClient.this) {
                pendingReport = null;
            }
            // This result has no resolution intent, unlike a Plus sign-in failure, so
            // hasResolution() gives false.
            callbacks.onReportServiceBinding(new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED));
        };
        handler.post(pendingReport);
    }

    @Override
    public synchronized void disconnect() {
        if (pendingReport != null) {
            handler.removeCallbacks(pendingReport);
            pendingReport = null;
        }
    }

    /** Never true: no connection ever completes. */
    @Override
    public boolean isConnected() {
        return false;
    }

    @Override
    public synchronized boolean isConnecting() {
        return pendingReport != null;
    }

    @Override
    public void getRemoteService(IAccountAccessor accountAccessor, Set<Scope> scopes) {
        // There is no remote service to reach.
    }

    @Override
    public boolean requiresSignIn() {
        return false;
    }

    @Override
    public void onUserSignOut(BaseGmsClient.SignOutCallbacks callbacks) {
        // Nobody is signed in, so sign-out is complete at once.
        callbacks.onSignOutComplete();
    }

    @Override
    public boolean requiresAccount() {
        return false;
    }

    @Override
    public boolean requiresGooglePlayServices() {
        return false;
    }

    @Override
    public boolean providesSignIn() {
        return false;
    }

    @Override
    public Intent getSignInIntent() {
        throw new UnsupportedOperationException("The Plus client provides no sign-in");
    }

    @Override
    public void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args) {
        writer.append(prefix).append("PlusClient connecting=").append(String.valueOf(isConnecting())).append('\n');
    }

    @Override
    public IBinder getServiceBrokerBinder() {
        return null;
    }

    @Override
    public Feature[] getRequiredFeatures() {
        return new Feature[0];
    }

    @Override
    public String getEndpointPackageName() {
        return context.getPackageName();
    }

    @Override
    public int getMinApkVersion() {
        return 0;
    }

    @Override
    public Feature[] getAvailableFeatures() {
        return new Feature[0];
    }

    /**
     * Builds the client when a GoogleApiClient with Plus.API is built.
     */
    static final class Builder extends Api.AbstractClientBuilder<PlusClient, Plus.PlusOptions> {

        @Override
        public PlusClient buildClient(Context context, Looper looper, ClientSettings settings, Plus.PlusOptions options,
                                      GoogleApiClient.ConnectionCallbacks connectionCallbacks,
                                      GoogleApiClient.OnConnectionFailedListener failedListener) {
            return new PlusClient(context, looper);
        }
    }
}
