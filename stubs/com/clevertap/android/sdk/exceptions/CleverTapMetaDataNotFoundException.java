/*
 * Stand-in for the CleverTap SDK, which is not served here: thrown when no account id was given,
 * neither through CleverTapAPI.changeCredentials nor in the manifest meta-data.
 */
package com.clevertap.android.sdk.exceptions;

/**
 * Signals that the account credentials are missing.
 */
public class CleverTapMetaDataNotFoundException extends Exception {

    public CleverTapMetaDataNotFoundException(String message) {
        super(message);
    }
}
