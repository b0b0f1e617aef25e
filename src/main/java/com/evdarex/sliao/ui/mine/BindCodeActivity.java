/*
 * Lets the user submit a binding request in one of two modes chosen by a radio group. Mode 0 sends
 * a numeric code alone, and mode 1 sends a user ID together with an uploaded screenshot URL. On
 * creation it loads the current parent ID from MoLiaoRepository and, in mode 0, shows it in the
 * field and hides the submit button. The text watcher enables submit only for a parseable nonzero
 * long, and the click handler validates and then calls the repository overload matching bindType.
 * The radio listener, the picture upload chain and the submit handler all share the state in
 * bindType, pic and parentId.
 */
package com.evdarex.sliao.ui.mine;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import androidx.lifecycle.Lifecycle;

import com.blankj.utilcode.util.StringUtils;
import com.luck.picture.lib.entity.LocalMedia;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;
import com.evdarex.centralhub.CentralHub;
import com.evdarex.centralhub.services.ILoading;
import com.evdarex.centralhub.services.IToast;
import com.evdarex.centralhub.services.pictureselector.IPictureSelectorRegister;
import com.evdarex.common.utils.IPictureSelectorPermissionUtils;
import com.evdarex.datacenter.repository.MoLiaoRepository;
import com.evdarex.datacenter.repository.SelfRepository;
import com.evdarex.sliao.R;
import com.evdarex.sliao.services.RouterImpl;
import com.evdarex.sliao.ui.widget.CustomActionBar;
import com.evdarex.sliao.util.LocalMediaUtil;
import com.evdarex.uikit.activity.BaseActivity;
import com.evdarex.uikit.util.ImageUtil;
import com.evdarex.uikit.util.ThrottleClickListener;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.List;

public class BindCodeActivity extends BaseActivity implements TextWatcher {

    private static final String IS_CHARGE = "is_charge";

    /**
     * Packs the flag under IS_CHARGE into a fresh Bundle for starting this screen.
     */
    public static Bundle createBundle(boolean isCharge) {
        Bundle bundle = new Bundle();
        bundle.putBoolean(IS_CHARGE, isCharge);
        return bundle;
    }

    private CustomActionBar mActionbar;
    private Button mBtnNext;
    private EditText codeET;
    private ImageView iv_pic;
    private LinearLayout ic_ll;

    /**
     * Current mode: 0 for the code tab and 1 for the ID-plus-screenshot tab. It is read by
     * initParentId, check and the submit handler.
     */
    private Integer bindType = 0;
    /**
     * Holds the first string returned by the last successful upload. Once set it is kept across
     * tab switches, and it is only required when bindType is 1.
     */
    private String pic;

    /**
     * Stays null until the parentId request delivers a non-null result, so initParentId treats
     * null as no existing parent.
     */
    private Long parentId = null;

    @Override
    protected int getLayoutId() {
        return R.layout.app_activity_bindcode;
    }

    @Override
    protected int getStatusBarId() {
        return R.id.vw_status;
    }

