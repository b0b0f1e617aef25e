/*
 * Built in code as an avatar followed by a line of text, and hidden until a gift event that
 * involves the self user arrives on MoLiaoRepository's bus. Listening starts only with
 * setGiftModel, which stores the seat provider, registers on the bus and watches the owner's
 * lifecycle; ON_DESTROY undoes both and cancels any pending hide. Each event resets the avatar,
 * fills the text, shows the view, moves the avatar toward the receiver's seat when one is known
 * and restarts the hide timer.
 */
package com.evdarex.sliao.ui.room.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.evdarex.core.utils.I18nUtil;
import com.evdarex.datacenter.db.entity.TUser;
import com.evdarex.datacenter.event.VoiceRoomGiftSentEvent;
import com.evdarex.datacenter.repository.MoLiaoRepository;
import com.evdarex.datacenter.repository.SelfRepository;
import com.evdarex.sliao.R;
import com.evdarex.sliao.ui.room.helper.RoomGiftEffectHelper;
import com.evdarex.sliao.ui.room.model.RoomGiftModel;
import com.evdarex.uikit.util.ImageUtil;
import com.evdarex.uikit.util.SizeUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Shows each gift the self user sends or gets in a room for a few seconds: the sender's avatar and
 * "sender sent receiver a gift xN"; the avatar flies to the receiver's seat when the room has
 * seats. The gifts are heard on MoLiaoRepository's bus while the owner lives (the room's
 * RoomGiftModel holds no gifts of its own).
 */
public class RoomGiftShow extends LinearLayout implements LifecycleEventObserver {
    /**
     * How long a gift stays shown; the avatar's flight takes half of it, 1500 ms.
     */
    private static final long SHOW_TIME = 3000L;

    private final ImageView avatarIV;
    private final TextView contentTV;
    /**
     * Kept as one instance so removeCallbacks can find and cancel the pending hide.
     */
    private final Runnable mHide = () -> setVisibility(GONE);
    /**
     * Null until setGiftModel; while it is null, or when it returns null, the avatar stays in
     * place.
     */
    private RoomGiftEffectHelper.SeatPositionProvider mSeatPositionProvider;

    public RoomGiftShow(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        avatarIV = new ImageView(context);
        addView(avatarIV, new LayoutParams(SizeUtils.dp2px(32), SizeUtils.dp2px(32)));
        contentTV = new TextView(context);
        contentTV.setTextColor(getResources().getColor(R.color.app_color_white, null));
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.setMarginStart(SizeUtils.dp2px(6));
        addView(contentTV, params);
        setVisibility(GONE);
    }

    public void setGiftModel(LifecycleOwner owner, RoomGiftEffectHelper.SeatPositionProvider seatPositionProvider, RoomGiftModel giftModel) {
        mSeatPositionProvider = seatPositionProvider;
        owner.getLifecycle().addObserver(this);
        // The bus rejects a second registration of the same subscriber, so the check lets
        // setGiftModel be called again without failing.
        if (!MoLiaoRepository.getInstance().getEventBus().isRegistered(this)) {
            MoLiaoRepository.getInstance().getEventBus().register(this);
        }
    }

    @Override
    public void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {
        if (event == Lifecycle.Event.ON_DESTROY) {
            source.getLifecycle().removeObserver(this);
            // After this, events no longer reach a view whose screen is gone, and the hide
            // callback cannot run either.
            MoLiaoRepository.getInstance().getEventBus().unregister(this);
            removeCallbacks(mHide);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVoiceRoomGiftSent(VoiceRoomGiftSentEvent event) {
        VoiceRoomGiftSentEvent.VoiceRoomGiftSentData data = event.getData();
        TUser self = SelfRepository.getInstance().getSelfUserInfoFromLocal();
        // Events that lack a sender or receiver, or where the self user is neither of them, are
        // ignored; all events are ignored when no self record is cached.
        if (data == null || data.getSender() == null || data.getReceiver() == null || self == null
                || (data.getSender().getUserId() != self.getUserId() && data.getReceiver().getUserId() != self.getUserId())) {
            return;
        }
        ImageUtil.getInstance().loadAvatar(getContext(), data.getSender().getPortrait(), avatarIV, null);
        contentTV.setText(I18nUtil.formatString(getContext().getString(R.string.app_room_gift_show),
                data.getSender().getShowName(), data.getReceiver().getShowName(), data.getAmount()));
        // Reset before each gift, since a previous flight leaves the avatar at the last seat.
        avatarIV.setTranslationX(0);
        avatarIV.setTranslationY(0);
        setVisibility(VISIBLE);
        int[] seat = mSeatPositionProvider == null ? null : mSeatPositionProvider.getSeatPosition(data.getReceiver().getUserId());
        if (seat != null) {
            int[] location = new int[2];
            avatarIV.getLocationOnScreen(location);
            // The shift is the seat's screen position minus the avatar's, e.g. a seat at 300,500
            // and an avatar at 20,900 give 280 and -400.
            avatarIV.animate().translationX(seat[0] - location[0]).translationY(seat[1] - location[1]).setDuration(SHOW_TIME / 2).start();
        }
        // A new gift restarts the full timer, so quick gifts keep the view up until SHOW_TIME
        // after the last one.
        removeCallbacks(mHide);
        postDelayed(mHide, SHOW_TIME);
    }
}
