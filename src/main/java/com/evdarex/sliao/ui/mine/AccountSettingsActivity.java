/*
 * Wires the settings rows to their screens, loads the matched-call switch from the server, and
 * keeps the account text in step with own-info events. The self event bus is joined at the end of
 * onViewCreated and left in onDestroyView. Logging out goes through a confirm dialog, a loading
 * overlay and VerifyRepository.logout; this screen does nothing itself when the logout succeeds.
 */
package com.evdarex.sliao.ui.mine;

import android.content.Intent;
import android.os.Bundle;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;

import com.evdarex.centralhub.CentralHub;
import com.evdarex.centralhub.services.ILoading;
import com.evdarex.centralhub.services.IToast;
import com.evdarex.datacenter.db.entity.TUser;
import com.evdarex.datacenter.event.SelfInfoChangedEvent;
import com.evdarex.datacenter.repository.MoLiaoRepository;
import com.evdarex.datacenter.repository.SelfRepository;
import com.evdarex.datacenter.repository.VerifyRepository;
import com.evdarex.sliao.R;
import com.evdarex.sliao.ui.widget.CommonWhiteDialog;
import com.evdarex.sliao.ui.widget.CustomActionBar;
import com.evdarex.uikit.activity.BaseActivity;
import com.evdarex.uikit.util.ThrottleClickListener;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * Settings: the own account id, taking matched video calls (as the server keeps it), the block
 * list, the inviter binding, about us, and logging out (after a confirmation). The account line
 * follows the own-info changes.
 */
public class AccountSettingsActivity extends BaseActivity {
    private TextView accountTV;

    @Override
    protected int getLayoutId() {
        return R.layout.app_activity_account_settings;
    }

    @Override
    protected int getStatusBarId() {
        return R.id.vw_status;
    }

    @Override
    protected void onViewCreated(@Nullable Bundle savedInstanceState) {
        super.onViewCreated(savedInstanceState);
        CustomActionBar actionBar = findViewById(R.id.actionbar);
        actionBar.setStyle(getString(R.string.app_settings_title));
        accountTV = findViewById(R.id.tv_account);
        findViewById(R.id.tv_block_list).setOnClickListener((ThrottleClickListener) v -> startActivity(new Intent(this, MyBlockListActivity.class)));
        findViewById(R.id.tv_bind_code).setOnClickListener((ThrottleClickListener) v -> startActivity(new Intent(this, BindCodeActivity.class)));
        findViewById(R.id.tv_about_us).setOnClickListener((ThrottleClickListener) v -> startActivity(new Intent(this, AboutUsActivity.class)));
        findViewById(R.id.btn_logout).setOnClickListener((ThrottleClickListener) v -> confirmLogout());
        CompoundButton matchSW = findViewById(R.id.sw_match);
        // The switch listener is attached only after the server value is applied, so setChecked
        // here sends no write back. If the read fails, no listener is attached and toggling
        // changes only the view.
        MoLiaoRepository.getInstance().getChatSettingInfo()
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(info -> {
                    matchSW.setChecked(info.isMatch());
                    // Each toggle sends the new state. Success needs no UI work, and a failure
                    // only shows a toast, leaving the switch where the user put it.
                    matchSW.setOnCheckedChangeListener((v, on) -> MoLiaoRepository.getInstance().setChatMatchSwitch(on)
                            .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                            .subscribe(optional -> {
                            }, CentralHub.getService(IToast.class)::toastThrowable));
                }, CentralHub.getService(IToast.class)::toastThrowable);
        // The text is filled once from local data before registering, so it is set even if no
        // event ever arrives.
        updateAccount();
        SelfRepository.getInstance().getEventBus().register(this);
    }

    @Override
    protected void onDestroyView() {
        super.onDestroyView();
        SelfRepository.getInstance().getEventBus().unregister(this);
    }

    private void updateAccount() {
        TUser user = SelfRepository.getInstance().getSelfUserInfoFromLocal();
        // With no local self user the text is set to null, which shows as empty.
        accountTV.setText(user == null ? null : user.getChatNo());
    }

    private void confirmLogout() {
        CommonWhiteDialog dialog = new CommonWhiteDialog(this);
        dialog.setContent(getString(R.string.app_settings_logout_confirm));
        dialog.setListener(new CommonWhiteDialog.CommonWhiteDialogListener() {
            @Override
            public void onCancel(CommonWhiteDialog dialog) {
                dialog.dismiss();
            }

            @Override
            public void onConfirm(CommonWhiteDialog dialog) {
                // The confirm dialog is closed before the request, so its confirm button is gone
                // while the logout runs.
                dialog.dismiss();
                // The logout event takes the user to the login screen.
                CentralHub.getService(ILoading.class).showLoading();
                // doFinally runs on success, on error and on disposal at ON_DESTROY, so the
                // overlay shown above is hidden in each case.
                VerifyRepository.getInstance().logout()
                        .observeOn(AndroidSchedulers.mainThread())
                        .doFinally(() -> CentralHub.getService(ILoading.class).hideLoading())
                        .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(AccountSettingsActivity.this, Lifecycle.Event.ON_DESTROY)))
                        .subscribe(ok -> {
                        }, CentralHub.getService(IToast.class)::toastThrowable);
            }
        });
        dialog.show();
    }

    /**
     * Any own-info change reads the local self user again rather than using the event payload.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSelfInfoChanged(SelfInfoChangedEvent event) {
        updateAccount();
    }
}
