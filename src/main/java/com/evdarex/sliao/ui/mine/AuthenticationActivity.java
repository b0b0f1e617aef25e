/*
 * Collects an ID number, a real name and, in one mode, front and back ID photos, then submits
 * identity verification by one of two paths. isCharge comes from the launching intent; when true,
 * the photo row is hidden and the certification-type query is skipped. Otherwise the query result
 * sets artificial and makes isCharge its opposite, so a later tap sends photos for manual review
 * when artificial is true and uses permission-gated automatic certification when it is false.
 * Photo slots 0 and 1 are picked and uploaded separately, and their returned URLs are kept for the
 * manual path. Every request is tied to the screen's ON_DESTROY event.
 */
package com.evdarex.sliao.ui.mine;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;

import com.blankj.utilcode.util.RegexUtils;
import com.blankj.utilcode.util.StringUtils;
import com.luck.picture.lib.entity.LocalMedia;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;
import com.evdarex.centralhub.CentralHub;
import com.evdarex.centralhub.services.ILoading;
import com.evdarex.centralhub.services.IToast;
import com.evdarex.centralhub.services.permission.IPermissionApplyManager;
import com.evdarex.centralhub.services.permission.PermissionApplyInfo;
import com.evdarex.centralhub.services.pictureselector.IPictureSelectorRegister;
import com.evdarex.common.utils.IPictureSelectorPermissionUtils;
import com.evdarex.datacenter.DataCenter;
import com.evdarex.datacenter.repository.SelfRepository;
import com.evdarex.sliao.R;
import com.evdarex.sliao.ui.widget.CustomActionBar;
import com.evdarex.sliao.util.LocalMediaUtil;
import com.evdarex.uikit.activity.BaseActivity;
import com.evdarex.uikit.manager.ToastManager;
import com.evdarex.uikit.util.ImageUtil;
import com.evdarex.uikit.util.ThrottleClickListener;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

public class AuthenticationActivity extends BaseActivity implements TextWatcher {
    /**
     * Intent extra key written by createBundle and read back in initBeforeView.
     */
    private static final String IS_CHARGE = "is_charge";
    private EditText mEtCertificatesNum;
    private EditText mEtRealName;
    private Button mBtnNext;
    private ImageView iv_add_id_img1;
    private ImageView iv_add_id_img2;
    /**
     * URL of the uploaded front-side photo. It stays null until a slot 0 upload returns at least
     * one URL.
     */
    private String icPicPositive;
    /**
     * URL of the uploaded back-side photo. It is filled the same way, from slot 1 uploads.
     */
    private String icPicReverse;
    private LinearLayout ic_ll;

    private CustomActionBar mActionbar;
    /**
     * Set only from the certification-type response. If that request is skipped or fails, it stays
     * false, which routes submission to the automatic path.
     */
    private Boolean artificial=false;// 是否人工审核

    // 收费boolean
    private boolean isCharge = false;

    @Override
    protected int getLayoutId() {
        return R.layout.app_activity_authentication;
    }

    @Override
    protected int getStatusBarId() {
        return R.id.vw_status;
    }

    /**
     * Builds the extras this screen reads. They must reach the launching intent so that
     * initBeforeView can find IS_CHARGE; without them, isCharge defaults to false.
     */
    public static Bundle createBundle(boolean isCharge) {
        Bundle bundle = new Bundle();
        bundle.putBoolean(IS_CHARGE, isCharge);
        return bundle;
    }

