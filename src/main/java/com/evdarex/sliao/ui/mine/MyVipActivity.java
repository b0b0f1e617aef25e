/*
 * Paints the user header and the VIP state at once from local data, then keeps them current. It
 * registers on SelfRepository's event bus so that VipChangedEvent repaints the state and
 * SelfUserInfoChangedEvent repaints the header, both on the main thread. A server VIP request is
 * also fired, but its reply is not used here, so this screen changes only through those events.
 * The privileges list is fetched separately and appended as one plain TextView per privilege. The
 * bus registration made in onViewCreated is undone in onDestroyView.
 */
package com.evdarex.sliao.ui.mine;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;

import com.evdarex.centralhub.CentralHub;
import com.evdarex.centralhub.services.IToast;
import com.evdarex.core.utils.I18nUtil;
import com.evdarex.datacenter.db.entity.TUser;
import com.evdarex.datacenter.event.SelfUserInfoChangedEvent;
import com.evdarex.datacenter.event.VipChangedEvent;
import com.evdarex.datacenter.http.modules.base.user.vip.beans.InfoBean;
import com.evdarex.datacenter.http.modules.business.moliao.user.vip.beans.PrivilegesBean;
import com.evdarex.datacenter.repository.MoLiaoRepository;
import com.evdarex.datacenter.repository.SelfRepository;
import com.evdarex.sliao.R;
import com.evdarex.sliao.services.RouterImpl;
import com.evdarex.sliao.ui.widget.CustomActionBar;
import com.evdarex.uikit.activity.BaseActivity;
import com.evdarex.uikit.util.ImageUtil;
import com.evdarex.uikit.util.ThrottleClickListener;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The own VIP state: the user, whether VIP and until when, the VIP privileges, and the way to
 * recharge for it. Follows the VIP and own-user changes.
 */
public class MyVipActivity extends BaseActivity {
    private ImageView avatarIV;
    private TextView nameTV;
    private TextView stateTV;

    @Override
    protected int getLayoutId() {
        return R.layout.app_activity_my_vip;
    }

    @Override
    protected int getStatusBarId() {
        return R.id.vw_status;
    }

    @Override
    protected void onViewCreated(@Nullable Bundle savedInstanceState) {
        super.onViewCreated(savedInstanceState);
        CustomActionBar actionBar = findViewById(R.id.actionbar);
        actionBar.setStyle(getString(R.string.app_my_vip_title));
        avatarIV = findViewById(R.id.iv_avatar);
        nameTV = findViewById(R.id.tv_name);
        stateTV = findViewById(R.id.tv_vip_state);
        findViewById(R.id.btn_open_vip).setOnClickListener((ThrottleClickListener) v -> RouterImpl.getInstance().toMineRecharge(this, null));
        // Local values are used first, so the screen has content before any network reply. The
        // user may be null, and updateUser handles that case.
        updateUser(SelfRepository.getInstance().getSelfUserInfoFromLocal());
        updateVip(SelfRepository.getInstance().getSelfVipInfoFromLocal());
        // Registered before the server request below, so a change event posted while that request
        // runs is received.
        SelfRepository.getInstance().getEventBus().register(this);
        // There is no observeOn here: the success body is empty, so nothing touches views from the
        // reply thread.
        SelfRepository.getInstance().getSelfVipInfoFromServer()
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(bean -> {
                }, CentralHub.getService(IToast.class)::toastThrowable);
        LinearLayout privilegesLL = findViewById(R.id.ll_privileges);
        MoLiaoRepository.getInstance().getVipPrivileges()
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(bean -> {
                    // Each privilege becomes a new TextView appended to the layout, and rows are
                    // never removed. A Single delivers at most once, so the list is built a single
                    // time.
                    for (PrivilegesBean.PrivilegeBean privilege : bean.getPrivileges()) {
                        TextView privilegeTV = new TextView(this);
                        privilegeTV.setText(getString(R.string.app_my_vip_privilege, privilege.getName(), privilege.getDesc()));
                        privilegesLL.addView(privilegeTV);
                    }
                }, CentralHub.getService(IToast.class)::toastThrowable);
    }

    @Override
    protected void onDestroyView() {
        super.onDestroyView();
        SelfRepository.getInstance().getEventBus().unregister(this);
    }

    /**
     * A null user clears the header: the avatar is loaded with a null path, and the name is set to
     * null, which a TextView shows as empty.
     */
    private void updateUser(@Nullable TUser user) {
        ImageUtil.getInstance().loadAvatar(this, user == null ? null : user.getPortrait(), avatarIV, null);
        nameTV.setText(user == null ? null : user.getShowName());
    }

    private void updateVip(@Nullable InfoBean info) {
        // VIP status comes from SelfRepository, not from info, which supplies only the expiry. The
        // expiry is a millisecond timestamp formatted as year-month-day in the default locale and
        // time zone.
        if (SelfRepository.getInstance().isSelfVip()) {
            String date = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date(info.getExpireTime()));
            stateTV.setText(I18nUtil.formatString(getString(R.string.app_my_vip_state_until), date));
        } else {
            stateTV.setText(R.string.app_my_vip_state_none);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVipChanged(VipChangedEvent event) {
        updateVip(event.getValue());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSelfUserInfoChanged(SelfUserInfoChangedEvent event) {
        // The event's content is not read; the local user is fetched again and may be null.
        updateUser(SelfRepository.getInstance().getSelfUserInfoFromLocal());
    }
}
