/*
 * Lays out two certification rows whose taps route to the real-person screen and to the
 * certification screen. On every onResume it fetches the self user from the server and rewrites
 * both rows' text. Fetching in onResume rather than onViewCreated means that returning from either
 * screen shows the state the server now reports. Each fetch is disposed only at ON_DESTROY, so
 * several resumes can have requests in flight at once.
 */
package com.evdarex.sliao.ui.mine;

import android.os.Bundle;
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
 * The self user's certifications, each with its state from the server: the real-person check and
 * the real-name certification; a row leads to its screen. Refreshed whenever the screen shows.
 */
public class MyAuthenticationActivity extends BaseActivity {
    @Override
    protected int getLayoutId() {
        return R.layout.app_activity_my_authentication;
    }

    @Override
    protected int getStatusBarId() {
        return R.id.vw_status;
    }

    @Override
    protected void onViewCreated(@Nullable Bundle savedInstanceState) {
        super.onViewCreated(savedInstanceState);
        ((CustomActionBar) findViewById(R.id.actionbar)).setStyle(getString(R.string.app_my_auth_title));
        findViewById(R.id.tv_real_person).setOnClickListener((ThrottleClickListener) v -> RouterImpl.getInstance().toMyRealAuthenticationActivity(this));
        findViewById(R.id.tv_real_name).setOnClickListener((ThrottleClickListener) v -> RouterImpl.getInstance().toAuthentication(this));
    }

    @Override
    protected void onResume() {
        super.onResume();
        SelfRepository.getInstance().getSelfUserInfoFromServer()
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(user -> {
                    row(R.id.tv_real_person, R.string.app_my_auth_real_person, user.getIsRealPerson());
                    row(R.id.tv_real_name, R.string.app_my_auth_real_name, user.getIsCertified());
                }, CentralHub.getService(IToast.class)::toastThrowable);
    }

    /**
     * Builds "title: state" from two string resources; done false picks the not-certified string,
     * so the real-name row reads "<real-name title>: <not certified>".
     */
    private void row(int id, int title, boolean done) {
        ((TextView) findViewById(id)).setText(getString(title) + ": " + getString(done ? R.string.app_common_certified : R.string.app_common_not_certified));
    }
}
