/*
 * Publishes the trimmed text of the editor as a new moment when the action bar's publish button is
 * tapped. The publishing flag lets only one request run at a time. It is set before the request
 * and cleared only on failure, because success closes the screen. A blank text such as "   " is
 * refused with a toast and sends nothing.
 */
package com.evdarex.sliao.ui.dynamic;

import android.os.Bundle;
import android.widget.EditText;

import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;

import com.evdarex.centralhub.CentralHub;
import com.evdarex.centralhub.services.IToast;
import com.evdarex.datacenter.repository.MomentsRepository;
import com.evdarex.sliao.R;
import com.evdarex.sliao.ui.widget.CustomActionBar;
import com.evdarex.uikit.activity.BaseActivity;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

/**
 * Writes a moment of the self user and publishes it; the screen closes once it is published.
 */
public class DynamicReleaseActivity extends BaseActivity {
    private EditText contentET;
    private boolean publishing;

    @Override
    protected int getLayoutId() {
        return R.layout.app_activity_dynamic_release;
    }

    @Override
    protected int getStatusBarId() {
        return R.id.vw_status;
    }

    @Override
    protected void onViewCreated(@Nullable Bundle savedInstanceState) {
        super.onViewCreated(savedInstanceState);
        contentET = findViewById(R.id.et_content);
        CustomActionBar actionBar = findViewById(R.id.actionbar);
        actionBar.setStyle(getString(R.string.app_dynamic_release_title), getString(R.string.app_dynamic_release_publish), v -> publish());
    }

    private void publish() {
        // Ignores taps while a request is pending, so the same text is not published twice.
        if (publishing) {
            return;
        }
        String content = contentET.getText().toString().trim();
        IToast toast = CentralHub.getService(IToast.class);
        if (content.isEmpty()) {
            toast.toastInfo(R.string.app_dynamic_release_empty);
            return;
        }
        publishing = true;
        // The subscription ends when the activity is destroyed, so a late result does not toast or
        // call finish on a screen that is gone.
        MomentsRepository.getInstance().releaseMoment(content)
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(id -> {
                    toast.toastInfo(R.string.app_dynamic_release_done);
                    finish();
                }, e -> {
                    // Clearing the flag lets the user try again after the error toast.
                    publishing = false;
                    toast.toastThrowable(e);
                });
    }
}
