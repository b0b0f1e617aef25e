/*
 * Loads the stored heartbeat greeting into the text field as soon as the view is built, and on
 * Save trims the text and sends it back through MoLiaoRepository. Both requests deliver on the
 * main thread and are disposed when the activity is destroyed, so a late reply never touches a
 * destroyed view. Failures of either request are handed to the toast service as a throwable toast.
 */
package com.evdarex.sliao.ui.mine;

import android.os.Bundle;
import android.widget.EditText;

import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;

import com.evdarex.centralhub.CentralHub;
import com.evdarex.centralhub.services.IToast;
import com.evdarex.datacenter.repository.MoLiaoRepository;
import com.evdarex.sliao.R;
import com.evdarex.sliao.ui.widget.CustomActionBar;
import com.evdarex.uikit.activity.BaseActivity;
import com.evdarex.uikit.util.ThrottleClickListener;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * The greeting the self user's heartbeats carry: shown as the server keeps it, edited and saved.
 */
public class GreetSettingActivity extends BaseActivity {
    @Override
    protected int getLayoutId() {
        return R.layout.app_activity_greet_setting;
    }

    @Override
    protected int getStatusBarId() {
        return R.id.vw_status;
    }

    @Override
    protected void onViewCreated(@Nullable Bundle savedInstanceState) {
        super.onViewCreated(savedInstanceState);
        ((CustomActionBar) findViewById(R.id.actionbar)).setStyle(getString(R.string.app_greet_setting_title));
        EditText greetingET = findViewById(R.id.et_greeting);
        // The loaded greeting overwrites whatever is in the field, so text typed before the reply
        // arrives is replaced.
        MoLiaoRepository.getInstance().heartbeatGreeting()
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(bean -> greetingET.setText(bean.getContent()), CentralHub.getService(IToast.class)::toastThrowable);
        findViewById(R.id.btn_save).setOnClickListener((ThrottleClickListener) v -> {
            String content = greetingET.getText().toString().trim();
            // Whitespace-only input trims to empty, so "   " is refused here with an info toast
            // and no request is sent.
            if (content.isEmpty()) {
                CentralHub.getService(IToast.class).toastInfo(getString(R.string.app_greet_setting_empty));
                return;
            }
            // The reply value is ignored and only a saved toast is shown; the field keeps the text
            // as typed, untrimmed, and the screen stays open.
            MoLiaoRepository.getInstance().updateHeartbeatGreeting(content)
                    .observeOn(AndroidSchedulers.mainThread())
                    .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                    .subscribe(optional -> CentralHub.getService(IToast.class).toastInfo(getString(R.string.app_greet_setting_saved)),
                            CentralHub.getService(IToast.class)::toastThrowable);
        });
    }
}
