/*
 * Lists conversations ordered by intimacy and adds an optional sort and an online-only filter. On
 * the first resume of each view, init binds the views and creates a MessageListHelper with a
 * callback that turns the incoming conversation list into the list to show. The callback reads
 * sortType and filterOnline each time it runs. For that reason the sort label and the online
 * toggle change those fields first and then call reloadConversations. Every resume checks whether
 * notifications are enabled and shows the banner only when they are not. An intimacy change event
 * fetches that user's intimacy detail and then calls the repository's getIntimacyConversations.
 */
package com.evdarex.sliao.ui.message;

import android.os.Build;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;
import com.evdarex.centralhub.CentralHub;
import com.evdarex.centralhub.services.IToast;
import com.evdarex.datacenter.event.IntimacyChangedEvent;
import com.evdarex.datacenter.repository.MoLiaoRepository;
import com.evdarex.datacenter.repository.beans.MoLiaoConversation;
import com.evdarex.sliao.R;
import com.evdarex.sliao.manager.LocalNotificationManager;
import com.evdarex.uikit.fragment.BaseFragment;
import com.evdarex.uikit.util.SettingUtil;
import com.evdarex.uikit.util.ThrottleClickListener;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MessageItemIntimacyFragment extends BaseFragment {

    /**
     * Created in init, and used afterwards by the sort and online toggles to reload.
     */
    private MessageListHelper mHelper;

    private ConstraintLayout notificationCL;
    private TextView notificationOpenTV;
    private TextView tvSort;

    private ImageView onlineIV;
    private TextView onlineTV;

    @Override
    protected int getLayoutId() {
        return R.layout.app_fragment_item_intimacy_message;
    }

    /**
     * Reset in onDestroyView, so each new view is bound again by init.
     */
    private boolean isInited = false;

    public static MessageItemIntimacyFragment newInstance() {
        MessageItemIntimacyFragment mIntimacyFragment = new MessageItemIntimacyFragment();
        return  mIntimacyFragment;
    }


    /**
     * 0 keeps the incoming order, and 1 applies the intimacy ordering below; the sort label
     * toggles between the two values.
     */
    private int sortType = 0;
    private boolean filterOnline = false;

    private void init() {
        //用户不开启消息通知界面相关~~
        notificationCL = findViewById(R.id.cl_notification);
        notificationOpenTV = notificationCL.findViewById(R.id.tv_notification_open);
        tvSort = findViewById(R.id.tv_sort);
        LinearLayout llOnline = findViewById(R.id.ll_online);
        onlineTV = findViewById(R.id.tv_online);
        onlineIV = findViewById(R.id.iv_btn_online);

        //打开系统通知设置
        notificationOpenTV.setOnClickListener((ThrottleClickListener) view -> SettingUtil.launchAppNotificationSettings());


        SmartRefreshLayout smartRefreshLayout = findViewById(R.id.srl_refresh);
        RecyclerView conversationRV = smartRefreshLayout.findViewById(R.id.rv_conversation);

        // The callback gets the helper and the incoming list and returns the list to display.
        mHelper = new MessageListHelper(getActivity(), this, smartRefreshLayout, conversationRV, 2, null, (helper, list) -> {
            // An empty list, or no sort and no filter, returns the incoming list itself unchanged.
            if (list.isEmpty()) {
                return list;
            }
            if (sortType == 0 && !filterOnline) {
                return list;
            }

            List<MoLiaoConversation> conversations;
            // Both branches build a new list, so the incoming list is never reordered or shrunk;
            // conversations without C2C data are dropped by the online filter.
            if (filterOnline) {
                conversations = new LinkedList<>();
                for (MoLiaoConversation conversation : list) {
                    if (conversation.getC2c() != null) {
                        if (conversation.getC2c() != null && conversation.getC2c().isOnline()) {
                            conversations.add(conversation);
                        }
                    }
                }
            } else {
                conversations = new ArrayList<MoLiaoConversation>(list);
            }

            if (sortType == 1) {
                // Orders by unread count, highest first; the API check exists because
                // Comparator.comparing and reversed need API 24, and both branches give the same
                // order. Collections.sort is stable, so this order survives only where the next
                // comparator ranks items equal.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    //添加未读排序
                    Collections.sort(conversations, Comparator.comparing(MoLiaoConversation::getUnreadNum).reversed());
                } else {
                    //添加未读排序
                    Collections.sort(conversations, (o1, o2) -> Integer.compare(o2.getUnreadNum(), o1.getUnreadNum()));
                }

                //排序规则：置顶->亲密度->时间->ID
                Collections.sort(conversations, (o1, o2) -> {
                    // Top conversations come first. Then higher intimacy comes first, with missing
                    // intimacy last, then newer time first, with missing time last. The
                    // conversation id, ascending, is the final tie-break. For example, two
                    // untopped items with intimacy 5 and 3 give -1, so 5 goes first.
                    if (o1.isTop() == o2.isTop()) {
                        // 都置顶或都不置顶，按亲密度排序
                        if (Objects.equals(o1.getC2c() == null ? null : o1.getC2c().getIntimacy(),
                                o2.getC2c() == null ? null : o2.getC2c().getIntimacy())) {
                            // Time is compared as a boxed value, so two null times count as equal
                            // and fall through to the id comparison.
                            if (Objects.equals(o1.getTime(), o2.getTime())) {
                                //最后按会话ID排序
                                return o1.getConversationId().compareTo(o2.getConversationId());
                            } else {
                                if (o1.getTime() == null) {
                                    return 1;
                                } else if (o2.getTime() == null) {
                                    return -1;
                                } else if (o1.getTime() < o2.getTime()) {
                                    return 1;
                                } else {
                                    return -1;
                                }
                            }
                        }else {
                            // 按亲密度排序
                            if (o1.getC2c() == null || o1.getC2c().getIntimacy() == null) {
                                return 1;
                            } else if (o2.getC2c() == null || o2.getC2c().getIntimacy() == null) {
                                return -1;
                            } else if (o1.getC2c().getIntimacy() < o2.getC2c().getIntimacy()) {
                                return 1;
                            } else {
                                return -1;
                            }
                        }
                    } else {
                        // 置顶的在前面
                        return o1.isTop() ? -1 : 1;
                    }
                });
            }
            return conversations;
        });
        // The label shows the time text for type 0 and the intimacy text for type 1.
        tvSort.setOnClickListener(v->{
            //按时间 按亲密度
            sortType = sortType == 0 ? 1 : 0;
            tvSort.setText(sortType == 0 ? R.string.app_message_intimacy_sort_time : R.string.app_message_intimacy_sort_intimacy);
            mHelper.reloadConversations();
        });

        // Text color and icon show whether the online filter is on, and the reload applies the
        // filter.
        llOnline.setOnClickListener(v ->{
            filterOnline = !filterOnline;
            if (filterOnline) {
                //选中
                onlineTV.setTextColor(0xFFEF6643);
                onlineIV.setImageResource(R.mipmap.app_message_intimacy_filter_select);
            } else {
                onlineTV.setTextColor(0xFF8C8F9A);
                onlineIV.setImageResource(R.mipmap.app_message_intimacy_filter_unselect);
            }
            mHelper.reloadConversations();
        });

    }

    /**
     * 收到亲密度的改变事件~~
     * @param event the event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onIntimacyChangedEvent(IntimacyChangedEvent event) {
        // The request is bound to the activity's destroy event, not the fragment's. On success the
        // intimacy is only logged before getIntimacyConversations is called.
        if (event.getData() == null) return;

        //请求获取用户的亲密度~~
        MoLiaoRepository.getInstance().getUserIntimacyDetail(event.getData())
                        .observeOn(AndroidSchedulers.mainThread())
                                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(requireActivity(), Lifecycle.Event.ON_DESTROY)))
                        .subscribe(bean->{
                            Log.d("TAG", "onIntimacyChangedEvent: 亲密度改变打招呼的~"+bean.getIntimacy());
                            MoLiaoRepository.getInstance().getIntimacyConversations();
                        }, CentralHub.getService(IToast.class)::toastThrowable);



    }

    @Override
    public void onResume() {
        // Views are set up on the first resume of each view; the notification banner below is
        // rechecked on every resume.
        if (!isInited) {
            isInited = true;
            init();
        }
        //更新界面
        notificationCL.setVisibility(LocalNotificationManager.getInstance().isNotificationEnabled() ? View.GONE : View.VISIBLE);
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Forces init to run again, against the new views, on the next resume.
        isInited = false;
    }


}