    @Override
    protected void onViewCreated(@Nullable Bundle savedInstanceState) {
        super.onViewCreated(savedInstanceState);
        mActionbar = findViewById(R.id.actionbar);
        mEtCertificatesNum = findViewById(R.id.et_certificates_num);
        mEtRealName = findViewById(R.id.et_real_name);
        mBtnNext = findViewById(R.id.btn_next);
        iv_add_id_img1 = findViewById(R.id.iv_add_id_img1);
        iv_add_id_img2 = findViewById(R.id.iv_add_id_img2);
        ic_ll = findViewById(R.id.ic_ll);
        iv_add_id_img1.setOnClickListener((ThrottleClickListener) view -> picSelector(0));
        iv_add_id_img2.setOnClickListener((ThrottleClickListener) view -> picSelector(1));
        mActionbar.setStyle(getString(R.string.app_real_name_certify));
        // Visibility is decided once here, from the intent value. A later change to isCharge from
        // the type query does not hide the row again.
        if (isCharge) {
            ic_ll.setVisibility(View.GONE);
        } else {
            ic_ll.setVisibility(View.VISIBLE);
        }
        // The query only runs in non-charge mode. Tracing both outcomes: artificial true leaves
        // isCharge false, so a tap goes to manual review; artificial false makes isCharge true, so
        // a tap goes to automatic certification while the photo row stays visible.
        if (!isCharge)
            SelfRepository.getInstance().certifyType(0).observeOn(AndroidSchedulers.mainThread())
                    .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                    .subscribe(certifyTypeBean -> {
                        artificial=certifyTypeBean.getArtificial();
                        isCharge = !artificial;
                    }, CentralHub.getService(IToast.class)::toastThrowable);
        // The inputs are trimmed and validated again on tap, because the button's enabled state
        // only checks lengths.
        mBtnNext.setOnClickListener((ThrottleClickListener) view -> {
            String idNum = mEtCertificatesNum.getText().toString().trim();
            String name = mEtRealName.getText().toString().trim();
            if (check(idNum, name, icPicPositive, icPicReverse)) {
                // Manual review needs artificial to be true and isCharge to be false. It sends
                // both photo URLs, which may still be null if no upload has succeeded.
                if (artificial && !isCharge){
                    SelfRepository.getInstance().certifyByArtificial(name, idNum, icPicPositive, icPicReverse)
                            .observeOn(AndroidSchedulers.mainThread()).as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider
                                .from(this, Lifecycle.Event.ON_DESTROY)))
                            .subscribe(selfeCertifyByArtificialBean -> {
                                // A null bean or an empty certify id counts as failure. Either
                                // way, a toast is shown and the screen finishes.
                                if (selfeCertifyByArtificialBean==null|| StringUtils.isEmpty(selfeCertifyByArtificialBean.getCertifyId())){
                                    CentralHub.getService(IToast.class).toastInfo(getString(R.string.app_authentication_fail));
                                }else  CentralHub.getService(IToast.class).toastInfo(getString(R.string.app_authentication_post_success));
                                finish();
                            }, CentralHub.getService(IToast.class)::toastThrowable);
                }else {
                    // Any other combination takes the automatic path. It first requests the
                    // "PHONE" permission and only certifies once that is granted.
                    CentralHub.getService(IPermissionApplyManager.class).requestPermission(new PermissionApplyInfo("PHONE", false, false)).observeOn(AndroidSchedulers.mainThread())
                            .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider
                                    .from(this, Lifecycle.Event.ON_DESTROY)))
                            .subscribe(aBoolean->{
                                if (aBoolean){
                                    // This call is made only after permission is granted, and
                                    // before the certify request starts.
                                    DataCenter.getInstance().initThirdAfterPrivacyAgreed();
                                    SelfRepository.getInstance().certify(name, idNum, icPicPositive, icPicReverse)
                                            .observeOn(AndroidSchedulers.mainThread()).as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider
                                                    .from(this, Lifecycle.Event.ON_DESTROY)))
                                            .subscribe(optional -> {
                                                // Success shows a toast and closes the screen. A
                                                // failed request shows the error toast and leaves
                                                // the screen open, so the user can retry.
                                                CentralHub.getService(IToast.class).toastInfo(getString(R.string.app_authentication_success));
                                                finish();
                                            }, CentralHub.getService(IToast.class)::toastThrowable);

                                }else {
                                    // A refusal also keeps the screen open, so tapping again
                                    // repeats the permission request.
                                    ToastManager.getInstance().toastError("请赋予权限才可继续操作哦~");
                                }
                            },Throwable::printStackTrace);
                }

            }
        });
        // Both fields share this activity as their watcher, so editing either one re-evaluates the
        // button.
        mEtCertificatesNum.addTextChangedListener(this);
        mEtRealName.addTextChangedListener(this);
    }

    @Override
    protected void initBeforeView(@Nullable Bundle savedInstanceState) {
        super.initBeforeView(savedInstanceState);
        Intent intent = getIntent();
        // Defaults to false when the extra is absent.
        isCharge = intent.getBooleanExtra(IS_CHARGE, false);
        // Registers the picture selector for this activity. toPicSelector later retrieves it with
        // obtain(this), so this registration has to happen before any picking.
        CentralHub.getService(IPictureSelectorRegister.class).register(this);
    }

    /**
     * Runs the selector permission helper first, and continues to toPicSelector only through its
     * callback. Type 0 means the front slot; any other value means the back slot.
     */
    public void picSelector(int type){
        IPictureSelectorPermissionUtils.picSelector(this, () -> toPicSelector(type));

    }

    public void toPicSelector(int type) {
        // The loading indicator is shown before the picker opens. doFinally hides it whether the
        // picker completes, errors or is disposed.
        CentralHub.getService(ILoading.class).showLoading();
        CentralHub.getService(IPictureSelectorRegister.class).obtain(this)
                .selectImage(1)
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(() -> {
                    CentralHub.getService(ILoading.class).hideLoading();
                })
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(localMediaList -> {
                    // A cancelled pick produces an empty list, in which case nothing is uploaded.
                    if (localMediaList.isEmpty()){
                        return;
                    }
                    List upload = new ArrayList<>(localMediaList.size());
                    for (LocalMedia localMedia : localMediaList) {
                        upload.add(LocalMediaUtil.createUploadInfoImage(localMedia));
                    }
                    // The upload shows its own loading indicator, which its own doFinally hides.
                    CentralHub.getService(ILoading.class).showLoading();
                    SelfRepository.getInstance().uploadIcPhoto(upload,null)
                            .observeOn(AndroidSchedulers.mainThread())
                            .doFinally(() -> {
                                CentralHub.getService(ILoading.class).hideLoading();
                            })
                            .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                            .subscribe((Consumer<List<String>>) strings -> {
                                // Only the first returned URL is used. A null or empty result
                                // leaves both the stored URL and the preview unchanged.
                                if (strings!=null&&!strings.isEmpty()){
                                    CentralHub.getService(IToast.class).toastInfo(R.string.app_mine_edit_info_load_success);
                                    // The type that started the pick decides which field receives
                                    // the URL. The same test on the next line chooses the matching
                                    // preview image.
                                    if (type == 0) {
                                        icPicPositive = strings.get(0);
                                    } else {
                                        icPicReverse = strings.get(0);
                                    }
                                    ImageUtil.getInstance().loadImage(this, strings.get(0), type == 0 ? iv_add_id_img1 : iv_add_id_img2, 0, null);
                                }
                            }, CentralHub.getService(IToast.class)::toastThrowable);

                }, CentralHub.getService(IToast.class)::toastThrowable);
    }

    private boolean check(String id, String name, String icImage1, String icImage2) {
        // The ID number is checked before the name, so when both are wrong, only the ID toast
        // appears.
        if (!com.blankj.utilcode.util.RegexUtils.isIDCard18(id)) {
            CentralHub.getService(IToast.class).toastInfo(R.string.app_authentication_input_right_id);
            return false;
        }
        if (StringUtils.isEmpty(name)) {
            CentralHub.getService(IToast.class).toastInfo(R.string.app_authentication_put_realname);
            return false;
        }
        return true;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        String idNum = mEtCertificatesNum.getText().toString().trim();
        String name = mEtRealName.getText().toString().trim();
        // This is a length-only test: any 18 characters plus a non-empty name enable the button.
        // The full 18-digit ID rule runs in check when the button is tapped.
        if (idNum.length() == 18 && !StringUtils.isEmpty(name)) {
            mBtnNext.setEnabled(true);
            mBtnNext.setBackgroundResource(R.drawable.app_new_btn_bg);
        } else {
            mBtnNext.setEnabled(false);
            mBtnNext.setBackgroundResource(R.drawable.app_new_btn_bg_gray);
        }
    }
}