    @Override
    protected void onViewCreated(Bundle savedInstanceState) {
        super.onViewCreated(savedInstanceState);
        mActionbar = findViewById(R.id.actionbar);
        // The right-hand action opens the list of earlier bind requests.
        mActionbar.setStyle("申请绑定", "记录", view -> RouterImpl.getInstance().toMyBindCodeListActivity(this));
        RadioGroup rg = findViewById(R.id.rg_tab);
        // The default tab is checked before the listener is attached, so the listener does not
        // fire now, while codeET, mBtnNext and ic_ll are still unassigned.
        rg.check(R.id.rb_text);
        // Each branch sets bindType before calling initParentId, because initParentId chooses the
        // field content and button visibility from it. ic_ll holds the screenshot picker.
        rg.setOnCheckedChangeListener((group, checkedId) -> {
            switch (checkedId) {
                case R.id.rb_text:
                    bindType = 0;
                    initParentId();
                    codeET.setHint("请输入邀请码");
                    ic_ll.setVisibility(View.GONE);
                    break;
                case R.id.rb_audio:
                    codeET.setHint("请输入用户ID");
                    bindType = 1;
                    initParentId();
                    ic_ll.setVisibility(View.VISIBLE);
                    break;
                default:
                    codeET.setHint("请输入邀请码");
                    bindType = 0;
                    initParentId();
                    ic_ll.setVisibility(View.VISIBLE);
                    break;
            }
        });

        codeET = findViewById(R.id.et_real_name);
        mBtnNext = findViewById(R.id.btn_next);
        iv_pic = findViewById(R.id.iv_pic);
        ic_ll = findViewById(R.id.ic_ll);

        // Tapping the picture runs the permission check first and then opens the picker.
        iv_pic.setOnClickListener((ThrottleClickListener) v -> picSelector(0));
        // Starts hidden to match the default code tab.
        ic_ll.setVisibility(View.GONE);
        // Fetches the existing parent once per creation. AutoDispose drops the result if the
        // activity is destroyed first, so the callbacks never touch views after destruction.
        MoLiaoRepository.getInstance()
                .parentId()
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(() -> {
                    CentralHub.getService(ILoading.class).hideLoading();
                })
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(info -> {
                    if (info != null) {
                        // The result may arrive after the user has switched tabs, so initParentId
                        // re-applies the current mode with the new value.
                        parentId = info.getParentId();
                        initParentId();
                    }
                }, throwable -> {
                    CentralHub.getService(IToast.class).toastThrowable(throwable);
                });

        mBtnNext.setOnClickListener((ThrottleClickListener) v -> {
            // Trimmed so that surrounding spaces neither count as input nor reach the server.
            String code = codeET.getText().toString().trim();
            if (code.isEmpty()) {
                CentralHub.getService(IToast.class).toastInfo(R.string.app_login_dialog_bind_code);
                return;
            }
            // check also blocks mode 1 until a screenshot has been uploaded and pic is non-empty.
            if (!check(code, pic)){
                return;
            }
            if (bindType == 0) {
                CentralHub.getService(ILoading.class).showLoading();
                MoLiaoRepository.getInstance()
                        .bindCode(code)
                        .observeOn(AndroidSchedulers.mainThread())
                        .doFinally(() -> {
                            CentralHub.getService(ILoading.class).hideLoading();
                        })
                        .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                        .subscribe(bool -> {
                            // A false result shows no toast; doFinally still hides the loader.
                            if (bool) {
                                CentralHub.getService(IToast.class).toastInfo("操作成功!");
                            }
                        }, throwable -> {
                            CentralHub.getService(IToast.class).toastThrowable(throwable);
                        });
            } else {
                CentralHub.getService(ILoading.class).showLoading();
                // Mode 1 sends the mode, the typed ID and the uploaded picture URL together.
                MoLiaoRepository.getInstance()
                        .bindCode(bindType, code, pic)
                        .observeOn(AndroidSchedulers.mainThread())
                        .doFinally(() -> {
                            CentralHub.getService(ILoading.class).hideLoading();
                        })
                        .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                        .subscribe(bool -> {
                            if (bool) {
                                CentralHub.getService(IToast.class).toastInfo("已提交审核~");
                            }
                        }, throwable -> {
                            CentralHub.getService(IToast.class).toastThrowable(throwable);
                        });
            }
        });

        // Attached last, so the watcher only ever sees fully assigned views.
        codeET.addTextChangedListener(this);
    }

