/*
 * Stand-in for the CleverTap SDK, which is not served here: thrown when the app does not declare
 * a permission the SDK needs.
 */
package com.clevertap.android.sdk.exceptions;

/**
 * Signals that a required permission is not declared in the manifest.
 */
public class CleverTapPermissionsNotSatisfied extends Exception {

    public CleverTapPermissionsNotSatisfied(String message) {
        super(message);
    }
}
