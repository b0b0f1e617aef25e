/*
 * Builds a dialog that lists the requirements tied to auto-greet, driven entirely by the
 * AutoGreetRestrictBean given at construction. Each row (real person, new relationship limit,
 * certification, call notification, refused calls, unread messages, withdrawal) follows one
 * pattern: the row is hidden when its entry is not open. When the entry is open, its button shows
 * either a completed look or a pending look. Pending buttons, except on the refused-call row,
 * dismiss the dialog and route to a matching screen. All wiring happens once in onViewCreated,
 * inside the layout that getLayoutId names.
 */
package com.evdarex.sliao.ui.home.widget;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.Utils;
import com.evdarex.core.utils.I18nUtil;
import com.evdarex.datacenter.repository.beans.AutoGreetRestrictBean;
import com.evdarex.sliao.R;
import com.evdarex.sliao.services.RouterImpl;
import com.evdarex.uikit.dialog.BaseDialog;
import com.evdarex.uikit.util.ThrottleClickListener;

public class AutoGreetRestrictDialog extends BaseDialog {

    /**
     * Source of every row's open and match flags and counts; it is read only once in
     * onViewCreated, so the rows reflect its state at that moment.
     */
    private final AutoGreetRestrictBean restrict;

    /**
     * The bean and each of its sub-entries must be non-null, because onViewCreated dereferences
     * them all without checks.
     */
    public AutoGreetRestrictDialog(Activity context, AutoGreetRestrictBean restrict) {
        super(context);
        this.restrict = restrict;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.app_dialog_auto_greet_restrict;
    }

