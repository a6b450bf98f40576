/*
 * Stand-in for the Google+ client API, which is not served here: account calls. No account is
 * ever chosen through this stand-in.
 */
package com.google.android.gms.plus;

import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Reached through {@link Plus#AccountApi}.
 */
public final class Account {

    Account() {
    }

    /**
     * The name of the signed-in account, or null when none is signed in, which is always the
     * case here.
     */
    public String getAccountName(GoogleApiClient client) {
        return null;
    }

    /**
     * Forgets the account chosen for the app; no account is kept here, so there is nothing to
     * clear.
     */
    public void clearDefaultAccount(GoogleApiClient client) {
    }
}
