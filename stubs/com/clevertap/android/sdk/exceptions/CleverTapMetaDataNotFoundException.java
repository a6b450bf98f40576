/*
 * Stand-in for the CleverTap SDK, which is not served here: declared by CleverTapAPI.getInstance,
 * so the app's callers catch it; nothing here throws it.
 */
package com.clevertap.android.sdk.exceptions;

/**
 * In the SDK, signals that the account credentials are missing.
 */
public class CleverTapMetaDataNotFoundException extends Exception {
}
