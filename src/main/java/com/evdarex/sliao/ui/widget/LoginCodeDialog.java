/*
 * Asks the user to type an image captcha before the repository's verify call is made for a phone
 * number. The phone and an initial captcha arrive through newInstance arguments and are read in
 * onCreate. The refresh icon fetches a new captcha and replaces the current one, so the next
 * confirm uses the new id. Confirm sends the phone, captcha id and trimmed input while a loading
 * indicator is shown, and on success it dismisses the dialog and tells the host activity, which
 * onAttach requires to implement the listener. Errors are shown as toasts.
 */
package com.evdarex.sliao.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.Lifecycle;

import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;
import com.evdarex.centralhub.CentralHub;
import com.evdarex.centralhub.services.ILoading;
import com.evdarex.centralhub.services.IToast;
import com.evdarex.datacenter.http.modules.base.base.common.beans.CaptchaBean;
import com.evdarex.datacenter.repository.CommonRepository;
import com.evdarex.sliao.R;
import com.evdarex.uikit.util.ImageUtil;
import com.evdarex.uikit.util.SizeUtils;
import com.evdarex.uikit.util.ThrottleClickListener;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.Objects;

public class LoginCodeDialog extends DialogFragment {

    /**
     * Argument keys; the captcha travels as a Parcelable.
     */
    private static final String ARG_PHONE = "phone";
    private static final String ARG_CAPTCHA = "captcha";
    private String mPhone;
    /**
     * Replaced by each successful refresh; the confirm handler reads it at tap time, so it sends
     * the captcha id current at that moment.
     */
    private CaptchaBean mCaptcha;
    private LoginCodeDialogListener mListener;
    private EditText codeET;
    private ImageView codeIV;
    private ImageView refreshIV;
    private Button cancelBTN;
    private Button confirmBTN;

    public interface LoginCodeDialogListener {
        void loginCodeDialogSuccess(LoginCodeDialog dialog);
    }


    public static LoginCodeDialog newInstance(String phone, CaptchaBean captchaBean) {
        LoginCodeDialog fragment = new LoginCodeDialog();
        Bundle args = new Bundle();
        args.putString(ARG_PHONE, phone);
        args.putParcelable(ARG_CAPTCHA, captchaBean);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requireArguments throws if the fragment was not built through newInstance.
        Bundle bundle = requireArguments();
        mPhone = bundle.getString(ARG_PHONE);
        mCaptcha = bundle.getParcelable(ARG_CAPTCHA);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = View.inflate(getContext(), R.layout.app_dialog_login_code, null);
        codeET = view.findViewById(R.id.et_code);
        codeIV = view.findViewById(R.id.iv_code);
        refreshIV=view.findViewById(R.id.iv_refresh);
        cancelBTN = view.findViewById(R.id.btn_cancel);
        confirmBTN = view.findViewById(R.id.btn_confirm);

        // Dereferences mCaptcha directly, so newInstance must be given a non-null captcha.
        ImageUtil.getInstance().loadImage(requireContext(), mCaptcha.getCaptchaUrl(), codeIV, 0, null);

        // Results are observed on the main thread, and the subscription is tied to this fragment's
        // lifecycle so it is disposed when the matching end event arrives.
        refreshIV.setOnClickListener((ThrottleClickListener) v -> CommonRepository.getInstance().getCaptcha()
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(LoginCodeDialog.this)))
                .subscribe(captchaBean -> {
                    mCaptcha=captchaBean;
                    ImageUtil.getInstance().loadImage(requireContext(), mCaptcha.getCaptchaUrl(), codeIV, 0, null);
                }, throwable -> CentralHub.getService(IToast.class).toastThrowable(throwable)));

        cancelBTN.setOnClickListener((ThrottleClickListener) v -> dismiss());
        confirmBTN.setOnClickListener((ThrottleClickListener) v -> {
            // Input made only of whitespace counts as empty and shows a hint instead of sending a
            // request.
            String text = codeET.getText().toString().trim();

            if (text.isEmpty()) {
                CentralHub.getService(IToast.class).toastInfo(R.string.app_login_dialog_image_verify);
                return;
            }
            // The loading indicator is hidden in doFinally, which runs on success, error or
            // disposal, so it does not stay up after the request ends.
            CentralHub.getService(ILoading.class).showLoading();
            // Scoped explicitly to ON_DESTROY, so pausing or stopping the fragment while the
            // request runs does not cancel it.
            CommonRepository.getInstance()
                    .getVerify(mPhone, mCaptcha.getCaptchaId(), text)
                    .observeOn(AndroidSchedulers.mainThread())
                    .doFinally(() -> CentralHub.getService(ILoading.class).hideLoading())
                    .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(
                            LoginCodeDialog.this,
                            Lifecycle.Event.ON_DESTROY
                    )))
                    .subscribe(verifyBean -> {
                        // The dialog is dismissed before the callback runs; mListener was set in
                        // onAttach.
                        dismiss();
                        mListener.loginCodeDialogSuccess(LoginCodeDialog.this);
                    }, ((IToast) CentralHub.getService(IToast.class))::toastThrowable);
        });
        return new AlertDialog.Builder(requireActivity())
                .setView(view)
                .create();
    }


    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        try {
            // The host activity must implement the listener; otherwise attaching fails with a
            // ClassCastException naming the context.
            mListener = (LoginCodeDialogListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context + " must implement LoginCodeDialogListener");
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = Objects.requireNonNull(getDialog()).getWindow();
        window.setWindowAnimations(com.qingheapp.live.R.style.uikit_dialog_animation);
        window.setBackgroundDrawableResource(android.R.color.transparent);
        WindowManager.LayoutParams params = window.getAttributes();
        if (params != null) {
            // The width is 340.67 dp converted to pixels, and dimAmount 0.8 darkens the background
            // behind the dialog.
            params.width = SizeUtils.dp2px(340.67f);
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            params.dimAmount = 0.8f;
            params.gravity = Gravity.CENTER;
            window.setAttributes(params);
        }
    }

    /**
     * Lets the listener read which phone number the dialog was opened for.
     */
    public String getPhone() {
        return mPhone;
    }

}
