/*
 * Runs a two-press exit on back: the first press records its time and chooses a prompt, and a
 * second press within INTERVAL ms moves the task to the background. The prompt is a dialog for the
 * first one-to-one chat with unread messages, or else a dialog for one recommended user fetched
 * asynchronously, or else a toast. The exit buttons of both dialogs go through leave, which resets
 * the press time. That time lives on the one shared instance, so it carries across activities.
 */
package com.evdarex.sliao.util;

import android.app.Activity;

import androidx.activity.ComponentActivity;
import androidx.lifecycle.Lifecycle;

import com.evdarex.centralhub.CentralHub;
import com.evdarex.centralhub.services.IToast;
import com.evdarex.datacenter.repository.MoLiaoRepository;
import com.evdarex.datacenter.repository.beans.MoLiaoConversation;
import com.evdarex.sliao.R;
import com.evdarex.sliao.services.RouterImpl;
import com.evdarex.sliao.ui.main.ExitUnreadDialog;
import com.evdarex.sliao.ui.main.ExitUserDialog;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * Back on the main screen. Before the app goes, the user is asked to read a chat with unread
 * messages, or else shown a recommended user to talk to; without one, a toast asks for a second
 * press. A second press within 2 s sends the app to the background (it keeps running, like the
 * home key).
 */
public class ExitAppHandler {
    /**
     * The check uses <=, so a press exactly 2000 ms after the last one still counts as the second
     * press.
     */
    private static final long INTERVAL = 2000;
    private static ExitAppHandler sInstance;

    /**
     * Milliseconds since the epoch; 0 after leaving, so the next press always counts as a first
     * press.
     */
    private long mLastPressTime;

    private ExitAppHandler() {
    }

    public static ExitAppHandler getInstance() {
        if (sInstance == null) {
            sInstance = new ExitAppHandler();
        }
        return sInstance;
    }

    public void onBackPressed(ComponentActivity activity) {
        long now = System.currentTimeMillis();
        // Example: presses at 10000 and 11500 ms differ by 1500, which is at most 2000, so the
        // second press leaves.
        if (now - mLastPressTime <= INTERVAL) {
            leave(activity);
            return;
        }
        // Recorded before the prompt is chosen, so the window starts at this press whether a
        // dialog or a toast follows.
        mLastPressTime = now;
        // Walks the conversations in repository order and stops at the first one-to-one chat that
        // has a user and an unread count above zero; other entries are skipped.
        for (MoLiaoConversation conversation : MoLiaoRepository.getInstance().getConversations()) {
            if (conversation.getC2c() != null && conversation.getC2c().getUser() != null && conversation.getUnreadNum() > 0) {
                showUnread(activity, conversation.getC2c().getUser().getUserId(), conversation.getUnreadNum());
                return;
            }
        }
        // The answer is delivered on the main thread, and the subscription is disposed when the
        // activity is destroyed, so a late answer does not reach a destroyed activity.
        MoLiaoRepository.getInstance().getRecommendUsers(null, null, null, null, null, 1, 1, null)
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(activity, Lifecycle.Event.ON_DESTROY)))
                .subscribe(users -> {
                    // An empty list and a failed request end in the same press-again toast.
                    if (users.isEmpty()) {
                        CentralHub.getService(IToast.class).toastInfo(R.string.app_start_exit_again);
                    } else {
                        // Only the first recommended user is offered.
                        showUser(activity, users.get(0).getUser().getUserId());
                    }
                }, throwable -> CentralHub.getService(IToast.class).toastInfo(R.string.app_start_exit_again));
    }

    private void leave(Activity activity) {
        // Reset so that the first back press after returning to the app starts a new cycle instead
        // of leaving at once.
        mLastPressTime = 0;
        // true lets this work from any activity of the task; the activity is moved back with its
        // task, not finished.
        activity.moveTaskToBack(true);
    }

    private void showUnread(Activity activity, long userId, int unreadNum) {
        ExitUnreadDialog dialog = new ExitUnreadDialog(activity, userId, unreadNum);
        dialog.setListener(new ExitUnreadDialog.ExitUnreadDialogListener() {
            @Override
            public void onExit(ExitUnreadDialog dialog) {
                dialog.dismiss();
                leave(activity);
            }

            @Override
            public void onView(ExitUnreadDialog dialog) {
                dialog.dismiss();
                RouterImpl.getInstance().toPrivateChat(activity, dialog.getUserId(), false);
            }
        });
        dialog.show();
    }

    private void showUser(Activity activity, long userId) {
        ExitUserDialog dialog = new ExitUserDialog(activity, userId);
        dialog.setListener(new ExitUserDialog.ExitUserDialogListener() {
            @Override
            public void onExit(ExitUserDialog dialog) {
                dialog.dismiss();
                leave(activity);
            }

            @Override
            public void onChat(ExitUserDialog dialog) {
                dialog.dismiss();
                RouterImpl.getInstance().toPrivateChat(activity, dialog.getUserId(), false);
            }
        });
        dialog.show();
    }
}
