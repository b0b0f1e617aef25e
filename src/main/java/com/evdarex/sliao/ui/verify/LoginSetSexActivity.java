/*
 * First-profile form for a new account: a gender choice, a nickname and an optional invite code
 * are collected and passed to LoginManager so the login can continue. Values from a third-party
 * login arrive through createBundle. A valid gender preselects a button, the nickname pre-fills
 * the field, and the avatar is passed through unchanged. Confirm goes on only with a gender chosen
 * and a non-empty nickname.
 */
package com.evdarex.sliao.ui.verify;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.evdarex.centralhub.CentralHub;
import com.evdarex.centralhub.services.IToast;
import com.evdarex.sliao.R;
import com.evdarex.sliao.manager.LoginManager;
import com.evdarex.uikit.activity.BaseActivity;
import com.evdarex.uikit.util.ThrottleClickListener;

/**
 * First profile of a new user: gender (1 male, 0 female), nickname and an optional inviter code,
 * then the login goes on. A third-party login passes its gender, nickname and avatar in.
 */
public class LoginSetSexActivity extends BaseActivity {
    private static final String NAME = LoginSetSexActivity.class.getName();
    private static final String EXT_GENDER = NAME + ".gender";
    private static final String EXT_NICKNAME = NAME + ".nickname";
    private static final String EXT_AVATAR = NAME + ".avatar";
    /**
     * The two accepted gender values; mGender holds one of them or null.
     */
    private static final int GENDER_FEMALE = 0;
    private static final int GENDER_MALE = 1;

    /**
     * Boxed so that null can mean no choice yet, which the confirm check relies on.
     */
    private Integer mGender;
    private String mNickname;
    private String mAvatar;
    private TextView maleTV;
    private TextView femaleTV;

    /**
     * @param gender 1 male, 0 female, anything else unknown
     */
    public static Bundle createBundle(int gender, String nickname, String avatar) {
        Bundle bundle = new Bundle();
        bundle.putInt(EXT_GENDER, gender);
        bundle.putString(EXT_NICKNAME, nickname);
        bundle.putString(EXT_AVATAR, avatar);
        return bundle;
    }

    @Override
    protected void initBeforeView(@Nullable Bundle savedInstanceState) {
        super.initBeforeView(savedInstanceState);
        Bundle args = getIntent().getExtras();
        if (args != null) {
            // The default -1 marks a missing extra, which, like any value other than 0 or 1,
            // becomes null. For example, gender 2 leaves mGender null and neither button selected.
            int gender = args.getInt(EXT_GENDER, -1);
            mGender = gender == GENDER_MALE || gender == GENDER_FEMALE ? gender : null;
            mNickname = args.getString(EXT_NICKNAME);
            mAvatar = args.getString(EXT_AVATAR);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.app_activity_login_set_sex;
    }

    @Override
    protected int getStatusBarId() {
        return R.id.vw_status;
    }

    @Override
    protected void onViewCreated(@Nullable Bundle savedInstanceState) {
        super.onViewCreated(savedInstanceState);
        maleTV = findViewById(R.id.tv_male);
        femaleTV = findViewById(R.id.tv_female);
        EditText nicknameET = findViewById(R.id.et_nickname);
        EditText inviteCodeET = findViewById(R.id.et_invite_code);
        // A null nickname (no extras, or none passed) leaves the field empty.
        nicknameET.setText(mNickname);
        maleTV.setOnClickListener((ThrottleClickListener) v -> setGender(GENDER_MALE));
        femaleTV.setOnClickListener((ThrottleClickListener) v -> setGender(GENDER_FEMALE));
        // Marks the preselected gender, if any, before the user taps anything.
        updateGender();
        findViewById(R.id.btn_confirm).setOnClickListener((ThrottleClickListener) v -> {
            String nickname = nicknameET.getText().toString().trim();
            // The checks run in order, so a missing gender is reported before an empty nickname.
            if (mGender == null) {
                CentralHub.getService(IToast.class).toastInfo(R.string.app_login_set_sex_choose_gender);
            } else if (TextUtils.isEmpty(nickname)) {
                CentralHub.getService(IToast.class).toastInfo(R.string.app_login_set_sex_input_nickname);
            } else {
                String inviteCode = inviteCodeET.getText().toString().trim();
                // Apart from the nickname, gender, avatar and invite code, every argument is null
                // here, and an empty invite code is also turned into null.
                LoginManager.getInstance().loginByFirstSetUserInfo(this, nickname, mGender, mAvatar,
                        null, null, null, null, null, TextUtils.isEmpty(inviteCode) ? null : inviteCode);
            }
        });
    }

    private void setGender(int gender) {
        mGender = gender;
        updateGender();
    }

    /**
     * Exactly one button is selected once a gender is set, and neither while mGender is null.
     */
    private void updateGender() {
        maleTV.setSelected(mGender != null && mGender == GENDER_MALE);
        femaleTV.setSelected(mGender != null && mGender == GENDER_FEMALE);
    }
}
