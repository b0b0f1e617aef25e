/*
 * Implements the picture selector library's ImageEngine on top of Glide and ImageUtil. Previews
 * are decoded to a Bitmap, then the image's width and height decide whether it is shown in the
 * zoomable SubsamplingScaleImageView or in the plain ImageView, with the other view hidden. Folder
 * covers are drawn as small bitmaps with rounded corners, and grid cells as fixed-size thumbnails.
 * createGlideEngine hands out one shared instance, since the constructor is private.
 */
package com.evdarex.uikit.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.bumptech.glide.request.target.ImageViewTarget;
import com.luck.picture.lib.engine.ImageEngine;
import com.luck.picture.lib.listener.OnImageCompleteCallback;
import com.luck.picture.lib.tools.MediaUtils;
import com.luck.picture.lib.widget.longimage.ImageSource;
import com.luck.picture.lib.widget.longimage.ImageViewState;
import com.luck.picture.lib.widget.longimage.SubsamplingScaleImageView;

public class PictureSelectorImageEngine implements ImageEngine {
    /**
     * The only instance, made on the first createGlideEngine call.
     */
    private static PictureSelectorImageEngine instance;

    @Override
    public void loadImage(Context context, String url, ImageView imageView) {
        ImageUtil.getInstance().loadImageLocal(context, url, imageView, 0, null);
    }

    @Override
    public void loadImage(Context context, String url, ImageView imageView, SubsamplingScaleImageView longImageView, OnImageCompleteCallback callback) {
        // The target below receives the decoded Bitmap and chooses which of the two views shows
        // it.
        ImageUtil.getInstance().loadImageBitmap(context, url, 0, 0, new ImageViewTarget<Bitmap>(imageView) {
            @Override
            public void onLoadStarted(Drawable placeholder) {
                // The super calls keep ImageViewTarget's own placeholder and error drawable
                // handling.
                super.onLoadStarted(placeholder);
                // callback may be null, so every use is checked.
                if (callback != null) {
                    callback.onShowLoading();
                }
            }

            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                super.onLoadFailed(errorDrawable);
                if (callback != null) {
                    // A failed load hides the loading indicator as a successful one does, so it
                    // never stays on.
                    callback.onHideLoading();
                }
            }

            @Override
            protected void setResource(@Nullable Bitmap resource) {
                // Loading is marked done before the null check, so a null bitmap still ends the
                // indicator.
                if (callback != null) {
                    callback.onHideLoading();
                }
                if (resource != null) {
                    boolean eqLongImage = MediaUtils.isLongImg(resource.getWidth(), resource.getHeight());
                    // After these two lines exactly one of the two views is visible.
                    longImageView.setVisibility(eqLongImage ? View.VISIBLE : View.GONE);
                    imageView.setVisibility(eqLongImage ? View.GONE : View.VISIBLE);
                    if (eqLongImage) {
                        // 加载长图
                        longImageView.setQuickScaleEnabled(true);
                        longImageView.setZoomEnabled(true);
                        longImageView.setPanEnabled(true);
                        // Double-tap zoom animates over 100 ms, with the zoom centred.
                        longImageView.setDoubleTapZoomDuration(100);
                        longImageView.setMinimumScaleType(SubsamplingScaleImageView.SCALE_TYPE_CENTER_CROP);
                        longImageView.setDoubleTapZoomStyle(SubsamplingScaleImageView.ZOOM_FOCUS_CENTER);
                        // Every image starts from the fixed state of scale 0, centre (0,0) and no
                        // rotation, not from any state left by the previous image.
                        longImageView.setImage(ImageSource.bitmap(resource), new ImageViewState(0, new PointF(0, 0), SubsamplingScaleImageView.ORIENTATION_0));
                    } else {
                        // 普通图片
                        imageView.setImageBitmap(resource);
                    }
                }
            }
        });
    }

    /**
     * Same split between long and normal images as above, but with no loading callback; it is not
     * an ImageEngine override.
     */
    public void loadImage(Context context, String url, ImageView imageView, SubsamplingScaleImageView longImageView) {
        ImageUtil.getInstance().loadImageBitmap(context, url, 0, 0, new ImageViewTarget<Bitmap>(imageView) {
            @Override
            protected void setResource(@Nullable Bitmap resource) {
                if (resource != null) {
                    boolean eqLongImage = MediaUtils.isLongImg(resource.getWidth(), resource.getHeight());
                    longImageView.setVisibility(eqLongImage ? View.VISIBLE : View.GONE);
                    imageView.setVisibility(eqLongImage ? View.GONE : View.VISIBLE);
                    if (eqLongImage) {
                        // 加载长图
                        longImageView.setQuickScaleEnabled(true);
                        longImageView.setZoomEnabled(true);
                        longImageView.setPanEnabled(true);
                        longImageView.setDoubleTapZoomDuration(100);
                        longImageView.setMinimumScaleType(SubsamplingScaleImageView.SCALE_TYPE_CENTER_CROP);
                        longImageView.setDoubleTapZoomStyle(SubsamplingScaleImageView.ZOOM_FOCUS_CENTER);
                        longImageView.setImage(ImageSource.bitmap(resource), new ImageViewState(0, new PointF(0, 0), SubsamplingScaleImageView.ORIENTATION_0));
                    } else {
                        // 普通图片
                        imageView.setImageBitmap(resource);
                    }
                }
            }
        });
    }

    @Override
    public void loadFolderImage(Context context, String url, ImageView imageView) {
        // sizeMultiplier scales the override, so the bitmap is decoded for 180 × 0.5 = 90 by 90
        // pixels, then centre-cropped.
        Glide.with(context)
                .asBitmap()
                .load(url)
                .override(180, 180)
                .centerCrop()
                .sizeMultiplier(0.5f)
                .into(new BitmapImageViewTarget(imageView) {
                    @Override
                    protected void setResource(Bitmap resource) {
                        // Replaces the default setResource so the bitmap is wrapped in a drawable
                        // with rounded corners of radius 8 instead of being set directly.
                        RoundedBitmapDrawable circularBitmapDrawable =
                                RoundedBitmapDrawableFactory.create(context.getResources(), resource);
                        circularBitmapDrawable.setCornerRadius(8);
                        imageView.setImageDrawable(circularBitmapDrawable);
                    }
                });
    }

    /**
     * Not part of ImageEngine; loads the URL as an animated GIF straight into the view.
     */
    public void loadAsGifImage(Context context, String url, ImageView imageView) {
        Glide.with(context)
                .asGif()
                .load(url)
                .into(imageView);
    }

    @Override
    public void loadGridImage(Context context, String url, ImageView imageView) {
        // Centre crop fills the 200 by 200 cell: a 400 by 300 image scales by max(200/400,
        // 200/300) = 0.667 to about 267 by 200, and the sides are cropped to 200 by 200.
        Glide.with(context)
                .load(url)
                .override(200, 200)
                .centerCrop()
                .into(imageView);
    }

    private PictureSelectorImageEngine() {
    }

    /**
     * Every call returns the same instance.
     */
    public static PictureSelectorImageEngine createGlideEngine() {
        if (null == instance)
            instance = new PictureSelectorImageEngine();
        return instance;
    }
}
