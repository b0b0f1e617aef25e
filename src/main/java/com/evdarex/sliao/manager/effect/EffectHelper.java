/*
 * Plays the heartbeat gift effect. It looks up the gift's icon through the shop repository, then
 * queues a HeartbeatPlayer on EffectManager. The player shows the icon in a small transparent
 * dialog with the heartbeat sound and ends itself after HEARTBEAT_DURATION. The caller's
 * onComplete goes to EffectManager with the effect, or runs at once on the main thread when the
 * lookup fails.
 */
package com.evdarex.sliao.manager.effect;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.evdarex.centralhub.CentralHub;
import com.evdarex.centralhub.services.IAudioPlayer;
import com.evdarex.centralhub.services.resource.DyResources;
import com.evdarex.centralhub.services.resource.IDyResourceHelper;
import com.evdarex.datacenter.repository.ShopRepository;
import com.evdarex.uikit.util.ImageUtil;
import com.evdarex.uikit.util.SizeUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.Collections;

/**
 * Full-screen effects of the app, queued on the EffectManager.
 */
public class EffectHelper {
    /**
     * In milliseconds, as postDelayed takes it: 2000 ms is the two seconds the effect lasts.
     */
    private static final long HEARTBEAT_DURATION = 2000;
    /**
     * Converted to pixels at play time; on a screen with a density of 3, 160 dp gives a 480 px
     * square window.
     */
    private static final int HEARTBEAT_GIFT_SIZE_DP = 160;

    private static EffectHelper sInstance;

    private EffectHelper() {
    }

    public static EffectHelper getInstance() {
        if (sInstance == null) {
            sInstance = new EffectHelper();
        }
        return sInstance;
    }

    /**
     * The heartbeat effect of a heartbeat gift: the gift shown large over the screen with the
     * heartbeat sound, for two seconds. onComplete runs when it has played, or null.
     */
    public void playHeartbeatEffect(long giftId, @Nullable Runnable onComplete) {
        ShopRepository.getInstance().getGiftShopItemWithDiscountById(Collections.singletonList(giftId))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(items -> {
                    // An empty result leaves the icon null; the effect still plays, and the null
                    // icon is handed to the image loader.
                    String icon = items.isEmpty() ? null : items.get(0).getGift().getIcon();
                    // The player is built by the supplier only when the queue reaches this effect,
                    // not when the lookup ends.
                    EffectManager.getInstance().playEffect(() -> new HeartbeatPlayer(icon), onComplete);
                }, throwable -> {
                    // onComplete may be null, so it is tested before running on failure.
                    if (onComplete != null) {
                        onComplete.run();
                    }
                });
    }

    private static class HeartbeatPlayer implements EffectManager.IEffectPlayer {
        private final String mIcon;
        /**
         * Bound to the main looper, so the end timer runs on the thread that owns the dialog.
         */
        private final Handler mHandler = new Handler(Looper.getMainLooper());
        private Dialog mDialog;

        HeartbeatPlayer(String icon) {
            mIcon = icon;
        }

        @Override
        public void play(Activity context, Runnable completion) {
            ImageView imageView = new ImageView(context);
            int size = SizeUtils.dp2px(HEARTBEAT_GIFT_SIZE_DP);
            mDialog = new Dialog(context);
            mDialog.setContentView(imageView);
            // The transparent background leaves only the icon visible; the layout is set after the
            // content, giving a square of the converted size.
            mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            mDialog.getWindow().setLayout(size, size);
            mDialog.show();
            ImageUtil.getInstance().loadImage(context, mIcon, imageView, 0, null);
            String sound = CentralHub.getService(IDyResourceHelper.class).downloadIfNot(DyResources.SOUND_HEARTBEAT);
            if (sound != null) {
                CentralHub.getService(IAudioPlayer.class).playSound(sound, true);
            }
            // Stops before reporting completion, so this dialog is gone before the queue moves to
            // the next effect.
            mHandler.postDelayed(() -> {
                stop();
                completion.run();
            }, HEARTBEAT_DURATION);
        }

        @Override
        public void stop() {
            // Removing the pending timer means a stop from outside never runs completion later.
            // Clearing mDialog makes a second stop do nothing.
            mHandler.removeCallbacksAndMessages(null);
            if (mDialog != null) {
                mDialog.dismiss();
                mDialog = null;
            }
        }
    }
}
