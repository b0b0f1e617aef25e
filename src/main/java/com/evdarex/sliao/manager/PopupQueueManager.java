package com.evdarex.sliao.manager;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evdarex.sliao.manager.effect.EffectManager;
import com.evdarex.sliao.ui.main.MainActivity;
import com.evdarex.sliao.ui.verify.LoginActivity;
import com.evdarex.sliao.ui.widget.CommonTipDialog;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Shows what the server tells the user (level up, rewards, medals...) as popups, one after another
 * through the effect queue, but only once the main screen was created: what comes before waits.
 * The login screen (a logout) makes it wait again, and a logout drops what is waiting or showing.
 */
abstract class PopupQueueManager<T> implements Application.ActivityLifecycleCallbacks {
    private final List<T> mWaiting = new LinkedList<>();
    private final List<Long> mEffectIds = new ArrayList<>();
    private boolean isReady;

    /**
     * The popup of an item, on the activity it plays on.
     */
    protected abstract Dialog createDialog(Activity activity, T item);

    /**
     * A popup of a title and a text, closed by its button.
     */
    protected static Dialog createTipDialog(Activity activity, String title, String content) {
        CommonTipDialog dialog = new CommonTipDialog(activity);
        dialog.setTitle(title);
        dialog.setContent(content);
        return dialog;
    }

    protected void offer(T item) {
        if (isReady) {
            play(item);
        } else {
            mWaiting.add(item);
        }
    }

    private void play(T item) {
        long[] id = new long[1];
        id[0] = EffectManager.getInstance().playEffect(() -> new DialogPlayer(item), () -> mEffectIds.remove(Long.valueOf(id[0])));
        mEffectIds.add(id[0]);
    }

    protected void clear() {
        mWaiting.clear();
        for (Long id : new ArrayList<>(mEffectIds)) {
            EffectManager.getInstance().stopEffect(id);
        }
        mEffectIds.clear();
    }

    @Override
    public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
        if (activity instanceof MainActivity) {
            isReady = true;
            List<T> waiting = new ArrayList<>(mWaiting);
            mWaiting.clear();
            for (T item : waiting) {
                play(item);
            }
        } else if (activity instanceof LoginActivity) {
            isReady = false;
        }
    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {
    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {
    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {
    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {
    }

    /**
     * Plays an item's popup: the effect ends when the user closes it.
     */
    private class DialogPlayer implements EffectManager.IEffectPlayer {
        private final T mItem;
        private Dialog mDialog;

        DialogPlayer(T item) {
            mItem = item;
        }

        @Override
        public void play(Activity context, Runnable completion) {
            mDialog = createDialog(context, mItem);
            mDialog.setOnDismissListener(dialog -> {
                if (mDialog != null) {
                    mDialog = null;
                    completion.run();
                }
            });
            mDialog.show();
        }

        @Override
        public void stop() {
            Dialog dialog = mDialog;
            mDialog = null;
            if (dialog != null) {
                dialog.dismiss();
            }
        }
    }
}
