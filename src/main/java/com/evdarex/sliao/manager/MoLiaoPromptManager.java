/*
 * Queues pushed prompt notifications and shows them one at a time in a tip dialog over the top
 * activity. A ready flag gates showing: it turns on when MainActivity is created and off when
 * LoginActivity is created. As an activity lifecycle callback, the class also drops an activity's
 * dialog when that activity is destroyed. New prompts, readiness changes and each dialog dismissal
 * call checkShowDialog, which takes the oldest prompt only when the top activity has no dialog
 * showing. Logout empties the queue.
 */
package com.evdarex.sliao.manager;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.view.Gravity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialog;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.Utils;
import com.evdarex.datacenter.db.entity.TUser;
import com.evdarex.datacenter.event.LogoutEvent;
import com.evdarex.datacenter.notify.MoLiaoMQTTPromptNotify;
import com.evdarex.datacenter.repository.SelfRepository;
import com.evdarex.datacenter.repository.VerifyRepository;
import com.evdarex.sliao.R;
import com.evdarex.sliao.ui.main.MainActivity;
import com.evdarex.sliao.ui.verify.LoginActivity;
import com.evdarex.sliao.ui.widget.CommonTipDialog;

import java.util.LinkedList;
import java.util.List;
import java.util.WeakHashMap;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MoLiaoPromptManager implements Application.ActivityLifecycleCallbacks {
    private static MoLiaoPromptManager sInstance;
    /**
     * Entries are removed when their activity is destroyed, so the activity and its dialog can be
     * collected.
     */
    private final WeakHashMap<Activity, CommonTipDialog> mDialogMap = new WeakHashMap<>();
    /**
     * FIFO queue: prompts are appended by the event handler and taken from index 0, so they show
     * in arrival order.
     */
    private final List<MoLiaoMQTTPromptNotify> mDatas = new LinkedList<>();
    /**
     * Starts false, so prompts that arrive before MainActivity is created wait in the queue.
     */
    private boolean isReady;

    private MoLiaoPromptManager(){
        VerifyRepository.getInstance().getEventBus().register(this);
    }

    public static MoLiaoPromptManager getInstance() {
        if (sInstance == null) {
            sInstance = new MoLiaoPromptManager();
        }
        return sInstance;
    }

    private void showDialog(Activity activity, MoLiaoMQTTPromptNotify notify){
        if (notify == null){
            return;
        }
        // One dialog per activity is reused. Its confirm button only dismisses, and the dismiss
        // listener pulls the next queued prompt, which chains the prompts.
        CommonTipDialog dialog = mDialogMap.get(activity);
        if (dialog == null){
            dialog = new CommonTipDialog(activity);
            dialog.setContentGravity(Gravity.START | Gravity.CENTER_VERTICAL);
            dialog.setOnDismissListener(dialog1 -> MoLiaoPromptManager.this.checkShowDialog());
            dialog.setConfirm(Utils.getApp().getString(R.string.app_common_known));
            dialog.setListener(AppCompatDialog::dismiss);
            mDialogMap.put(activity, dialog);
        }
        dialog.setContent(notify.getData().getContent());
        dialog.show();
    }

    private void setReady(boolean isReady){
        // Only a real change triggers a check, so a second MainActivity creation does not re-run
        // it.
        if (this.isReady == isReady){
            return;
        }
        this.isReady = isReady;
        checkShowDialog();
    }

    private void checkShowDialog(){
        if (isReady && !mDatas.isEmpty()){
            Activity topActivity = ActivityUtils.getTopActivity();
            // With no top activity the queue stays intact for the next trigger.
            if (topActivity == null){
                return;
            }
            CommonTipDialog dialog = mDialogMap.get(topActivity);
            // Example: with three prompts queued and the first showing, new arrivals only queue.
            // Dismissing the first re-enters here and shows the second on the same dialog.
            if (dialog == null || !dialog.isShowing()){
                MoLiaoMQTTPromptNotify notify = mDatas.remove(0);
                showDialog(topActivity, notify);
            }
        }
    }

    @Override
    public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
        if (activity instanceof MainActivity){
            setReady(true);
        } else if (activity instanceof LoginActivity){
            setReady(false);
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
        mDialogMap.remove(activity);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMoLiaoMQTTPrompt(MoLiaoMQTTPromptNotify notify){
        // A prompt without data has no content to show and is dropped.
        if (notify.getData() == null){
            return;
        }
        Integer targetGender = notify.getData().getGender();
        // A null target gender means every user gets the prompt. Otherwise a mismatch with the
        // locally cached user drops it, e.g. target 1 against user gender 2. When no local user is
        // cached, the prompt is kept.
        if (targetGender != null){
            TUser user = SelfRepository.getInstance().getSelfUserInfoFromLocal();
            if (user != null && !targetGender.equals(user.getGender())){
                return;
            }
        }
        mDatas.add(notify);
        checkShowDialog();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLogout(LogoutEvent event){
        // Only pending prompts are discarded; a dialog already showing and the ready flag are left
        // as they are.
        mDatas.clear();
    }
}
