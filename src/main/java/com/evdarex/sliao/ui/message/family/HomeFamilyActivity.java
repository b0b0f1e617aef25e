/*
 * Shows the user's own family, or a form to create one, above a list of public families with join
 * buttons. load requests the family level config and then the family list. Separately, it reads
 * the locally stored family id and either shows the create form or requests the config and then
 * the family detail. join and create go to MoLiaoRepository, and join then fetches the own family
 * id from the server. onSelfFamilyIdChanged reruns load whenever SelfRepository posts a change,
 * refreshing both the header and the list. The picture selector is registered in initBeforeView,
 * before any view exists, for create to obtain later.
 */
package com.evdarex.sliao.ui.message.family;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.evdarex.centralhub.CentralHub;
import com.evdarex.centralhub.services.IToast;
import com.evdarex.centralhub.services.pictureselector.IPictureSelectorRegister;
import com.evdarex.common.utils.IPictureSelectorPermissionUtils;
import com.evdarex.datacenter.event.SelfFamilyIdChangedEvent;
import com.evdarex.datacenter.repository.MoLiaoRepository;
import com.evdarex.datacenter.repository.SelfRepository;
import com.evdarex.datacenter.repository.beans.MoLiaoFamilyListBean;
import com.evdarex.datacenter.repository.beans.UploadInfoImageBean;
import com.evdarex.sliao.R;
import com.evdarex.sliao.services.RouterImpl;
import com.evdarex.sliao.ui.widget.CustomActionBar;
import com.evdarex.uikit.activity.BaseActivity;
import com.evdarex.uikit.util.LocalMediaUtil;
import com.evdarex.uikit.util.ThrottleClickListener;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * The family home: the own family (name, description, the way into its group chat) or, without
 * one, a form to create a family; below, the public families, each with a join button. It follows
 * changes of the own family id.
 */
public class HomeFamilyActivity extends BaseActivity {
    private TextView nameTV;
    private TextView descTV;
    private TextView chatTV;
    private View createV;
    private EditText createET;
    /**
     * Built in onViewCreated before load first runs, so every load callback finds it set.
     */
    private BaseQuickAdapter<MoLiaoFamilyListBean.FamilyBean, BaseViewHolder> adapter;

    @Override
    protected int getLayoutId() {
        return R.layout.app_activity_home_family;
    }

    @Override
    protected int getStatusBarId() {
        return R.id.vw_status;
    }

    @Override
    protected void initBeforeView(@Nullable Bundle savedInstanceState) {
        super.initBeforeView(savedInstanceState);
        // Registered before the view is built; create later calls obtain(this) on the same
        // service.
        CentralHub.getService(IPictureSelectorRegister.class).register(this);
    }

    @Override
    protected void onViewCreated(@Nullable Bundle savedInstanceState) {
        super.onViewCreated(savedInstanceState);
        CustomActionBar actionBar = findViewById(R.id.actionbar);
        actionBar.setStyle(getString(R.string.app_home_family_title));
        nameTV = findViewById(R.id.tv_family_name);
        descTV = findViewById(R.id.tv_family_desc);
        chatTV = findViewById(R.id.tv_family_chat);
        createV = findViewById(R.id.ll_family_create);
        createET = findViewById(R.id.et_family_name);
        findViewById(R.id.tv_family_create).setOnClickListener((ThrottleClickListener) v -> create());
        adapter = new BaseQuickAdapter<MoLiaoFamilyListBean.FamilyBean, BaseViewHolder>(R.layout.app_item_home_family) {
            @Override
            protected void convert(@NonNull BaseViewHolder holder, MoLiaoFamilyListBean.FamilyBean item) {
                // The row title formats the name and the level through family_item_name; the join
                // button is handled as a child click.
                holder.setText(R.id.tv_item_family_name, getString(R.string.family_item_name, item.getName(), item.getLevel()));
            }
        };
        adapter.addChildClickViewIds(R.id.tv_item_family_join);
        // The item is looked up by position at click time, so the joined id matches the row as it
        // is bound now.
        adapter.setOnItemChildClickListener((a, view, position) -> join(adapter.getItem(position).getId()));
        RecyclerView list = findViewById(R.id.rv_family);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(adapter);
        // Registered before the first load, so a family id change during that load triggers
        // another load.
        SelfRepository.getInstance().getEventBus().register(this);
        load();
    }

