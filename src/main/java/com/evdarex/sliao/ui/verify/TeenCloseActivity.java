/*
 * Teen-mode lock screen: the confirm button passes the typed password to
 * CommonRepository.closeTeen. Only a true result routes to the main screen and finishes this
 * activity. Any other result shows a wrong-password toast and leaves the user on this screen to
 * try again.
 */
package com.evdarex.sliao.ui.verify;

import android.os.Bundle;
import android.widget.EditText;

import androidx.annotation.Nullable;

import com.evdarex.centralhub.CentralHub;
import com.evdarex.centralhub.services.IToast;
import com.evdarex.datacenter.repository.CommonRepository;
import com.evdarex.sliao.R;
import com.evdarex.sliao.services.RouterImpl;
import com.evdarex.uikit.activity.BaseActivity;
import com.evdarex.uikit.util.ThrottleClickListener;

/**
 * Teen mode is on: the app stays closed until its password turns the mode off, then goes to main.
 */
public class TeenCloseActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.app_activity_teen_close;
    }

    @Override
    protected int getStatusBarId() {
        return R.id.vw_status;
    }

    @Override
    protected void onViewCreated(@Nullable Bundle savedInstanceState) {
        super.onViewCreated(savedInstanceState);
        EditText passwordET = findViewById(R.id.et_password);
        findViewById(R.id.btn_confirm).setOnClickListener((ThrottleClickListener) v -> {
            // The text is trimmed first, so spaces typed before or after a right password never
            // make it fail.
            if (CommonRepository.getInstance().closeTeen(passwordET.getText().toString().trim())) {
                RouterImpl.getInstance().toMain(this, true);
                // finish comes after routing, so this lock screen is not left in the back stack
                // beneath main.
                finish();
            } else {
                // The input is not cleared, so the user can correct the typed text.
                CentralHub.getService(IToast.class).toastInfo(R.string.app_teen_close_password_wrong);
            }
        });
    }
}
