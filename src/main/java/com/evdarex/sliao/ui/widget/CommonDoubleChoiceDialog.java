/*
 * Shows a bottom sheet-style chooser with two titled options, an optional "all" option and a
 * cancel text. Its settings come from the arguments built by newInstance and are read in onCreate,
 * which runs before onCreateDialog. onCreateDialog then fills the buttons and marks the current
 * choice as selected through btnState. Picking an option reports 1, 2 or -1 to the listener, which
 * the host context must implement (checked in onAttach), and then dismisses; cancel only
 * dismisses.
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
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.evdarex.sliao.R;

import java.util.Objects;

public class CommonDoubleChoiceDialog extends DialogFragment {

    private static final String ARG_TITLE_FIRST = "title_first";
    private static final String ARG_TITLE_SECOND = "title_second";
    private static final String ARG_IS_WECHAT = "is_wechat";
    private static final String ARG_IS_All = "is_all";

    private CommonDoubleChoiceDialogListener mListener;
    private Button btnALL;
    private Button title1BTN;
    private Button title2BTN;
    private TextView cancelTV;
    /**
     * Holds the current choice: 1 or 2 for the titled buttons and -1 for "all". It starts from the
     * int passed as isWechat and drives which button btnState selects.
     */
    private int numSelection;

    private String mTitle1;
    private String mTitle2;
    /**
     * A null value hides the "all" button; any other value becomes its label.
     */
    private String showAll;
    public CommonDoubleChoiceDialog() {
    }


    /**
     * isWechat is the choice to preselect. For example, newInstance(2, null, "A", "B") hides the
     * "all" button and marks the button labelled "B" as selected.
     */
    public static CommonDoubleChoiceDialog newInstance(int isWechat,String isAll ,String title1, String title2) {
        CommonDoubleChoiceDialog fragment = new CommonDoubleChoiceDialog();
        Bundle args = new Bundle();
        args.putInt(ARG_IS_WECHAT, isWechat);
        args.putString(ARG_IS_All, isAll);
        args.putString(ARG_TITLE_FIRST, title1);
        args.putString(ARG_TITLE_SECOND, title2);
        fragment.setArguments(args);
        return fragment;
    }




    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requireArguments throws IllegalStateException when the fragment was not made through
        // newInstance. Reading here means the fields are ready before onCreateDialog uses them.
        Bundle bundle = requireArguments();
        numSelection = bundle.getInt(ARG_IS_WECHAT);
        showAll = bundle.getString(ARG_IS_All);
        mTitle1 = bundle.getString(ARG_TITLE_FIRST);
        mTitle2 = bundle.getString(ARG_TITLE_SECOND);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);
        View dialogView = View.inflate(getContext(), R.layout.app_dialog_common_double_choice, null);

        btnALL = dialogView.findViewById(R.id.btn_all);
        title1BTN = dialogView.findViewById(R.id.btn_title1);
        title2BTN = dialogView.findViewById(R.id.btn_title2);
        cancelTV = dialogView.findViewById(R.id.tv_cancel);

        // A null title keeps the text from the layout.
        if (mTitle1 != null){
            title1BTN.setText(mTitle1);
        }
        if (mTitle2 != null){
            title2BTN.setText(mTitle2);
        }

        if (showAll != null){
            btnALL.setText(showAll);
            btnALL.setVisibility(View.VISIBLE);
        }else {
            btnALL.setVisibility(View.GONE);
        }

        title1BTN.setOnClickListener(v -> {
            // The listener is called before numSelection is updated and before the dialog is
            // dismissed.
            mListener.commonDoubleChoiceDialogListener(this,1);
            numSelection = 1;
            dismiss();
        });
        title2BTN.setOnClickListener(v -> {
            mListener.commonDoubleChoiceDialogListener(this,2);
            numSelection = 2;
            dismiss();
        });
        btnALL.setOnClickListener(v -> {
            mListener.commonDoubleChoiceDialogListener(this,-1);
            numSelection = -1;
            dismiss();
        });
        cancelTV.setOnClickListener(v -> {
            dismiss();
        });

       // Applied after all views are found, because btnState changes the selected state on all
       // three buttons.
       btnState(numSelection);

        return new AlertDialog.Builder(requireActivity())
                .setView(dialogView)
                .create();
    }

    private void btnState(int numSelection){
        // Every value other than 1 or 2 selects "all". For example, 0 (an int missing from the
        // arguments reads as 0) or -1 both take the default branch. If showAll is null, that
        // branch selects a hidden button, so no visible button looks selected.
        switch (numSelection){
            default:
                title1BTN.setSelected(false);
                btnALL.setSelected(true);
                title2BTN.setSelected(false);
                break;
            case 1:
                title1BTN.setSelected(true);
                btnALL.setSelected(false);
                title2BTN.setSelected(false);
                break;
            case 2:
                title1BTN.setSelected(false);
                btnALL.setSelected(false);
                title2BTN.setSelected(true);
                break;
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        try{
            // The host context is required to implement the listener, and a host that does not
            // gets a ClassCastException at attach time.
            mListener = (CommonDoubleChoiceDialogListener) context;
        }catch (ClassCastException e){
            throw new ClassCastException(context.toString() + " must implement PhoneAndWeixinDialogListener");
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = Objects.requireNonNull(getDialog()).getWindow();
        window.setWindowAnimations(com.qingheapp.live.R.style.uikit_dialog_animation);
        window.setBackgroundDrawableResource(android.R.color.transparent);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        if (layoutParams != null){
            // The window spans the full width at the bottom of the screen and is as tall as its
            // content, with 0.8 dim behind it.
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.dimAmount = 0.8f;
            layoutParams.gravity = Gravity.BOTTOM;
            window.setAttributes(layoutParams);
        }
    }

    public interface CommonDoubleChoiceDialogListener {
        /**
         * 选项选中后的回调
         *
         * @param numState 1、2 或 -1（全部）
         */
        void commonDoubleChoiceDialogListener(CommonDoubleChoiceDialog dialog, int numState);
    }
}
