/*
 * Builds the reason radio buttons from a string array, shows the reported user's name and sends a
 * report when the form is submitted. On submit, the user id, the picked reason's text and the
 * trimmed description are formatted into one feedback text sent with the report type. A loading
 * indicator covers the request. On success the activity finishes; on failure the error toast is
 * shown and the form stays open for another try.
 */
package com.evdarex.sliao.ui.mine;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;

import com.evdarex.centralhub.CentralHub;
import com.evdarex.centralhub.services.ILoading;
import com.evdarex.centralhub.services.IToast;
import com.evdarex.core.utils.I18nUtil;
import com.evdarex.datacenter.http.modules.business.moliao.user.common.Api;
import com.evdarex.datacenter.repository.MoLiaoRepository;
import com.evdarex.datacenter.repository.UserRepository;
import com.evdarex.sliao.R;
import com.evdarex.sliao.services.RouterImpl;
import com.evdarex.sliao.ui.widget.CustomActionBar;
import com.evdarex.uikit.activity.BaseActivity;
import com.evdarex.uikit.util.ThrottleClickListener;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * Reports a user (EXT_USER_ID): a reason picked from the list and an optional description are sent
 * as a report feedback naming the user; the screen closes once it is sent. Without a reason
 * nothing is sent.
 */
public class ReportActivity extends BaseActivity {
    /**
     * Read from the intent extra. It is 0 when the extra is missing, and that 0 is still used for
     * the name lookup and the report text.
     */
    private long userId;
    private RadioGroup reasonRG;
    private EditText contentET;

    @Override
    protected int getLayoutId() {
        return R.layout.app_activity_report;
    }

    @Override
    protected int getStatusBarId() {
        return R.id.vw_status;
    }

    @Override
    protected void onViewCreated(@Nullable Bundle savedInstanceState) {
        super.onViewCreated(savedInstanceState);
        CustomActionBar actionBar = findViewById(R.id.actionbar);
        actionBar.setStyle(getString(R.string.app_report_title));
        userId = getIntent().getLongExtra(RouterImpl.EXT_USER_ID, 0);
        reasonRG = findViewById(R.id.rg_report_reason);
        contentET = findViewById(R.id.et_report_content);
        for (String reason : getResources().getStringArray(R.array.app_report_reasons)) {
            RadioButton button = new RadioButton(this);
            // Each reason gets a generated id so the RadioGroup can mark it checked and submit can
            // find it again by that id.
            button.setId(View.generateViewId());
            button.setText(reason);
            reasonRG.addView(button);
        }
        findViewById(R.id.btn_report_submit).setOnClickListener((ThrottleClickListener) v -> submit());
        TextView userTV = findViewById(R.id.tv_report_user);
        UserRepository.getInstance().getUserInfoPreferLocal(userId)
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(user -> userTV.setText(I18nUtil.formatString(getString(R.string.app_report_user), user.getShowName())),
                        CentralHub.getService(IToast.class)::toastThrowable);
    }

    private void submit() {
        // With no reason checked the group reports -1, the lookup yields null, and submit stops
        // with a hint.
        RadioButton reason = findViewById(reasonRG.getCheckedRadioButtonId());
        if (reason == null) {
            CentralHub.getService(IToast.class).toastInfo(R.string.app_report_pick_reason);
            return;
        }
        // Only the reason's label is sent, not its position. Example: user 42, reason "Spam" and
        // the input "  ads  " fill the format string with 42, Spam and ads.
        String content = I18nUtil.formatString(getString(R.string.app_report_content), userId, reason.getText(),
                contentET.getText().toString().trim());
        CentralHub.getService(ILoading.class).showLoading();
        MoLiaoRepository.getInstance().feedback(Api.TYPE_REPORT, content, null, null)
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(() -> CentralHub.getService(ILoading.class).hideLoading())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(ok -> {
                    CentralHub.getService(IToast.class).toastInfo(R.string.app_report_sent);
                    // The screen closes only after the server answers, so an error leaves the
                    // filled form in place for a retry.
                    finish();
                }, CentralHub.getService(IToast.class)::toastThrowable);
    }
}
