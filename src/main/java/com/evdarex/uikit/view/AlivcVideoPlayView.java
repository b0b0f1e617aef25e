/*
 * setSource releases any earlier player, creates a new MediaPlayer and prepares it asynchronously;
 * the prepared callback sets mIsPrepared and runs a start that was waiting. The TextureView's
 * surface arrives through the SurfaceTextureListener callbacks independently of the player, so
 * whichever of the two exists second links them. mIsStartPending records a start asked for before
 * preparation; release and pause clear it. Failures while setting the source and playback errors
 * both reach the listener as onPlayError.
 */
package com.evdarex.uikit.view;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.aliyun.player.bean.ErrorInfo;
import com.evdarex.uikit.R;
import com.evdarex.uikit.util.ImageUtil;

import java.io.IOException;

/**
 * Video player view over the platform MediaPlayer and a TextureView. The thumbnail shows until
 * playback starts. start() before the video is prepared plays it as soon as it is.
 */
public class AlivcVideoPlayView extends FrameLayout implements TextureView.SurfaceTextureListener {
    private final ImageView mThumbIV;
    /**
     * Null until setSource gets a non-empty uri, and again after release.
     */
    private MediaPlayer mPlayer;
    /**
     * Wraps the TextureView's SurfaceTexture while it is available; null before and after.
     */
    private Surface mSurface;
    private AlivcVideoPlayViewListener mListener;
    private boolean mIsAutoPlay;
    private boolean mIsLoop;
    private boolean mIsPrepared;
    private boolean mIsStartPending;

    public AlivcVideoPlayView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.uikit_widget_video_play_view, this, true);
        TextureView textureView = findViewById(R.id.txv_video);
        textureView.setSurfaceTextureListener(this);
        mThumbIV = findViewById(R.id.image);
    }

    public void setAutoPlay(boolean autoPlay) {
        mIsAutoPlay = autoPlay;
    }

    public void setLoop(boolean loop) {
        mIsLoop = loop;
        if (mPlayer != null) {
            mPlayer.setLooping(loop);
        }
    }

    public void setListener(AlivcVideoPlayViewListener listener) {
        mListener = listener;
    }

    /**
     * Replaces the video. An empty uri only clears the view; thumb may be null.
     */
    public void setSource(Uri uri, @Nullable String thumb) {
        // release resets mIsPrepared and mIsStartPending, so the old video's state cannot reach
        // the new one; it must run before the pending flag is set below.
        release();
        // Autoplay is a start that is already pending, so the prepared callback starts playback
        // without a start() call.
        mIsStartPending = mIsAutoPlay;
        if (TextUtils.isEmpty(thumb)) {
            mThumbIV.setImageDrawable(null);
        } else {
            ImageUtil.getInstance().loadImage(getContext(), thumb, mThumbIV, 0, null);
        }
        mThumbIV.setVisibility(VISIBLE);
        // An empty uri ends here after the thumbnail is set, leaving no player; uri itself must
        // not be null.
        if (TextUtils.isEmpty(uri.toString())) {
            return;
        }
        mPlayer = new MediaPlayer();
        mPlayer.setLooping(mIsLoop);
        // When the surface is not available yet, onSurfaceTextureAvailable attaches it later.
        if (mSurface != null) {
            mPlayer.setSurface(mSurface);
        }
        mPlayer.setOnPreparedListener(mp -> {
            mIsPrepared = true;
            if (mListener != null) {
                mListener.onPrepared();
            }
            if (mIsStartPending) {
                start();
            }
        });
        mPlayer.setOnCompletionListener(mp -> {
            if (mListener != null) {
                mListener.onPlayCompletion();
            }
        });
        mPlayer.setOnErrorListener((mp, what, extra) -> {
            notifyError();
            // Returning true marks the error as handled, so MediaPlayer does not also call the
            // completion listener.
            return true;
        });
        try {
            mPlayer.setDataSource(getContext(), uri);
            mPlayer.prepareAsync();
        } catch (IOException | RuntimeException e) {
            // An IOException or runtime exception from the source is reported like a playback
            // error; the player stays unprepared, so start only marks itself pending.
            notifyError();
        }
    }

    public void start() {
        if (mPlayer == null) {
            return;
        }
        if (!mIsPrepared) {
            mIsStartPending = true;
            return;
        }
        mIsStartPending = false;
        // The thumbnail is hidden only when playback really starts, not when start is asked for
        // early.
        mThumbIV.setVisibility(GONE);
        mPlayer.start();
    }

    public void pause() {
        // Clearing the flag also cancels a start still waiting for preparation, including
        // autoplay.
        mIsStartPending = false;
        if (mPlayer != null && mIsPrepared) {
            mPlayer.pause();
        }
    }

    public boolean isPlay() {
        // A pending start counts as playing, so isPlay is true between start() and the end of
        // preparation.
        return mPlayer != null && (mIsStartPending || mIsPrepared && mPlayer.isPlaying());
    }

    public void seekToTime(long millis) {
        if (mPlayer != null && mIsPrepared) {
            mPlayer.seekTo((int) millis);
        }
    }

    private void notifyError() {
        if (mListener != null) {
            // The listener gets an empty ErrorInfo; the platform's error codes are not passed on.
            mListener.onPlayError(new ErrorInfo());
        }
    }

    private void release() {
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
        mIsPrepared = false;
        mIsStartPending = false;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // After detaching, the player is gone, so setSource must be called again before the view
        // can play.
        release();
    }

    @Override
    public void onSurfaceTextureAvailable(@NonNull SurfaceTexture surface, int width, int height) {
        mSurface = new Surface(surface);
        if (mPlayer != null) {
            mPlayer.setSurface(mSurface);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(@NonNull SurfaceTexture surface, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(@NonNull SurfaceTexture surface) {
        if (mPlayer != null) {
            // The player lets go of the surface before the surface is released, so it never draws
            // into a freed one.
            mPlayer.setSurface(null);
        }
        mSurface.release();
        mSurface = null;
        // Returning true tells the TextureView it may release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(@NonNull SurfaceTexture surface) {
    }

    public interface AlivcVideoPlayViewListener {
        void onPrepared();

        void onPlayCompletion();

        void onPlayError(ErrorInfo errorInfo);
    }
}
