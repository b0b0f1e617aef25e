/*
 * Shows a white-styled dialog fragment whose title, content and button labels come from the
 * arguments bundle built by newInstance, so they survive fragment recreation. Listeners are
 * gathered in onAttach: depending on the IS_ACTIVITY flag, either the host activity or every
 * fragment of the activity's support fragment manager that implements the listener interface.
 * onCreateDialog inflates the layout, fills in the texts and wires both buttons to dismiss and
 * then notify every collected listener. onStart then sizes the window to 311 dp wide, centred,
 * over a half-dimmed background.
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
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.evdarex.sliao.R;
import com.evdarex.uikit.util.SizeUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class CommonWhiteDialogFragment extends DialogFragment {
    /**
     * Argument bundle keys written by newInstance and read back in onAttach and onCreateDialog.
     */
    private static final String TITLE = "title";
    private static final String CONTENT = "content";
    private static final String CANCEL = "cancel";
    private static final String CONFIRM = "confirm";
    private static final String EXTRA = "extra";
    private static final String IS_ACTIVITY = "is_activity";

    private TextView titleTV;
    private TextView contentTV;
    private Button contentBTN;
    private Button confirmBTN;

    private String title;
    private String content;
    private String cancel;
    private String confirm;

    /**
     * Refilled on each onAttach and cleared first, so a reattached fragment keeps no listeners
     * from an earlier attach.
     */
    private final List<CommonWhiteDialogFragmentListener> mListeners;

    public interface CommonWhiteDialogFragmentListener {
        void commonWhiteDialogFragmentCancelClick(CommonWhiteDialogFragment dialog);

        void commonWhiteDialogFragmentConfirmClick(CommonWhiteDialogFragment dialog);
    }

    public CommonWhiteDialogFragment() {
        mListeners = new ArrayList<>();
    }

    /**
     * isActivity chooses where onAttach looks for listeners; extra is stored as given and returned
     * by getExtra.
     */
    public static CommonWhiteDialogFragment newInstance(boolean isActivity, String title, String content, String confirm, String cancel, Bundle extra) {
        CommonWhiteDialogFragment fragment = new CommonWhiteDialogFragment();
        Bundle args = new Bundle();
        args.putString(TITLE, title);
        args.putBoolean(IS_ACTIVITY, isActivity);
        args.putString(CONTENT, content);
        args.putString(CONFIRM, confirm);
        args.putString(CANCEL, cancel);
        args.putBundle(EXTRA, extra);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Relies on the arguments set by newInstance and returns null when extra was passed as null.
     */
    public Bundle getExtra() {
        return getArguments().getBundle(EXTRA);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);
        View view = View.inflate(getContext(), R.layout.app_dialog_common_white, null);
        titleTV = view.findViewById(R.id.tv_title);
        contentTV = view.findViewById(R.id.tv_content);
        // Holds the cancel button despite its name.
        contentBTN = view.findViewById(R.id.btn_cancel);
        confirmBTN = view.findViewById(R.id.btn_confirm);
        Bundle args = getArguments();
        title = args.getString(TITLE);
        content = args.getString(CONTENT);
        confirm = args.getString(CONFIRM);
        cancel = args.getString(CANCEL);

        // The dismiss call runs before the listeners, so the dialog is already closing when they
        // react; each collected listener is called in list order.
        contentBTN.setOnClickListener(v -> {
            dismiss();
            for (CommonWhiteDialogFragmentListener listener : mListeners) {
                listener.commonWhiteDialogFragmentCancelClick(CommonWhiteDialogFragment.this);
            }
        });

        confirmBTN.setOnClickListener(v -> {
            dismiss();
            for (CommonWhiteDialogFragmentListener listener : mListeners) {
                listener.commonWhiteDialogFragmentConfirmClick(CommonWhiteDialogFragment.this);
            }
        });
        // Title and content are set only as a pair, so if either is null both keep the layout's
        // texts; null button labels likewise keep the layout's texts.
        if (title != null && content != null) {
            titleTV.setText(title);
            contentTV.setText(content);
        }
        if (cancel != null) {
            contentBTN.setText(cancel);
        }
        if (confirm != null) {
            confirmBTN.setText(confirm);
        }
        return new AlertDialog.Builder(requireActivity())
                .setView(view)
                .create();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // requireArguments throws IllegalStateException when the fragment has no arguments, so it
        // must be created through newInstance.
        boolean isActivity = requireArguments().getBoolean(IS_ACTIVITY);
        if (isActivity) {
            try {
                mListeners.clear();
                CommonWhiteDialogFragmentListener listener = (CommonWhiteDialogFragmentListener) context;
                mListeners.add(listener);
            } catch (ClassCastException e) {
                throw new ClassCastException(context + " must implement RoomBoxDialogListener");
            }
        } else {
            // Collects every fragment currently in the activity's manager that implements the
            // interface, which may be none, one or several; fragments added later are not picked
            // up until the next attach.
            FragmentManager manager = requireActivity().getSupportFragmentManager();
            List<Fragment> fragments = manager.getFragments();
            mListeners.clear();
            for (Fragment fragment : fragments) {
                if (fragment instanceof CommonWhiteDialogFragmentListener) {
                    CommonWhiteDialogFragmentListener listener = (CommonWhiteDialogFragmentListener) fragment;
                    mListeners.add(listener);
                }
            }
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
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            // The 311 dp width is converted to pixels for the current screen density, while the
            // height wraps the content.
            params.width = SizeUtils.dp2px(311);
            params.dimAmount = 0.5f;
            params.gravity = Gravity.CENTER;
            window.setAttributes(params);
        }
    }
}
