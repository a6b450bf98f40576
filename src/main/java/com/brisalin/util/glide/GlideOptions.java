package com.brisalin.util.glide;

import android.support.annotation.CheckResult;
import android.support.annotation.NonNull;

import com.bumptech.glide.request.RequestOptions;

/**
 * Request options type that GlideRequests uses for its default options.
 */
public final class GlideOptions extends RequestOptions {

    /**
     * Callers must use the returned options. With auto-clone on, this instance itself stays
     * unchanged.
     */
    @NonNull
    @CheckResult
    @Override
    public GlideOptions apply(@NonNull RequestOptions other) {
        // The parent returns this instance, or a clone of it when auto-clone is on; both are
        // GlideOptions.
        return (GlideOptions) super.apply(other);
    }
}
