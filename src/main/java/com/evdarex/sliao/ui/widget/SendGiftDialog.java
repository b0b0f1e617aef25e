/*
 * DialogFragment around a grid of gifts with two tabs, shop and bag, whose lists load
 * asynchronously into shopItems and bagItems while the adapter shows a copy of the active tab's
 * list. The selection, the gift count and the coin balance are shared fields that onSendClick
 * checks in order: a selection, a receiver, then enough bag items, or enough coins plus the
 * high-value confirmation. send then issues the repository call. After a success the host is told
 * and coins are reloaded, plus the bag for bag gifts; every request is disposed on the fragment's
 * ON_DESTROY.
 */
package com.evdarex.sliao.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.evdarex.centralhub.CentralHub;
import com.evdarex.centralhub.services.ILoading;
import com.evdarex.centralhub.services.IToast;
import com.evdarex.centralhub.services.resource.IResourcePathProvider;
import com.evdarex.core.utils.I18nUtil;
import com.evdarex.datacenter.http.exceptions.ApiException;
import com.evdarex.datacenter.http.HttpResponseBaseBean;
import com.evdarex.datacenter.http.modules.business.moliao.hall.common.beans.ConfigBean;
import com.evdarex.datacenter.http.modules.business.voice.hall.common.beans.ConfigBean.GiftBean;
import com.evdarex.datacenter.repository.MoLiaoRepository;
import com.evdarex.datacenter.repository.SelfRepository;
import com.evdarex.datacenter.repository.ShopRepository;
import com.evdarex.datacenter.repository.beans.GiftShopItemBean;
import com.evdarex.datacenter.repository.beans.MoLiaoBagItemBean;
import com.evdarex.sliao.ui.room.model.beans.RoomGiftKnapsackListBean;
import com.evdarex.uikit.util.ImageUtil;
import com.evdarex.uikit.util.ThrottleClickListener;
import com.qingheapp.live.R;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * The gift panel: the shop's gifts (with price) or the gifts in the bag (with count), the number to
 * send, the own coins. Sending a shop gift needs enough coins (else the host's not-enough-money
 * prompt) and, above the configured amount, a confirmation unless "not today" was ticked. The host
 * activity implements RoomGiftDialogListener.
 */
public class SendGiftDialog extends DialogFragment {
    private static final String ARG_FROM = "from";
    private static final String ARG_FAMILY_ID = "family_id";
    private static final String ARG_USER_ID = "user_id";
    /**
     * Tag for finding an explanation dialog that is already shown, so repeated taps open only one.
     */
    private static final String FRAGMENT_TAG_LUCKY_EXPLAIN = "lucky_explain";

    /**
     * The host activity, cast in onAttach; a host that does not implement the interface fails
     * there with a ClassCastException.
     */
    private RoomGiftDialogListener mListener;
    /**
     * Boxed so null can mean no receiver; onSendClick refuses to send then.
     */
    private Long userId;
    /**
     * Last balance from loadCoin; it is 0 until that arrives, so shop sends fail the coin check
     * before then.
     */
    private long coin;
    /**
     * Count to send; setGiftNum changes it and the label together.
     */
    private int giftNum = 1;
    private boolean bagTab;
    /**
     * A GiftShopItemBean or MoLiaoBagItemBean from the visible tab, or null; convert compares it
     * by identity.
     */
    private Object selected;

    private TextView coinTV;
    private TextView numTV;
    private TextView shopTabTV;
    private TextView bagTabTV;
    private BaseQuickAdapter<Object, BaseViewHolder> mAdapter;
    /**
     * Full lists per tab; the adapter always receives a copy, so changes here show only after the
     * next setList.
     */
    private final List<Object> shopItems = new ArrayList<>();
    private final List<Object> bagItems = new ArrayList<>();

