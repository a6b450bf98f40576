package com.brisalin.util.glide;

import android.content.Context;
import android.support.annotation.NonNull;

import com.bumptech.glide.Glide;

/**
 * Entry point that returns {@link GlideRequests} instead of the plain RequestManager. Glide builds
 * GlideRequests through the factory in com.bumptech.glide.GeneratedAppGlideModuleImpl.
 */
public final class GlideApp {

    /**
     * No instances; only the static with is used.
     */
    private GlideApp() {
    }

    /**
     * Activities and fragment activities get a manager tied to their lifecycle; any other context
     * gets the application-wide one.
     */
    @NonNull
    public static GlideRequests with(@NonNull Context context) {
        // The cast holds only because GeneratedAppGlideModuleImpl builds every RequestManager as
        // GlideRequests. Any other manager type here throws ClassCastException.
        return (GlideRequests) Glide.with(context);
    }
}
