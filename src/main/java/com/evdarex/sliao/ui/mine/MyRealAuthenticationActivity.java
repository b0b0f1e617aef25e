/*
 * Binds the start button to the certification route once. On every onResume it fetches the self
 * user from the server and shows either the passed text with the button hidden, or the tip with
 * the button shown. Re-fetching on resume means that coming back from the certification flow
 * reflects the server's current result. Until the first reply arrives, the layout's default text
 * and button visibility stay in place; on error a toast is shown and both stay unchanged.
 */
package com.evdarex.sliao.ui.mine;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;

import com.evdarex.centralhub.CentralHub;
import com.evdarex.centralhub.services.IToast;
import com.evdarex.datacenter.repository.SelfRepository;
import com.evdarex.sliao.R;
import com.evdarex.sliao.services.RouterImpl;
import com.evdarex.sliao.ui.widget.CustomActionBar;
import com.evdarex.uikit.activity.BaseActivity;
import com.evdarex.uikit.util.ThrottleClickListener;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * The real-person check: whether the self user passed it, and if not the way to take it. The
 * server checks the person with the ID and face steps of the certification (AuthenticationActivity).
 */
public class MyRealAuthenticationActivity extends BaseActivity {
    /**
     * Held as fields because onResume updates them after onViewCreated has looked them up.
     */
    private TextView stateTV;
    private View startBTN;

    @Override
    protected int getLayoutId() {
        return R.layout.app_activity_my_real_authentication;
    }

    @Override
    protected int getStatusBarId() {
        return R.id.vw_status;
    }

    @Override
    protected void onViewCreated(@Nullable Bundle savedInstanceState) {
        super.onViewCreated(savedInstanceState);
        ((CustomActionBar) findViewById(R.id.actionbar)).setStyle(getString(R.string.app_my_auth_real_person));
        stateTV = findViewById(R.id.tv_state);
        startBTN = findViewById(R.id.btn_start);
        startBTN.setOnClickListener((ThrottleClickListener) v -> RouterImpl.getInstance().toAuthentication(this));
    }

    @Override
    protected void onResume() {
        super.onResume();
        SelfRepository.getInstance().getSelfUserInfoFromServer()
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(user -> {
                    stateTV.setText(user.getIsRealPerson() ? R.string.app_real_auth_passed : R.string.app_real_auth_tip);
                    startBTN.setVisibility(user.getIsRealPerson() ? View.GONE : View.VISIBLE);
                }, CentralHub.getService(IToast.class)::toastThrowable);
    }
}