    /**
     * @param from     where the panel is opened: 1 a private chat, 4 a call room
     * @param familyId the family of a family chat, or null
     * @param userId   the receiver, or null when there is none to send to
     */
    public static SendGiftDialog newInstance(int from, Long familyId, Long userId) {
        Bundle args = new Bundle();
        args.putInt(ARG_FROM, from);
        // Absent ids are left out of the bundle, which is how onCreateDialog tells null apart from
        // 0.
        if (familyId != null) args.putLong(ARG_FAMILY_ID, familyId);
        if (userId != null) args.putLong(ARG_USER_ID, userId);
        SendGiftDialog fragment = new SendGiftDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        mListener = (RoomGiftDialogListener) context;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Bundle args = requireArguments();
        // containsKey separates a missing receiver from id 0, since getLong alone returns 0 for
        // both.
        userId = args.containsKey(ARG_USER_ID) ? args.getLong(ARG_USER_ID) : null;
        Dialog dialog = new Dialog(requireContext());
        // No title bar, so the layout fills the dialog.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = requireActivity().getLayoutInflater().inflate(R.layout.chat_dialog_send_gift, null);
        dialog.setContentView(view);
        coinTV = view.findViewById(R.id.tv_coin);
        numTV = view.findViewById(R.id.tv_gift_num);
        shopTabTV = view.findViewById(R.id.tv_tab_shop);
        bagTabTV = view.findViewById(R.id.tv_tab_bag);
        RecyclerView giftRV = view.findViewById(R.id.rv_gift);
        // Four gifts per row.
        giftRV.setLayoutManager(new GridLayoutManager(requireContext(), 4));
        mAdapter = new BaseQuickAdapter<Object, BaseViewHolder>(R.layout.chat_item_send_gift) {
            @Override
            protected void convert(@NonNull BaseViewHolder holder, Object item) {
                GiftBean gift = giftOf(item);
                holder.setText(R.id.tv_gift_name, gift.getName());
                // Bag items show their count, e.g. "x3"; shop items show the price through a long
                // cast, which drops any fraction, while onSendClick rounds the total up.
                holder.setText(R.id.tv_gift_price, item instanceof MoLiaoBagItemBean
                        ? "x" + ((MoLiaoBagItemBean) item).getNum()
                        : I18nUtil.formatString(getString(R.string.chat_gift_price), (long) ((GiftShopItemBean) item).getPrice()));
                ImageUtil.getInstance().loadImage(requireContext(),
                        CentralHub.getService(IResourcePathProvider.class).buildFileFullUrl(gift.getIcon()),
                        (ImageView) holder.getView(R.id.iv_gift_icon), 0, null);
                // Identity comparison: only the exact object the user tapped is highlighted.
                holder.itemView.setSelected(item == selected);
            }
        };
        mAdapter.setOnItemClickListener((adapter, v, position) -> {
            selected = mAdapter.getItem(position);
            // Every cell is rebound, so the old highlight clears and the new one shows.
            mAdapter.notifyDataSetChanged();
        });
        giftRV.setAdapter(mAdapter);
        shopTabTV.setOnClickListener(v -> showTab(false));
        bagTabTV.setOnClickListener(v -> showTab(true));
        // The host handles choosing another count; setGiftNum is how the count here changes.
        numTV.setOnClickListener((ThrottleClickListener) v -> mListener.getGiftOtherListener());
        view.findViewById(R.id.ibtn_lucky_explain).setOnClickListener((ThrottleClickListener) v -> {
            // The tag lookup keeps quick repeated taps from stacking explanation dialogs; showNow
            // adds it at once, so the next lookup finds it.
            if (getParentFragmentManager().findFragmentByTag(FRAGMENT_TAG_LUCKY_EXPLAIN) == null) {
                LuckyGiftExplainDialog.newInstance().showNow(getParentFragmentManager(), FRAGMENT_TAG_LUCKY_EXPLAIN);
            }
        });
        view.findViewById(R.id.btn_send).setOnClickListener((ThrottleClickListener) v -> onSendClick());
        // Runs now that numTV exists, and resets any count set earlier to 1.
        setGiftNum(1);
        // The shop tab opens before loading, so each loader's bagTab check sends its result to the
        // right place.
        showTab(false);
        loadShop();
        loadBag();
        loadCoin();
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Window size and position are set after super.onStart, once the dialog's window is in
        // place, pinning the panel full-width at the bottom.
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.BOTTOM;
        window.setAttributes(lp);
    }

