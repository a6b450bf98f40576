/*
 * A RequestManager subclass that narrows Glide's builder return types to GlideRequest and its
 * default options to GlideOptions, so call chains keep the app's typed classes. as creates each
 * GlideRequest directly. The asX, load, download and asFile methods delegate to RequestManager and
 * cast the result, relying on the parent building those requests through as. setRequestOptions
 * converts any plain RequestOptions into GlideOptions, so defaults stored through it have that
 * type.
 */
package com.brisalin.util.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.CheckResult;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RawRes;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;
import java.net.URL;

public class GlideRequests extends RequestManager {

    /**
     * All four arguments go unchanged to RequestManager; glide and context are read back from the
     * inherited fields in as.
     */
    public GlideRequests(@NonNull Glide glide, @NonNull Lifecycle lifecycle, @NonNull RequestManagerTreeNode treeNode, @NonNull Context context) {
        super(glide, lifecycle, treeNode, context);
    }
    @Override
    @CheckResult
    @NonNull
    public <ResourceType> GlideRequest<ResourceType> as(@NonNull Class<ResourceType> resourceClass) {
        // Each call returns a new builder bound to this manager, using the inherited glide and
        // context fields.
        return new GlideRequest<>(this.glide, this, resourceClass, this.context);
    }
    @NonNull
    @Override
    public GlideRequests applyDefaultRequestOptions(@NonNull RequestOptions requestOptions) {
        // The cast holds because the parent returns this same manager.
        return (GlideRequests) super.applyDefaultRequestOptions(requestOptions);
    }
    @NonNull
    @Override
    public GlideRequests setDefaultRequestOptions(@NonNull RequestOptions requestOptions) {
        // As with applyDefaultRequestOptions, the parent returns this manager, so the cast holds.
        return (GlideRequests) super.setDefaultRequestOptions(requestOptions);
    }
    @Override
    protected void setRequestOptions(@NonNull RequestOptions toSet) {
        // Options that are already GlideOptions are stored as they are; any other RequestOptions
        // are copied into a new GlideOptions through apply, keeping their settings.
        if (toSet instanceof GlideOptions) {
            super.setRequestOptions(toSet);
        } else {
            super.setRequestOptions(new GlideOptions().apply(toSet));
        }
    }
    @CheckResult
    @NonNull
    public GlideRequest<Bitmap> asBitmap(){
        // The parent builds this through as(Bitmap.class), which here returns a GlideRequest, so
        // the cast holds.
        return (GlideRequest<Bitmap>)super.asBitmap();
    }

    @CheckResult
    @NonNull
    public GlideRequest<GifDrawable> asGif(){
        return (GlideRequest<GifDrawable>)super.asGif();
    }

    @CheckResult
    @NonNull
    public GlideRequest<Drawable> asDrawable(){
        return (GlideRequest<Drawable>)super.asDrawable();
    }

    @NonNull
    @CheckResult
    public GlideRequest<Drawable> load(@Nullable Bitmap bitmap){
        // The parent's load overloads start from asDrawable, so each returns a GlideRequest of
        // Drawable.
        return (GlideRequest<Drawable>)super.load(bitmap);
    }

    @NonNull
    @CheckResult
    public GlideRequest<Drawable> load(@Nullable Drawable drawable){
        return (GlideRequest<Drawable>)super.load(drawable);

    }

    @NonNull
    @CheckResult
    public GlideRequest<Drawable> load(@Nullable String string){
        return (GlideRequest<Drawable>)super.load(string);
    }

    @NonNull
    @CheckResult
    public GlideRequest<Drawable> load(@Nullable Uri uri){
        return (GlideRequest<Drawable>)super.load(uri);
    }

    @NonNull
    @CheckResult
    public GlideRequest<Drawable> load(@Nullable File file){
        return (GlideRequest<Drawable>)super.load(file);
    }

    @NonNull
    @CheckResult
    public GlideRequest<Drawable> load(@RawRes @DrawableRes @Nullable Integer integer){
        // Takes a raw or drawable resource id.
        return (GlideRequest<Drawable>)super.load(integer);
    }

    @Deprecated
    @CheckResult
    public GlideRequest<Drawable> load(@Nullable URL url){
        return (GlideRequest<Drawable>)super.load(url);
    }

    @NonNull
    @CheckResult
    public GlideRequest<Drawable> load(@Nullable byte[] bytes){
        return (GlideRequest<Drawable>)super.load(bytes);
    }


    @NonNull
    @CheckResult
    public GlideRequest<Drawable> load(@Nullable Object model){
        return (GlideRequest<Drawable>)super.load(model);
    }

    @NonNull
    @CheckResult
    public GlideRequest<File> downloadOnly(){
        // The parent builds this through as(File.class), and the cast rests on that.
        return (GlideRequest<File>)super.downloadOnly();
    }

    @NonNull
    @CheckResult
    public GlideRequest<File> download(@Nullable Object model) {
        // Like downloadOnly, but the model to fetch is already set on the returned request.
        return (GlideRequest<File>) super.download(model);
    }

    @NonNull
    @CheckResult
    public GlideRequest<File> asFile() {
        return (GlideRequest<File>) super.asFile();
    }

}
