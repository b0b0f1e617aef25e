/*
 * Prefills the nickname and signature from the locally stored own user, and saves them through
 * modifySelfUserInfo when the action bar's save is pressed, closing the screen on success. The
 * voice-signature row opens a dialog, and the video row routes to the upload screen. The open-task
 * text is set from MoLiaoRepository's current list and then from each task-change event received
 * while registered, which lasts from onViewCreated to onDestroyView.
 */
package com.evdarex.sliao.ui.mine;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;

import com.evdarex.centralhub.CentralHub;
import com.evdarex.centralhub.services.ILoading;
import com.evdarex.centralhub.services.IToast;
import com.evdarex.core.utils.I18nUtil;
import com.evdarex.datacenter.db.entity.TUser;
import com.evdarex.datacenter.event.MoLiaoUserInfoTasksChangedEvent;
import com.evdarex.datacenter.manager.task.MoLiaoTaskInfoBean;
import com.evdarex.datacenter.manager.task.MoLiaoUserInfoTaskInfoBean;
import com.evdarex.datacenter.repository.MoLiaoRepository;
import com.evdarex.datacenter.repository.SelfRepository;
import com.evdarex.sliao.R;
import com.evdarex.sliao.services.RouterImpl;
import com.evdarex.sliao.ui.mine.widget.RecordTipsVoiceDialog;
import com.evdarex.sliao.ui.widget.CustomActionBar;
import com.evdarex.uikit.activity.BaseActivity;
import com.evdarex.uikit.util.ThrottleClickListener;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * Edits the own nickname and signature, opens the voice signature and the personal video, and
 * tells how many profile tasks are still open; that count follows the profile task changes.
 */
public class EditInformationActivity extends BaseActivity {
    private EditText nicknameET;
    private EditText signET;
    private TextView taskTV;

    @Override
    protected int getLayoutId() {
        return R.layout.app_activity_edit_information;
    }

    @Override
    protected int getStatusBarId() {
        return R.id.vw_status;
    }

    @Override
    protected void onViewCreated(@Nullable Bundle savedInstanceState) {
        super.onViewCreated(savedInstanceState);
        CustomActionBar actionBar = findViewById(R.id.actionbar);
        actionBar.setStyle(getString(R.string.app_edit_info_title), getString(R.string.app_edit_info_save), v -> save());
        nicknameET = findViewById(R.id.et_nickname);
        signET = findViewById(R.id.et_sign);
        taskTV = findViewById(R.id.tv_user_info_task);
        findViewById(R.id.tv_voice_sign).setOnClickListener((ThrottleClickListener) v ->
                RecordTipsVoiceDialog.newInstance().show(getSupportFragmentManager(), "RecordTipsVoiceDialog"));
        findViewById(R.id.tv_video).setOnClickListener((ThrottleClickListener) v ->
                RouterImpl.getInstance().toUserUploadVideoActivity(this, false));
        TUser self = SelfRepository.getInstance().getSelfUserInfoFromLocal();
        // Without a local self user the fields stay empty, and they are not refilled from later
        // changes.
        if (self != null) {
            nicknameET.setText(self.getNickName());
            signET.setText(self.getSign());
        }
        // The list is read once before registering, so the count shows before any event arrives.
        updateTasks(MoLiaoRepository.getInstance().getUserInfoTaskList());
        MoLiaoRepository.getInstance().getEventBus().register(this);
    }

    @Override
    protected void onDestroyView() {
        super.onDestroyView();
        MoLiaoRepository.getInstance().getEventBus().unregister(this);
    }

    private void save() {
        String nickname = nicknameET.getText().toString().trim();
        // The nickname is required after trimming, but the signature is not, so an empty signature
        // is sent as an empty string.
        if (TextUtils.isEmpty(nickname)) {
            CentralHub.getService(IToast.class).toastInfo(R.string.app_login_set_sex_input_nickname);
            return;
        }
        // The overlay shown here is hidden by doFinally on success, on error or on disposal.
        CentralHub.getService(ILoading.class).showLoading();
        // Only the nickname and signature are passed; every other argument is null.
        SelfRepository.getInstance().modifySelfUserInfo(nickname, null, null, signET.getText().toString().trim(), null, null, null, null)
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(() -> CentralHub.getService(ILoading.class).hideLoading())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(ok -> {
                    CentralHub.getService(IToast.class).toastInfo(R.string.app_edit_info_saved);
                    // On success the screen closes; on failure it stays open with the edits kept
                    // and the error shown in a toast.
                    finish();
                }, CentralHub.getService(IToast.class)::toastThrowable);
    }

    private void updateTasks(@Nullable List<MoLiaoUserInfoTaskInfoBean> tasks) {
        // Counts the tasks in STATE_DOING. For example, two doing tasks and one in any other state
        // give 2, and a null list gives 0.
        int open = 0;
        if (tasks != null) {
            for (MoLiaoUserInfoTaskInfoBean task : tasks) {
                if (task.getState() == MoLiaoTaskInfoBean.STATE_DOING) {
                    open++;
                }
            }
        }
        taskTV.setText(I18nUtil.formatString(getString(R.string.app_edit_info_task_open), open));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMoLiaoUserInfoTasksChanged(MoLiaoUserInfoTasksChangedEvent event) {
        // The event's list replaces the count entirely and is not merged with the earlier one.
        updateTasks(event.getData());
    }
}