    public void setGiftNum(int num) {
        giftNum = num;
        // Before onCreateDialog only the field changes, and onCreateDialog then resets it to 1.
        if (numTV != null) {
            numTV.setText(I18nUtil.formatString(getString(R.string.chat_gift_num), num));
        }
    }

    private static GiftBean giftOf(Object item) {
        // Anything that is not a bag item is cast to a shop item, so the lists may hold only these
        // two types.
        return item instanceof MoLiaoBagItemBean ? ((MoLiaoBagItemBean) item).getGift()
                : ((GiftShopItemBean) item).getGift();
    }

    private void showTab(boolean bag) {
        bagTab = bag;
        // The selection is cleared on every tab switch, even to the same tab, so a gift from the
        // other tab is never sent by mistake.
        selected = null;
        shopTabTV.setSelected(!bag);
        bagTabTV.setSelected(bag);
        // A copy is passed, so the adapter's list and the tab's backing list stay separate.
        mAdapter.setList(new ArrayList<>(bag ? bagItems : shopItems));
    }

    private void loadShop() {
        // Gift ids come from the locally stored config; with no config or no gifts the id list is
        // empty and the shop request gets no ids.
        ConfigBean config = MoLiaoRepository.getInstance().getConfigFromLocal();
        List<Long> ids = new ArrayList<>();
        if (config != null && config.getGifts() != null) {
            for (GiftBean gift : config.getGifts()) {
                ids.add(gift.getGiftId());
            }
        }
        ShopRepository.getInstance().getGiftShopItemWithDiscountById(ids)
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(items -> {
                    shopItems.clear();
                    shopItems.addAll(items);
                    // Only the visible tab refreshes the adapter; otherwise the items wait in
                    // shopItems until showTab.
                    if (!bagTab) mAdapter.setList(new ArrayList<>(shopItems));
                }, CentralHub.getService(IToast.class)::toastThrowable);
    }

    private void loadBag() {
        MoLiaoRepository.getInstance().getBagItems()
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(items -> {
                    bagItems.clear();
                    // Hammers are bag items too, but no gifts.
                    for (MoLiaoBagItemBean item : items) {
                        // Items whose gift is null are dropped, so giftOf never sees a null gift
                        // from the bag.
                        if (item.getGift() != null) bagItems.add(item);
                    }
                    // Same rule as the shop list: the adapter is refreshed only while the bag tab
                    // is shown.
                    if (bagTab) mAdapter.setList(new ArrayList<>(bagItems));
                }, CentralHub.getService(IToast.class)::toastThrowable);
    }

    private void loadCoin() {
        SelfRepository.getInstance().getSelfCoinNum(1)
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(bean -> {
                    // The balance drives both the label and the coin check in onSendClick.
                    coin = bean.getNum();
                    coinTV.setText(String.valueOf(coin));
                }, CentralHub.getService(IToast.class)::toastThrowable);
    }

