/*
 * Shows the profile fields of the user whose id comes in the intent, loaded from the server, and
 * lets the signed-in user edit and save their own job and region. onViewCreated decides ownership
 * once, by comparing the locally cached self id with the intent id. That flag both adds the save
 * action to the bar and enables the two text fields, so save() can only be reached on the own
 * profile. save() sends the trimmed field texts and closes the screen on success, and both
 * requests are disposed when the activity is destroyed.
 */
package com.evdarex.sliao.ui.user;

import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;

import com.evdarex.centralhub.CentralHub;
import com.evdarex.centralhub.services.ILoading;
import com.evdarex.centralhub.services.IToast;
import com.evdarex.core.utils.I18nUtil;
import com.evdarex.datacenter.db.entity.TUser;
import com.evdarex.datacenter.repository.SelfRepository;
import com.evdarex.datacenter.repository.UserRepository;
import com.evdarex.sliao.R;
import com.evdarex.sliao.services.RouterImpl;
import com.evdarex.sliao.ui.widget.CustomActionBar;
import com.evdarex.uikit.activity.BaseActivity;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * A user's base information (EXT_USER_ID): name, gender and age, job and region. The own user can
 * edit the job and region and save them to the server; another user's are read only.
 */
public class UserBaseInformationActivity extends BaseActivity {
    /**
     * Kept as fields because save() reads their text long after onViewCreated has bound them.
     */
    private EditText jobET;
    private EditText regionET;

    @Override
    protected int getLayoutId() {
        return R.layout.app_activity_user_base_information;
    }

    @Override
    protected int getStatusBarId() {
        return R.id.vw_status;
    }

    @Override
    protected void onViewCreated(@Nullable Bundle savedInstanceState) {
        super.onViewCreated(savedInstanceState);
        // A missing extra yields 0, which counts as self only if the cached self id is also 0.
        long userId = getIntent().getLongExtra(RouterImpl.EXT_USER_ID, 0);
        TUser self = SelfRepository.getInstance().getSelfUserInfoFromLocal();
        // With no cached self user (null), the page is treated as another user's and stays read
        // only.
        boolean isSelf = self != null && self.getUserId() == userId;
        CustomActionBar actionBar = findViewById(R.id.actionbar);
        if (isSelf) {
            actionBar.setStyle(getString(R.string.app_base_info_title), getString(R.string.app_modify_common_save), v -> save());
        } else {
            actionBar.setStyle(getString(R.string.app_base_info_title));
        }
        TextView nameTV = findViewById(R.id.tv_base_nickname);
        TextView genderAgeTV = findViewById(R.id.tv_base_gender_age);
        jobET = findViewById(R.id.et_base_job);
        regionET = findViewById(R.id.et_base_region);
        jobET.setEnabled(isSelf);
        regionET.setEnabled(isSelf);
        // The fields are filled only when the server answers, so text typed before the reply
        // arrives is overwritten by setText.
        UserRepository.getInstance().getUserInfoFromServer(userId)
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(user -> {
                    nameTV.setText(user.getShowName());
                    // Any gender value other than 1 is shown as female, unknown values included.
                    String gender = getString(user.getGender() == 1 ? R.string.app_base_info_male : R.string.app_base_info_female);
                    // Without an age only the gender is shown; otherwise the age is formatted on
                    // its own first and then placed into the combined gender-age pattern.
                    genderAgeTV.setText(user.getAge() == null ? gender : I18nUtil.formatString(getString(R.string.app_base_info_gender_age),
                            gender, I18nUtil.formatString(getString(R.string.app_common_format_age), user.getAge())));
                    jobET.setText(user.getJob());
                    regionET.setText(user.getRegion());
                }, CentralHub.getService(IToast.class)::toastThrowable);
    }

    private void save() {
        CentralHub.getService(ILoading.class).showLoading();
        // Only the fifth argument (region) and the seventh (job) carry values; every other
        // argument is null.
        SelfRepository.getInstance().modifySelfUserInfo(null, null, null, null, regionET.getText().toString().trim(), null,
                        jobET.getText().toString().trim(), null)
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(() -> CentralHub.getService(ILoading.class).hideLoading())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(ok -> {
                    CentralHub.getService(IToast.class).toastInfo(R.string.app_base_info_saved);
                    // The screen closes only after a successful save; on error it stays open and
                    // the typed text is kept.
                    finish();
                }, CentralHub.getService(IToast.class)::toastThrowable);
    }
}