    @Override
    protected void onDestroyView() {
        super.onDestroyView();
        SelfRepository.getInstance().getEventBus().unregister(this);
    }

    private void load() {
        // The config value is ignored, but the list is requested only after the config succeeds; a
        // config failure means no list and a toast.
        MoLiaoRepository.getInstance().getFamilyLevelConfigPreferLocal()
                .flatMap(config -> MoLiaoRepository.getInstance().getFamilyList(1, 50))
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(bean -> {
                    adapter.setList(bean.getFamilies());
                    // The empty view is set only when a load returns nothing; a later non-empty
                    // load just replaces the list.
                    if (bean.getFamilies().isEmpty()) {
                        adapter.setEmptyView(R.layout.app_recyclerview_empty);
                    }
                }, CentralHub.getService(IToast.class)::toastThrowable);
        Long familyId = SelfRepository.getInstance().getSelfFamilyIdFromLocal();
        // A stored id of 0 or -1, or no stored id at all, counts as no family.
        boolean none = familyId == null || familyId <= 0;
        createV.setVisibility(none ? View.VISIBLE : View.GONE);
        if (none) {
            nameTV.setText(R.string.app_home_family_none);
            descTV.setText(null);
            chatTV.setVisibility(View.GONE);
            // With no family the detail request is skipped, while the list request above still
            // runs.
            return;
        }
        // Runs alongside the list request; each updates its own views, in whichever order the two
        // finish.
        MoLiaoRepository.getInstance().getFamilyLevelConfigPreferLocal()
                .flatMap(config -> MoLiaoRepository.getInstance().getFamilyDetail(familyId))
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(detail -> {
                    nameTV.setText(detail.getName());
                    // family_members takes the member count, the maximum and the description; trim
                    // strips leading and trailing whitespace from the result.
                    descTV.setText(getString(R.string.family_members, detail.getMemberNum(), detail.getMaxMemberNum(), detail.getDesc()).trim());
                    chatTV.setVisibility(View.VISIBLE);
                    // The listener is replaced on every load, so it always opens the chat from the
                    // latest detail.
                    chatTV.setOnClickListener((ThrottleClickListener) v ->
                            RouterImpl.getInstance().toFamilyChatActivity(this, detail.getId(), detail.getName()));
                }, CentralHub.getService(IToast.class)::toastThrowable);
    }

    private void join(long familyId) {
        // Joins, then reads the own family id again from the server; the toast shows only when
        // both steps succeed.
        MoLiaoRepository.getInstance().joinFamily(familyId)
                .flatMap(o -> SelfRepository.getInstance().getSelfFamilyIdFromServer())
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(id -> CentralHub.getService(IToast.class).toastInfo(R.string.family_joined),
                        CentralHub.getService(IToast.class)::toastThrowable);
    }

    /**
     * A named family with a picked portrait.
     */
    private void create() {
        // Trimmed, so a name made only of spaces counts as empty.
        String name = createET.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            CentralHub.getService(IToast.class).toastInfo(R.string.family_name_empty);
            return;
        }
        // The chain runs inside picSelector's callback and asks for one image; an empty selection
        // ends it silently with no family created. Otherwise createFamily receives the name and
        // the resolved path of the first picked file, and success clears the name field.
        IPictureSelectorPermissionUtils.picSelector(this, () -> CentralHub.getService(IPictureSelectorRegister.class).obtain(this)
                .selectImage(1)
                .filter(media -> !media.isEmpty())
                .flatMapSingle(media -> MoLiaoRepository.getInstance().createFamily(name,
                        new UploadInfoImageBean(LocalMediaUtil.resolveMediaPath(media.get(0)))))
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(bean -> createET.setText(null), CentralHub.getService(IToast.class)::toastThrowable));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSelfFamilyIdChanged(SelfFamilyIdChangedEvent event) {
        // Reloads everything, the list included, on every family id change.
        load();
    }
}
