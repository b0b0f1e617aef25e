package com.evdarex.uikit.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import jp.wasabeef.glide.transformations.BlurTransformation;

/**
 * Loads the app's images with Glide: remote images (cached on disk), avatars with the default
 * avatar while loading or when missing, blurred backgrounds, and local resources or files. The
 * listener of each call may be null.
 */
public class ImageUtil {
    private static ImageUtil sInstance;

    @DrawableRes
    private int mDefaultAvatarResId;

    private ImageUtil() {
    }

    public static ImageUtil getInstance() {
        if (sInstance == null) {
            sInstance = new ImageUtil();
        }
        return sInstance;
    }

    public void setDefaultAvatarResId(@DrawableRes int resId) {
        mDefaultAvatarResId = resId;
    }

    public void loadAvatar(Context context, String url, ImageView imageView, @Nullable RequestListener<Drawable> listener) {
        avatar(context, url, listener).into(imageView);
    }

    public void loadAvatarBlur(Context context, String url, ImageView imageView, @Nullable RequestListener<Drawable> listener) {
        avatar(context, url, listener)
                .transform(new BlurTransformation(25, 8))
                .into(imageView);
    }

    /**
     * placeholderResId 0 shows nothing while loading.
     */
    public void loadImage(Context context, String url, ImageView imageView, @DrawableRes int placeholderResId, @Nullable RequestListener<Drawable> listener) {
        Glide.with(context)
                .load(url)
                .placeholder(placeholderResId)
                .error(placeholderResId)
                .listener(listener)
                .into(imageView);
    }

    /**
     * radius is the blur radius, sampling the factor the image is scaled down by first.
     */
    public void loadImageBlur(Context context, String url, ImageView imageView, int radius, int sampling, @Nullable RequestListener<Drawable> listener) {
        Glide.with(context)
                .load(url)
                .transform(new BlurTransformation(radius, sampling))
                .listener(listener)
                .into(imageView);
    }

    public void loadImageLocal(Context context, @DrawableRes int resId, ImageView imageView, @Nullable RequestListener<Drawable> listener) {
        Glide.with(context)
                .load(resId)
                .listener(listener)
                .into(imageView);
    }

    /**
     * A local file or content uri, read again on each load instead of from the disk cache.
     */
    public void loadImageLocal(Context context, String path, ImageView imageView, @DrawableRes int placeholderResId, @Nullable RequestListener<Drawable> listener) {
        Glide.with(context)
                .load(path)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .placeholder(placeholderResId)
                .listener(listener)
                .into(imageView);
    }

    /**
     * The bitmap goes to target; width and height above 0 set the decoded size, 0 keeps the
     * target's.
     */
    public void loadImageBitmap(Context context, String url, int width, int height, Target<Bitmap> target) {
        RequestBuilder<Bitmap> builder = Glide.with(context).asBitmap().load(url);
        if (width > 0 && height > 0) {
            builder = builder.override(width, height);
        }
        builder.into(target);
    }

    private RequestBuilder<Drawable> avatar(Context context, String url, @Nullable RequestListener<Drawable> listener) {
        return Glide.with(context)
                .load(url)
                .placeholder(mDefaultAvatarResId)
                .error(mDefaultAvatarResId)
                .listener(listener);
    }
}
