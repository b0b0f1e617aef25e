/*
 * Shows a dialog where the user types a bind code and submits it. The confirm button trims the
 * input and asks for a code with a toast if the result is empty; otherwise it shows the shared
 * loading indicator and calls the repository's bindCode. The result arrives on the main thread and
 * closes the dialog. If the result is true, the listener set through setListener is told. An error
 * goes to the toast service instead. onStart then sizes and places the dialog window each time the
 * dialog becomes visible.
 */
package com.evdarex.sliao.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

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
import com.evdarex.datacenter.repository.MoLiaoRepository;
import com.evdarex.sliao.R;
import com.evdarex.uikit.util.SizeUtils;
import com.evdarex.uikit.util.ThrottleClickListener;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.Objects;

public class BindCodeDialog extends DialogFragment {

    private Button cancelBTN;
    private EditText codeET;
    private Button confirmBTN;
    private LoginCodeDialogListener mListener;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // The layout is inflated without a parent, and the same view is later passed to
        // AlertDialog.Builder.setView, so the AlertDialog hosts all of the controls.
        View dialogView = View.inflate(getContext(), R.layout.app_dialog_bind_code, null);
        codeET = dialogView.findViewById(R.id.et_code);
        cancelBTN = dialogView.findViewById(R.id.btn_cancel);
        confirmBTN = dialogView.findViewById(R.id.btn_confirm);

        cancelBTN.setOnClickListener((ThrottleClickListener) v -> {
            dismiss();
        });
        confirmBTN.setOnClickListener((ThrottleClickListener) v -> {
            // Trimming first means input made only of spaces counts as empty and never reaches the
            // repository.
            final String code = codeET.getText().toString().trim();
            if (code.isEmpty()){
                CentralHub.getService(IToast.class).toastInfo(R.string.app_login_dialog_bind_code);
                return;
            }
            CentralHub.getService(ILoading.class).showLoading();
            // doFinally runs after success, after error or on disposal, so the loading indicator
            // is hidden in every case. AutoDispose disposes the subscription at ON_DESTROY of this
            // fragment, so a reply that arrives late cannot touch a destroyed dialog.
            MoLiaoRepository.getInstance().bindCode(code)
                    .observeOn(AndroidSchedulers.mainThread())
                    .doFinally(() -> CentralHub.getService(ILoading.class).hideLoading())
                    .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                    .subscribe(aBoolean -> {
                        // The dialog is dismissed whenever a result arrives, true or false. Only a
                        // true result reaches the listener.
                        dismiss();
                        if (aBoolean){
                            // The listener exists only if setListener was called. A fragment the
                            // system recreates starts with it null.
                            if (mListener != null){
                                mListener.loginCodeDialogSuccess(this);
                            }
                        }
                    }, CentralHub.getService(IToast.class)::toastThrowable);
        });

        return new AlertDialog.Builder(requireActivity())
                .setView(dialogView)
                .create();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
    }

    @Override
    public void onStart() {
        super.onStart();
        // getDialog is non-null here because onCreateDialog has already run. The transparent
        // window background lets the layout's own background show as the visible shape.
        Window window = Objects.requireNonNull(getDialog()).getWindow();
        window.setWindowAnimations(com.qingheapp.live.R.style.uikit_dialog_animation);
        window.setBackgroundDrawableResource(android.R.color.transparent);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        if (layoutParams != null){
            // The width is a fixed 340.67 dp converted to pixels and the height follows the
            // content. The window is centred, and 0.8 dims most of what lies behind it.
            layoutParams.width = SizeUtils.dp2px(340.67f);
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            layoutParams.dimAmount = 0.8f;
            layoutParams.gravity = Gravity.CENTER;
            window.setAttributes(layoutParams);
        }
    }

    /**
     * Callback for a successful bind. The dialog is passed in so the host can tell which instance
     * finished.
     */
    public interface LoginCodeDialogListener{
        /**
         * 绑定成功
         * @param dialog
         */
        void loginCodeDialogSuccess(BindCodeDialog dialog);
    }

    public void setListener(LoginCodeDialogListener mListener) {
        this.mListener = mListener;
    }
}
