/*
 * Stand-in for the CleverTap SDK, which is not served here: declared by CleverTapAPI.getInstance,
 * so the app's callers catch it; nothing here throws it.
 */
package com.clevertap.android.sdk.exceptions;

/**
 * In the SDK, signals that a required permission is not declared in the manifest.
 */
public class CleverTapPermissionsNotSatisfied extends Exception {
}