    /**
     * Clears the field first. In mode 0 with a known parent, e.g. parentId 1024, it then writes
     * "1024" and hides the submit button, so no new code can be sent. Otherwise the button stays
     * visible. Clearing the field fires afterTextChanged, which disables the button until valid
     * input is typed.
     */
    private void initParentId(){
        codeET.setText("");
        if (bindType == 1){
            mBtnNext.setVisibility(View.VISIBLE);
        }else{
            if (bindType == 0){
                if (parentId != null){
                    codeET.setText(""+parentId);
                    mBtnNext.setVisibility(View.GONE);
                }else{
                    mBtnNext.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    protected void initBeforeView(Bundle savedInstanceState) {
        super.initBeforeView(savedInstanceState);
        // Registers this activity with the picture selector service before the views are built, so
        // later obtain(this) calls can use it.
        CentralHub.getService(IPictureSelectorRegister.class).register(this);
    }

    public void picSelector(int type) {
        // Runs toPicSelector only once the permission helper lets the pick proceed.
        IPictureSelectorPermissionUtils.picSelector(this, () -> toPicSelector(type));
    }

    public void toPicSelector(int type) {
        // The loader covers the picker, and doFinally hides it when the selection stream ends or
        // fails.
        CentralHub.getService(ILoading.class).showLoading();
        CentralHub.getService(IPictureSelectorRegister.class)
                .obtain(this)
                .selectImage(1)
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(() -> {
                    CentralHub.getService(ILoading.class).hideLoading();
                })
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(locals -> {
                    // If nothing was picked, pic is left unchanged.
                    if (locals.isEmpty()) {
                        return;
                    }
                    // Each picked LocalMedia is converted to an upload descriptor before the batch
                    // upload.
                    List uploadList = new ArrayList<>(locals.size());
                    for (LocalMedia local : locals) {
                        uploadList.add(LocalMediaUtil.createUploadInfoImage(local));
                    }
                    CentralHub.getService(ILoading.class).showLoading();
                    SelfRepository.getInstance()
                            .uploadIcPhoto(uploadList, null)
                            .observeOn(AndroidSchedulers.mainThread())
                            .doFinally(() -> {
                                CentralHub.getService(ILoading.class).hideLoading();
                            })
                            .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                            .subscribe(imgs -> {
                                // A null or empty response keeps the previous picture and shows no
                                // success toast.
                                if (imgs == null || imgs.isEmpty()) {
                                    return;
                                }
                                CentralHub.getService(IToast.class).toastInfo(R.string.app_mine_edit_info_load_success);
                                // Only the first returned string is kept and displayed in iv_pic.
                                pic = imgs.get(0);
                                ImageUtil.getInstance().loadImage(this, imgs.get(0), iv_pic, 0, null);
                            }, CentralHub.getService(IToast.class)::toastThrowable);
                }, CentralHub.getService(IToast.class)::toastThrowable);
    }

    /**
     * Shows a toast and returns false for the first rule that fails: an empty code, or in mode 1
     * an empty screenshot URL. Otherwise returns true.
     */
    private boolean check(String code, String picPath) {
        if (StringUtils.isEmpty(code)) {
            CentralHub.getService(IToast.class).toastInfo("请输入绑定信息");
            return false;
        }
        if (bindType == 1) {
            if (StringUtils.isEmpty(picPath)) {
                CentralHub.getService(IToast.class).toastInfo("请上传邀请截图");
                return false;
            }
        }
        return true;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * Enables submit only when the trimmed text parses as a nonzero long. For example, "007"
     * parses to 7 and enables it, "000" parses to 0 and clears the field, and "12a" or a value
     * beyond Long.MAX_VALUE throws and disables it. Clearing the field re-enters this method with
     * empty text, which disables the button again.
     */
    @Override
    public void afterTextChanged(Editable s) {
        String text = codeET.getText().toString().trim();
        if (!StringUtils.isEmpty(text)) {
            try {
                long ll = Long.parseLong(text);
                if (ll == 0) {
                    codeET.setText("");
                    mBtnNext.setEnabled(false);
                    mBtnNext.setBackgroundResource(R.drawable.app_new_btn_bg_gray);
                    return;
                }
            } catch (Exception e) {
                mBtnNext.setEnabled(false);
                mBtnNext.setBackgroundResource(R.drawable.app_new_btn_bg_gray);
                return;
            }
            mBtnNext.setEnabled(true);
            mBtnNext.setBackgroundResource(R.drawable.app_new_btn_bg);
        } else {
            mBtnNext.setEnabled(false);
            mBtnNext.setBackgroundResource(R.drawable.app_new_btn_bg_gray);
        }
    }
}