    private void onSendClick() {
        if (selected == null) {
            CentralHub.getService(IToast.class).toastInfo(R.string.chat_gift_select);
            return;
        }
        if (userId == null) {
            CentralHub.getService(IToast.class).toastInfo(R.string.chat_gift_no_receiver);
            return;
        }
        if (selected instanceof MoLiaoBagItemBean) {
            // The bag must hold at least giftNum of the gift, e.g. 2 in the bag with a count of 3
            // gives the not-enough toast.
            if (((MoLiaoBagItemBean) selected).getNum() < giftNum) {
                CentralHub.getService(IToast.class).toastInfo(R.string.chat_gift_bag_not_enough);
                return;
            }
            // Bag gifts skip the coin check and the high-value confirmation.
            send();
            return;
        }
        // The total is rounded up: a price of 1.5 times 3 gifts is 4.5 and is checked as 5 against
        // coin.
        long total = (long) Math.ceil(((GiftShopItemBean) selected).getPrice() * giftNum);
        if (total > coin) {
            // The host shows its prompt and nothing is sent.
            mListener.giftDialogNotEnoughMoney();
            return;
        }
        ConfigBean config = MoLiaoRepository.getInstance().getConfigFromLocal();
        // Time in milliseconds until which the confirmation is skipped; 0 when never set, so the
        // confirmation can show.
        long notTipsUntil = requireActivity().getSharedPreferences(CommonGiftSendDialog.NOT_TIPS_KEY, Context.MODE_PRIVATE)
                .getLong(CommonGiftSendDialog.NOT_TIPS_KEY, 0);
        // The confirmation shows only when the config has a limit, the total reaches it and the
        // skip time has passed; with a limit of 1000, a total of 1000 asks and 999 does not.
        if (config != null && config.getGiftTipsLimit() != null && total >= config.getGiftTipsLimit()
                && System.currentTimeMillis() >= notTipsUntil) {
            SendGiftTipsDialog tipsDialog = new SendGiftTipsDialog(requireActivity());
            // The tips dialog gets send as its callback, so in this case the gift goes out only
            // through that dialog.
            tipsDialog.setTipsDialogListener(this::send);
            tipsDialog.show();
            return;
        }
        send();
    }

    private void send() {
        // The selection and count are copied first, so changes made while the request runs do not
        // alter what the success handler reports.
        Object item = selected;
        int num = giftNum;
        boolean fromBag = item instanceof MoLiaoBagItemBean;
        long giftId = giftOf(item).getGiftId();
        // The request is built before the loading indicator shows, so a refusal thrown while
        // building needs no hideLoading.
        Single<?> request;
        try {
            request = fromBag ? MoLiaoRepository.getInstance().giftBag(userId, giftId, num, 0)
                    : MoLiaoRepository.getInstance().giftShop(userId, giftId, num, 0);
        } catch (Error e) {
            // The repository refuses a gift missing from the config or a wrong count at once.
            CentralHub.getService(IToast.class).toastError(e.getMessage());
            return;
        }
        CentralHub.getService(ILoading.class).showLoading();
        request.observeOn(AndroidSchedulers.mainThread())
                .doFinally(() -> CentralHub.getService(ILoading.class).hideLoading())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(result -> {
                    CentralHub.getService(IToast.class).toastInfo(R.string.app_room_send_gift_success);
                    // The host receives the gift id, the count and whether it came from the bag.
                    mListener.giftDialogSendSuccess(new RoomGiftKnapsackListBean(giftId, num, fromBag));
                    // Coins are reloaded after every send, the bag only after a bag send.
                    loadCoin();
                    if (fromBag) loadBag();
                }, throwable -> {
                    // Not enough money on the server: the HTTP layer already raised the prompt.
                    if (throwable instanceof ApiException
                            && ((ApiException) throwable).getCode() == HttpResponseBaseBean.RESPONSE_CODE_NOT_ENOUGH_MONEY) {
                        return;
                    }
                    // Any other failure is shown as a toast.
                    CentralHub.getService(IToast.class).toastThrowable(throwable);
                });
    }

    public interface RoomGiftDialogListener {
        void giftDialogNotEnoughMoney();

        void giftDialogSendSuccess(RoomGiftKnapsackListBean bean);

        /**
         * The user wants to type another number of gifts.
         */
        void getGiftOtherListener();
    }
}
