package com.priledor.style.picscollage;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.bumptech.glide.Glide;

/**
 * The app's way into Glide: the request manager for a context, tied to its lifecycle, giving the
 * app's typed requests.
 */
public final class ImageLoader3 {

    private ImageLoader3() {
    }

    @NonNull
    public static ImageRequests with(@NonNull Context context) {
        return (ImageRequests) Glide.with(context);
    }

    @NonNull
    public static ImageRequests with(@NonNull Activity activity) {
        return (ImageRequests) Glide.with(activity);
    }

    @NonNull
    public static ImageRequests with(@NonNull FragmentActivity activity) {
        return (ImageRequests) Glide.with(activity);
    }

    @NonNull
    public static ImageRequests with(@NonNull Fragment fragment) {
        return (ImageRequests) Glide.with(fragment);
    }

    @NonNull
    public static ImageRequests with(@NonNull View view) {
        return (ImageRequests) Glide.with(view);
    }
}
