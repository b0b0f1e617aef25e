/*
 * Prefills one text field from the launching intent and, when the action bar's save button is
 * pressed, sends the trimmed text as a partial update of the self user's info. A loading indicator
 * covers the request and is hidden in doFinally on success, on error or on disposal. On success
 * the activity returns RESULT_OK to its caller and closes. On failure it stays open with the text
 * in place so the user can retry.
 */
package com.evdarex.sliao.ui.mine;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;

import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;

import com.evdarex.centralhub.CentralHub;
import com.evdarex.centralhub.services.ILoading;
import com.evdarex.centralhub.services.IToast;
import com.evdarex.datacenter.repository.SelfRepository;
import com.evdarex.sliao.R;
import com.evdarex.sliao.services.RouterImpl;
import com.evdarex.sliao.ui.widget.CustomActionBar;
import com.evdarex.uikit.activity.BaseActivity;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * Edits the text of the own profile that the caller asks for (EXT_TYPE: 0 the nickname, 1 the
 * signature), under the title given (EXT_TITLE) and starting from the text as it is
 * (EXT_CONTENT). Save sends it to the server and closes the screen with RESULT_OK; an empty text
 * is not sent.
 */
public class ModifyCommonActivity extends BaseActivity {
    /**
     * Kept as a field because save() runs later from the action bar callback and reads the current
     * text from it.
     */
    private EditText contentET;

    @Override
    protected int getLayoutId() {
        return R.layout.app_activity_modify_common;
    }

    @Override
    protected int getStatusBarId() {
        return R.id.vw_status;
    }

    @Override
    protected void onViewCreated(@Nullable Bundle savedInstanceState) {
        super.onViewCreated(savedInstanceState);
        CustomActionBar actionBar = findViewById(R.id.actionbar);
        actionBar.setStyle(getIntent().getStringExtra(RouterImpl.EXT_TITLE), getString(R.string.app_modify_common_save), v -> save());
        contentET = findViewById(R.id.et_modify_content);
        // A missing EXT_CONTENT gives null, which leaves the field empty.
        contentET.setText(getIntent().getStringExtra(RouterImpl.EXT_CONTENT));
    }

    private void save() {
        String content = contentET.getText().toString().trim();
        // Trimming first makes whitespace-only input count as empty, and it is refused before the
        // loading indicator is shown.
        if (TextUtils.isEmpty(content)) {
            CentralHub.getService(IToast.class).toastInfo(R.string.app_modify_common_empty);
            return;
        }
        CentralHub.getService(ILoading.class).showLoading();
        // An absent EXT_TYPE defaults to 1, so only an explicit other value, such as 0, routes the
        // text to the first argument. Otherwise the text goes to the fourth argument, and every
        // other argument is null.
        boolean sign = getIntent().getIntExtra(RouterImpl.EXT_TYPE, 1) == 1;
        SelfRepository.getInstance().modifySelfUserInfo(sign ? null : content, null, null, sign ? content : null, null, null, null, null)
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(() -> CentralHub.getService(ILoading.class).hideLoading())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(ok -> {
                    CentralHub.getService(IToast.class).toastInfo(R.string.app_modify_common_saved);
                    setResult(RESULT_OK);
                    finish();
                }, CentralHub.getService(IToast.class)::toastThrowable);
    }
}