    @Override
    protected void onViewCreated(Bundle savedInstanceState) {
        super.onViewCreated(savedInstanceState);
        ConstraintLayout clRealPerson = findViewById(R.id.cl_real_person);
        ConstraintLayout clNewRsLimit = findViewById(R.id.cl_new_rs_limit);
        Button btnRealPerson = findViewById(R.id.btn_real_person);
        TextView newRsTxt = findViewById(R.id.new_rs_txt);
        TextView newRsTxtTips = findViewById(R.id.new_rs_txt_tips);

        // Default state, set before the new-relationship branch below decides which of its two
        // texts stays visible.
        newRsTxt.setVisibility(View.VISIBLE);
        // Open means the row is shown, and match means the requirement is already met. Example:
        // open=true with match=false gives the go-certify button plus a click route, while
        // open=false hides the row whatever match is.
        if (restrict.getRealPerson().isOpen()) {
            clRealPerson.setVisibility(View.VISIBLE);
            if (restrict.getRealPerson().isMatch()) {
                btnRealPerson.setBackgroundResource(R.mipmap.app_auto_greet_restrict_btn_bg_black);
                btnRealPerson.setText(R.string.app_common_completed);
                btnRealPerson.setTextColor(Color.BLACK);
            } else {
                btnRealPerson.setBackgroundResource(R.mipmap.app_auto_greet_intro_setting_bg);
                btnRealPerson.setText(R.string.app_common_go_certify);
                btnRealPerson.setTextColor(0xFF767CF9);
                // The listener is set only in the pending branch, so a completed button has no
                // click action. Tapping dismisses first and then routes from
                // ActivityUtils.getTopActivity(), not from the dialog's own activity.
                btnRealPerson.setOnClickListener((ThrottleClickListener) v -> {
                    dismiss();
                    RouterImpl.getInstance().toMyAuthenticationActivity(ActivityUtils.getTopActivity());
                });
            }
        } else {
            clRealPerson.setVisibility(View.GONE);
        }

        // This row has no button; match only swaps between the two texts, and exactly one of them
        // ends up visible.
        if (restrict.getNewRelationshipLimit().isOpen()) {
            clNewRsLimit.setVisibility(View.VISIBLE);
            if (restrict.getNewRelationshipLimit().isMatch()) {
                newRsTxt.setVisibility(View.VISIBLE);
                newRsTxtTips.setVisibility(View.GONE);

            } else {
                newRsTxtTips.setVisibility(View.VISIBLE);
                newRsTxt.setVisibility(View.GONE);
            }
        } else {
            clNewRsLimit.setVisibility(View.GONE);
        }

        ConstraintLayout clCertify = findViewById(R.id.cl_certify);
        Button btnCertify = findViewById(R.id.btn_certify);
        if (restrict.getCertify().isOpen()) {
            clCertify.setVisibility(View.VISIBLE);
            if (restrict.getCertify().isMatch()) {
                btnCertify.setBackgroundResource(R.mipmap.app_auto_greet_restrict_btn_bg_black);
                btnCertify.setText(R.string.app_common_completed);
                btnCertify.setTextColor(Color.BLACK);
            } else {
                btnCertify.setBackgroundResource(R.mipmap.app_auto_greet_intro_setting_bg);
                btnCertify.setText(R.string.app_common_go_certify);
                btnCertify.setTextColor(0xFF767CF9);
                // Same route as the real-person row: dismiss, then open the authentication screen
                // from the top activity.
                btnCertify.setOnClickListener((ThrottleClickListener) v -> {
                    dismiss();
                    RouterImpl.getInstance().toMyAuthenticationActivity(ActivityUtils.getTopActivity());
                });
            }
        } else {
            clCertify.setVisibility(View.GONE);
        }


        ConstraintLayout clCallNotify = findViewById(R.id.cl_call_notify);
        Button btnCallNotify = findViewById(R.id.btn_call_notify);
        if (restrict.getCallNotify().isOpen()) {
            clCallNotify.setVisibility(View.VISIBLE);
            if (restrict.getCallNotify().isMatch()) {
                btnCallNotify.setBackgroundResource(R.mipmap.app_auto_greet_restrict_btn_bg_black);
                // Matched shows the opened label in the completed style; unmatched shows the open
                // label and routes to the new-message settings screen.
                btnCallNotify.setText(R.string.app_dialog_auto_greet_restrict_opened);
                btnCallNotify.setTextColor(Color.BLACK);
            } else {
                btnCallNotify.setBackgroundResource(R.mipmap.app_auto_greet_intro_setting_bg);
                btnCallNotify.setText(R.string.app_dialog_auto_greet_restrict_open);
                btnCallNotify.setTextColor(0xFF767CF9);
                btnCallNotify.setOnClickListener((ThrottleClickListener) v -> {
                    dismiss();
                    RouterImpl.getInstance().toNewMessageSettingsActivity(ActivityUtils.getTopActivity());
                });
            }
        } else {
            clCallNotify.setVisibility(View.GONE);
        }

        ConstraintLayout clCallRefuse = findViewById(R.id.cl_call_refuse);
        TextView tvCallRefuse = findViewById(R.id.tv_call_refuse);
        Button btnCallRefuse = findViewById(R.id.btn_call_refuse);
        if (restrict.getRefuseCall().isOpen()) {
            clCallRefuse.setVisibility(View.VISIBLE);
            // The explanation string is a format pattern filled with the row's maximum. Example: a
            // max of 3 puts 3 into the pattern.
            tvCallRefuse.setText(I18nUtil.formatString(Utils.getApp().getString(R.string.app_dialog_auto_greet_restrict_explain_call_refuse), restrict.getRefuseCall().getMax()));
            if (restrict.getRefuseCall().isMatch()) {
                btnCallRefuse.setBackgroundResource(R.mipmap.app_auto_greet_restrict_btn_bg_black);
                // When matched, the button shows progress as current/max. Example: current 3 and
                // max 3 shows "3/3".
                btnCallRefuse.setText(I18nUtil.formatString("%d/%d", restrict.getRefuseCall().getCurrent(), restrict.getRefuseCall().getMax()));
                btnCallRefuse.setTextColor(Color.BLACK);
            } else {
                btnCallRefuse.setBackgroundResource(R.mipmap.app_auto_greet_intro_setting_bg);
                // When not matched, the pattern is filled with the current count only, and no
                // listener is attached, so this button only displays text.
                btnCallRefuse.setText(I18nUtil.formatString(Utils.getApp().getString(R.string.app_dialog_auto_greet_restrict_refuse), restrict.getRefuseCall().getCurrent()));
                btnCallRefuse.setTextColor(0xFF767CF9);
            }
        } else {
            clCallRefuse.setVisibility(View.GONE);
        }

        ConstraintLayout clUnread = findViewById(R.id.cl_unread);
        TextView tvUnread = findViewById(R.id.tv_unread);
        Button btnUnread = findViewById(R.id.btn_unread);
        if (restrict.getUnreadMessageNum().isOpen()) {
            clUnread.setVisibility(View.VISIBLE);
            // Same scheme as the refused-call row: the explanation carries the max, and a match
            // shows current/max.
            tvUnread.setText(I18nUtil.formatString(Utils.getApp().getString(R.string.app_dialog_auto_greet_restrict_explain_unread), restrict.getUnreadMessageNum().getMax()));
            if (restrict.getUnreadMessageNum().isMatch()) {
                btnUnread.setBackgroundResource(R.mipmap.app_auto_greet_restrict_btn_bg_black);
                btnUnread.setText(I18nUtil.formatString("%d/%d", restrict.getUnreadMessageNum().getCurrent(), restrict.getUnreadMessageNum().getMax()));
                btnUnread.setTextColor(Color.BLACK);
            } else {
                btnUnread.setBackgroundResource(R.mipmap.app_auto_greet_intro_setting_bg);
                btnUnread.setText(R.string.app_dialog_auto_greet_restrict_reply);
                btnUnread.setTextColor(0xFF767CF9);
                btnUnread.setOnClickListener((ThrottleClickListener) v -> {
                    dismiss();
                    // Dismisses and returns to the main screen from the top activity, passing 2
                    // unchanged to backToMain.
                    RouterImpl.getInstance().backToMain(ActivityUtils.getTopActivity(), 2);
                });
            }
        } else {
            clUnread.setVisibility(View.GONE);
        }


        ConstraintLayout clWithdraw = findViewById(R.id.cl_withdraw);
        Button btnWithdraw = findViewById(R.id.btn_withdraw);
        if (restrict.getWithdraw().isOpen()) {
            clWithdraw.setVisibility(View.VISIBLE);
            if (restrict.getWithdraw().isMatch()) {
                btnWithdraw.setBackgroundResource(R.mipmap.app_auto_greet_restrict_btn_bg_black);
                btnWithdraw.setText(R.string.app_common_completed);
                btnWithdraw.setTextColor(Color.BLACK);
            } else {
                btnWithdraw.setBackgroundResource(R.mipmap.app_auto_greet_intro_setting_bg);
                btnWithdraw.setText(R.string.app_dialog_auto_greet_restrict_withdraw);
                btnWithdraw.setTextColor(0xFF767CF9);
                btnWithdraw.setOnClickListener((ThrottleClickListener) v -> {
                    dismiss();
                    // The pending withdrawal button dismisses and opens the wallet screen from the
                    // top activity.
                    RouterImpl.getInstance().toMyWallet(ActivityUtils.getTopActivity());
                });
            }
        } else {
            clWithdraw.setVisibility(View.GONE);
        }
        // The OK button is wired whatever the bean holds, and it only closes the dialog.
        Button btnOk = findViewById(R.id.btn_ok);
        btnOk.setOnClickListener((ThrottleClickListener) v -> {
            dismiss();
        });
    }
}
