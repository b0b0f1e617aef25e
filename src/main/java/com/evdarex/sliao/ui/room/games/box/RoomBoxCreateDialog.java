/*
 * Bottom-anchored dialog fragment for creating a room treasure box. It loads the selectable gifts
 * into a horizontal list and fetches the user's coin balance. Picking a gift highlights it,
 * enables the create button and animates the gift icon. The create button either reports that the
 * user cannot afford the box or sends the creation request. Outcomes go to listeners gathered in
 * onAttach: the host activity or the implementing fragments, depending on the flag given to
 * newInstance. All requests are disposed at the fragment's ON_DESTROY.
 */
package com.evdarex.sliao.ui.room.games.box;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;
import com.evdarex.centralhub.CentralHub;
import com.evdarex.centralhub.services.IToast;
import com.evdarex.datacenter.repository.SelfRepository;
import com.evdarex.datacenter.repository.VoiceRoomRepository;
import com.evdarex.datacenter.repository.beans.VoiceRoomBoxGiftListBean;
import com.evdarex.sliao.R;
import com.evdarex.uikit.util.ImageUtil;
import com.evdarex.uikit.util.SizeUtils;
import com.evdarex.uikit.util.ThrottleClickListener;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class RoomBoxCreateDialog extends DialogFragment {
    /**
     * Argument key that onAttach reads to decide where listeners come from.
     */
    private static final String IS_ACTIVITY = "is_activity";

    private ImageView giftIconIV;
    private RecyclerView selectGiftRV;
    private Button encapsulationBTN;
    private ImageView boxExplainIV;
    private BaseQuickAdapter<VoiceRoomBoxGiftListBean.GiftBean, BaseViewHolder> giftAdapter;
    @Nullable
    private VoiceRoomBoxGiftListBean.GiftBean giftBean;
    /**
     * Screen width in pixels, used for the animation pivot and for the icon's resting position
     * after the animation.
     */
    private int widthPixels;
    /**
     * Item view that is currently selected, kept so its highlight can be cleared when another gift
     * is picked.
     */
    private View giftView;
    /**
     * Filled in asynchronously. Until the first response it stays 0, so any gift with a positive
     * price reports not enough money.
     */
    private long userCoin;
    private final List<RoomBoxCreateDialogListener> mListeners = new ArrayList<>();

    public interface RoomBoxCreateDialogListener {
        void roomBoxCreateDialogSuccess();

        void roomBoxCreateDialogNotEnoughMoney();

        void roomBoxCreateDialogNotice();
    }

    /**
     * Use this instead of the constructor: onAttach calls requireArguments, which throws if no
     * arguments were set.
     */
    public static RoomBoxCreateDialog newInstance(boolean isActivity) {
        var dialog = new RoomBoxCreateDialog();
        var args = new Bundle();
        args.putBoolean(IS_ACTIVITY, isActivity);

        dialog.setArguments(args);
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // The dialog from super is not used; the method returns the AlertDialog built at the end
        // around the inflated view.
        super.onCreateDialog(savedInstanceState);
        widthPixels = requireContext().getResources().getDisplayMetrics().widthPixels;
        var view = View.inflate(getContext(), R.layout.app_dialog_room_games_treasure_box_created, null);

        giftIconIV = view.findViewById(R.id.iv_gift_icon);
        selectGiftRV = view.findViewById(R.id.rv_select_gift);
        encapsulationBTN = view.findViewById(R.id.btn_encapsulation);
        boxExplainIV = view.findViewById(R.id.iv_box_explain);
        // Clears the selection so a recreated dialog starts with no gift chosen, which keeps the
        // button's null guard meaningful.
        giftBean = null;

        boxExplainIV.setOnClickListener((ThrottleClickListener) v -> {
            for (RoomBoxCreateDialog.RoomBoxCreateDialogListener listener : mListeners) {
                listener.roomBoxCreateDialogNotice();
            }
        });

        var layoutManager = new LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false);
        selectGiftRV.setLayoutManager(layoutManager);
        giftAdapter = new BaseQuickAdapter<VoiceRoomBoxGiftListBean.GiftBean, BaseViewHolder>(R.layout.app_item_room_games_box_gift) {
            @Override
            protected void convert(@NonNull BaseViewHolder helper, VoiceRoomBoxGiftListBean.GiftBean item) {
                ImageUtil.getInstance().loadImage(requireContext(),
                        item.getGift().getIcon(),
                        helper.getView(R.id.iv_gift_icon),
                        0,
                        null
                );
                helper.setText(R.id.tv_gift_name, item.getGift().getName());
                // The price is cast to int for display, so any fractional part is dropped.
                helper.setText(R.id.tv_gift_price, String.valueOf((int) item.getPrice()));
            }
        };
        giftAdapter.setOnItemClickListener((adapter, view1, position) -> {
            giftBean = (VoiceRoomBoxGiftListBean.GiftBean) adapter.getItem(position);
            // On the first pick giftView is set to the clicked view, so the deselect and select
            // that follow leave that view selected.
            if (giftView == null)
                giftView = view1;
            giftView.setSelected(false);
            view1.setSelected(true);
            giftView = view1;
            scaleAnimation(view1.findViewById(R.id.iv_gift_icon));
        });
        selectGiftRV.setAdapter(giftAdapter);
        // The button starts at alpha 127 of 255 and disabled; scaleAnimation enables it after the
        // first pick.
        encapsulationBTN.getBackground().setAlpha(127);
        encapsulationBTN.setEnabled(false);
        encapsulationBTN.setOnClickListener(v -> {
            if (giftBean == null) {
                CentralHub.getService(IToast.class).toastInfo(R.string.app_room_dialog_game_box_select_gift);
                return;
            }

            // A box costs ten times the gift price. For example, price 52 needs 520 coins, so a
            // balance of 519 goes to the not-enough-money callback.
            if (giftBean.getPrice() * 10 > userCoin) {
                for (RoomBoxCreateDialog.RoomBoxCreateDialogListener listener : mListeners) {
                    listener.roomBoxCreateDialogNotEnoughMoney();
                }
            } else
                createBox(giftBean.getGift().getGiftId());
        });
        getBoxGiftList();
        getUserCoin();

        return new AlertDialog.Builder(requireActivity())
                .setView(view).create();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Listeners are either the host activity or every attached fragment implementing the interface
        boolean isActivity = requireArguments().getBoolean(IS_ACTIVITY);
        // The list is cleared before it is filled, so attaching again does not register the same
        // listener twice.
        if (isActivity) {
            try {
                RoomBoxCreateDialogListener listener;
                mListeners.clear();
                listener = (RoomBoxCreateDialogListener) context;
                mListeners.add(listener);
            } catch (ClassCastException e) {
                // The cast failure is rethrown with the host named, so a host that does not
                // implement the interface fails right at attach.
                throw new ClassCastException(context + " must implement RoomBoxDialogListener");
            }

        } else {
            // This is a snapshot of the fragments present at attach time. Fragments added later
            // are not notified, and if none implement the interface every callback does nothing.
            List<Fragment> fragments = requireActivity().getSupportFragmentManager().getFragments();
            mListeners.clear();
            for (Fragment f : fragments) {
                if (f instanceof RoomBoxCreateDialogListener) {
                    var listener = (RoomBoxCreateDialogListener) f;
                    mListeners.add(listener);
                }
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Window settings are applied here, once the dialog exists: transparent background, no
        // dimming, full width, wrap height, anchored to the bottom.
        Window window = Objects.requireNonNull(getDialog()).getWindow();
        window.setWindowAnimations(com.qingheapp.live.R.style.uikit_dialog_animation);
        window.setBackgroundDrawableResource(android.R.color.transparent);
        WindowManager.LayoutParams params = window.getAttributes();
        if (params != null) {
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.dimAmount = 0f;
            params.gravity = Gravity.BOTTOM;
            window.setAttributes(params);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The balance is fetched again on every resume, so a change made while the dialog was
        // paused is seen by the affordability check.
        getUserCoin();
    }

    private void getUserCoin() {
        SelfRepository.getInstance().getSelfCoinNum(1)
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(coinNumBean -> userCoin = coinNumBean.getNum(), CentralHub.getService(IToast.class)::toastThrowable);
    }

    private void getBoxGiftList() {
        VoiceRoomRepository.getInstance().boxGiftList().observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(voiceRoomBoxGiftListBean -> {
                    List<VoiceRoomBoxGiftListBean.GiftBean> giftList = voiceRoomBoxGiftListBean.getGifts();
                    // setList replaces the adapter contents instead of appending to them.
                    giftAdapter.setList(giftList);
                }, CentralHub.getService(IToast.class)::toastThrowable);
    }

    private void createBox(Long giftId) {
        VoiceRoomRepository.getInstance().boxCreate(giftId).observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(voidOptional -> {
                    CentralHub.getService(IToast.class).toastInfo(R.string.app_room_dialog_game_box_create_successful);
                    // The dialog is dismissed before listeners run, so they see it already
                    // closing.
                    dismiss();
                    for (RoomBoxCreateDialog.RoomBoxCreateDialogListener listener : mListeners) {
                        listener.roomBoxCreateDialogSuccess();
                    }
                }, CentralHub.getService(IToast.class)::toastThrowable);
    }

    /**
     * Enables the create button, then copies the picked gift's icon into the overlay image at the
     * clicked icon's window position. The copy shrinks to a tenth of its size over one second
     * toward a pivot at the horizontal screen center, 80dp above. Pivot values are pixels relative
     * to the view itself. For example, with width 1080 and the icon at x 300, pivotX is 540 - 300
     * = 240, which is the screen center.
     */
    private void scaleAnimation(@NonNull View view) {
        encapsulationBTN.getBackground().setAlpha(225);
        encapsulationBTN.setEnabled(true);
        int[] localtion = new int[2];
        view.getLocationInWindow(localtion);
        final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) giftIconIV.getLayoutParams();
        // The margins assume the overlay image sits in a RelativeLayout, since its params are cast
        // to that type.
        layoutParams.setMargins(localtion[0], localtion[1], 0, 0);
        giftIconIV.setLayoutParams(layoutParams);
        ImageUtil.getInstance().loadImage(requireContext(), giftBean.getGift().getIcon(), giftIconIV, 0, null);
        AnimationSet animationSet = new AnimationSet(true);
        ScaleAnimation scaleAnimation = new ScaleAnimation(1, 0.1f, 1, 0.1f, (float) (widthPixels / 2) - localtion[0], -SizeUtils.dp2px(80f));
        scaleAnimation.setDuration(1000);
        animationSet.addAnimation(scaleAnimation);
        giftIconIV.startAnimation(animationSet);
        animationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // After the animation the overlay rests centered: left margin is half the width
                // minus 25dp (half of a 50dp slot), and top margin is 7dp.
                layoutParams.setMargins(widthPixels / 2 - SizeUtils.dp2px(25f), SizeUtils.dp2px(7f), 0, 0);
                giftIconIV.setLayoutParams(layoutParams);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }
}
