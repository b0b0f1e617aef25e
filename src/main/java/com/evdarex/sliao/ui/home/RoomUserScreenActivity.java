/*
 * Runs a filter-and-search screen. It receives a HomeScreenBean of filters from its caller and
 * lets the user change gender, authentication, real-person status, age range and region through
 * dialogs and pickers. It hands the edited bean back as the activity result when the user confirms
 * or resets. Each dialog or picker callback writes straight into homeScreenBean and refreshes the
 * matching label, so the bean is the main shared state and the labels mirror it. A text box looks
 * users up on the server, opening the user's home page for a numeric ID or listing nickname
 * matches in a RecyclerView. initBeforeView must load the bean before onViewCreated reads it
 * without a null check.
 */
package com.evdarex.sliao.ui.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;
import com.evdarex.centralhub.CentralHub;
import com.evdarex.centralhub.services.IToast;
import com.evdarex.core.utils.I18nUtil;
import com.evdarex.datacenter.db.entity.TUser;
import com.evdarex.datacenter.repository.SelfRepository;
import com.evdarex.datacenter.repository.UserRepository;
import com.evdarex.sliao.R;
import com.evdarex.sliao.services.RouterImpl;
import com.evdarex.sliao.ui.home.adapter.BaseRecyclerAdapter;
import com.evdarex.sliao.ui.home.adapter.RecyclerViewHolder;
import com.evdarex.sliao.ui.home.bean.HomeScreenBean;
import com.evdarex.sliao.ui.home.bean.PickerAgeBean;
import com.evdarex.sliao.ui.home.bean.PickerProvinceCityBean;
import com.evdarex.sliao.ui.widget.CommonDoubleChoiceDialog;
import com.evdarex.sliao.ui.widget.PhoneAndWeixinDialog;
import com.evdarex.uikit.activity.BaseActivity;
import com.evdarex.uikit.util.ImageUtil;
import com.evdarex.uikit.util.ThrottleClickListener;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Implements both dialog listener interfaces so the gender dialog and the two yes/no dialogs
 * report their choices back to this activity, which then updates the bean and labels.
 */
public class RoomUserScreenActivity extends BaseActivity implements PhoneAndWeixinDialog.PhoneAndWeixinDialogListener, CommonDoubleChoiceDialog.CommonDoubleChoiceDialogListener {

    /**
     * Fully qualified prefix that keeps the bundle key and fragment tags below from clashing with
     * keys used by other screens.
     */
    private static final String NAME = "com.evdarex.sliao.ui.home.RoomUserScreenActivity";

    /**
     * Bundle key under which the HomeScreenBean travels in the launch intent, in the saved
     * instance state and in the result intent.
     */
    public static final String USER_SCREEN = NAME + ".user_screen";

    /**
     * The three tags built from this prefix let the fragment manager find an open dialog, and let
     * commonDoubleChoiceDialogListener tell apart the two dialogs that share one class.
     */
    private static final String FRAGMENT_TAG_PREFIX = NAME + "_";
    private static final String FRAGMENT_TAG_PHONE_WECHAT = FRAGMENT_TAG_PREFIX + "phone_wechat";
    private static final String FRAGMENT_TAG_IS_AUTHEN = FRAGMENT_TAG_PREFIX + "is_authentication";
    private static final String FRAGMENT_TAG_REAL_PERSON = FRAGMENT_TAG_PREFIX + "real_person";

    private Button searchBTN;
    private LinearLayout screenGenderLL, userAuthenticationLL, realPersonLL, userAgeLL, userCityLL;

    private TextView genderTV, realPersonTV, userAuthenticationTV, userAgeTV, userCityTV;

    private EditText searchUserET;

    private HomeScreenBean homeScreenBean;

    private Button resetBTN;
    private Button confirmBTN;

    //触发搜索的消息
    private static final int TO_SEARCH = 10000;

    /**
     * Last choice from the authentication dialog, passed back into the dialog as its current
     * selection; -1 until the user picks something.
     */
    private int numSelection = -1;
    /**
     * Last choice from the real-person dialog, kept and passed back the same way as numSelection.
     */
    private int realPerson = -1;

    //省市级联列表选择框
    private OptionsPickerView<PickerProvinceCityBean> pvOptions;
    //年龄列表选择框
    private OptionsPickerView<PickerAgeBean> pvNoLinkOptions;
    //选中结果记录
    private String province;
    /**
     * province and city hold the last region picked, with null meaning "all"; the picker callback
     * copies both into homeScreenBean.
     */
    private String city;

    private RecyclerView search_list;
    /**
     * Lists the nickname search results; each row opens that user's home page when tapped.
     */
    private BaseRecyclerAdapter<TUser> adapter;

    /**
     * Bound to the main looper, so search() always runs on the UI thread when a TO_SEARCH message
     * is delivered.
     */
    private final Handler mUiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                case TO_SEARCH:
                    search();
                    break;
            }
        }
    };
    private ImageView ivSearch;


    /**
     * Builds the extras a caller passes when starting this screen; initBeforeView reads the bean
     * back from the same USER_SCREEN key.
     */
    public static Bundle createBundle(@NonNull HomeScreenBean homeScreenBean) {
        Bundle bundle = new Bundle();
        bundle.putParcelable(USER_SCREEN, homeScreenBean);
        return bundle;
    }

    /**
     * Loads the filter bean before the views are built, because onViewCreated dereferences
     * homeScreenBean without checking for null.
     */
    @Override
    protected void initBeforeView(@Nullable Bundle savedInstanceState) {
        super.initBeforeView(savedInstanceState);
        // Saved state wins over the intent, so edits made before the activity was recreated are
        // not lost to the original launch values.
        Bundle bundle = savedInstanceState == null ? getIntent().getExtras() : savedInstanceState;
        homeScreenBean = bundle.getParcelable(USER_SCREEN);
    }

    /**
     * Stores the possibly edited bean so initBeforeView can restore it after recreation.
     */
    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(USER_SCREEN, homeScreenBean);
    }

    /**
     * Finds the views, fills each label from the incoming bean, and wires every row and button to
     * the dialogs, pickers and searches below.
     */
    @Override
    protected void onViewCreated(@Nullable Bundle savedInstanceState) {
        super.onViewCreated(savedInstanceState);

        // The throttled listeners used throughout this method guard against rapid repeat taps that
        // would otherwise fire an action twice.
        findViewById(R.id.iv_return).setOnClickListener((ThrottleClickListener) v -> finish());
        screenGenderLL = findViewById(R.id.ll_screen_gender);
        genderTV = findViewById(R.id.tv_gender);

        userAuthenticationLL = findViewById(R.id.ll_user_authentication);
        userAuthenticationTV = findViewById(R.id.tv_user_authentication);
        realPersonLL = findViewById(R.id.ll_real_person);
        realPersonTV = findViewById(R.id.tv_real_person);

        userAgeLL = findViewById(R.id.ll_user_age);
        userAgeTV = findViewById(R.id.tv_user_age);
        userCityLL = findViewById(R.id.ll_user_city);
        userCityTV = findViewById(R.id.tv_user_city);

        confirmBTN = findViewById(R.id.btn_confirm);

        searchUserET = findViewById(R.id.et_search_user);
        searchBTN = findViewById(R.id.btn_search);
        resetBTN = findViewById(R.id.btn_reset);

        search_list = findViewById(R.id.search_list);
        ivSearch = findViewById(R.id.iv_search);
        // Row binder for search results: nickname as title, numeric user ID as subtitle, avatar
        // loaded by ImageUtil.
        adapter = new BaseRecyclerAdapter<TUser>() {
            @Override
            protected void bindData(RecyclerViewHolder holder, int position, TUser entity) {
                View clItem = holder.itemView.findViewById(R.id.ll_item);
                TextView tvTitle = holder.itemView.findViewById(R.id.conversation_title);
                TextView tvName = holder.itemView.findViewById(R.id.conversation_sub_title);
                ImageView ivAvatar = holder.itemView.findViewById(R.id.ivAvatar);
                tvTitle.setText(entity.getNickName());
                // Concatenating with an empty string turns the numeric ID into text, so setText
                // does not treat it as a string resource ID.
                tvName.setText(entity.getUserId() + "");
                ImageUtil.getInstance().loadAvatar(RoomUserScreenActivity.this, entity.getPortrait(), ivAvatar, null);
                // Each row captures its own entity, so a tap routes to the user shown in that row.
                clItem.setOnClickListener(v -> {
                    RouterImpl.getInstance().toUserHomeActivity(RoomUserScreenActivity.this, entity.getUserId());
                });
            }

            @Override
            protected int getItemLayoutId(int viewType) {
                return R.layout.app_item_my_contact_search;
            }
        };
        // Starts with an empty list; rows only appear after a nickname search calls
        // adapter.refresh.
        search_list.setAdapter(adapter);
        search_list.setLayoutManager(new LinearLayoutManager(this));

        //年龄选择
        userAgeLL.setOnClickListener((ThrottleClickListener) v -> {
            // Pickers are built lazily on first tap, and the init methods call show themselves, so
            // the first tap both builds and opens the picker.
            if (pvNoLinkOptions == null) {
                initAgeOptionsPicker();
            } else {
                pvNoLinkOptions.show();
            }
        });

        //地区选择
        userCityLL.setOnClickListener((ThrottleClickListener) v -> {
            // Same lazy pattern for the province and city picker as for the age picker above.
            if (pvOptions == null) {
                initOptionPicker();
            } else {
                pvOptions.show();
            }
        });

        // Gender 0 means female and any other value male, the same mapping that
        // PhoneAndWeixinDialogSelected writes back.
        genderTV.setText(getString(homeScreenBean.getUserGender() == 0 ? R.string.app_common_female : R.string.app_common_male));
        // The Boolean is tri-state: null shows the "all" label, true shows certified and false
        // shows not certified.
        userAuthenticationTV.setText(homeScreenBean.getUserAuthentication() == null ? getString(R.string.app_home_user_screen_age_all) : homeScreenBean.getUserAuthentication() ? getString(R.string.app_common_certified) : getString(R.string.app_common_not_certified));
        // Across these labels the color 0xff999999 marks a filter left at "all" and 0xff242a38
        // marks a filter the user has set.
        userAuthenticationTV.setTextColor(homeScreenBean.getUserAuthentication() == null ? 0xff999999 : 0xff242a38);
        realPersonTV.setText(homeScreenBean.getRealPerson() == null ? getString(R.string.app_home_user_screen_age_all) : homeScreenBean.getRealPerson() ? getString(R.string.app_common_certified) : getString(R.string.app_common_not_certified));
        realPersonTV.setTextColor(homeScreenBean.getRealPerson() == null ? 0xff999999 : 0xff242a38);
        userCityTV.setTextColor(TextUtils.isEmpty(homeScreenBean.getProvince()) ? 0xff999999 : 0xff242a38);
        userAgeTV.setTextColor(homeScreenBean.getUserAgeStart() != null ? 0xff242a38 : 0xff999999);

        // Region label: "all" without a province, the province alone without a city, otherwise
        // province and city joined by a hyphen, for example a province P and city C give "P-C".
        if (TextUtils.isEmpty(homeScreenBean.getProvince())) {
            userCityTV.setText(getString(R.string.app_home_user_screen_age_all));
        } else {
            if (TextUtils.isEmpty(homeScreenBean.getUserCity())) {
                userCityTV.setText(homeScreenBean.getProvince());
            } else {
                userCityTV.setText(homeScreenBean.getProvince().concat("-").concat(homeScreenBean.getUserCity()));
            }
        }

        // Only the start age decides between the "all" label and a range; with a start of 18 and
        // an end of 25 the label reads "18~25".
        if (homeScreenBean.getUserAgeStart() == null) {
            userAgeTV.setText(getString(R.string.app_home_user_screen_age_all));
        } else {
            userAgeTV.setText(I18nUtil.formatString(
                    "%d~%d",
                    homeScreenBean.getUserAgeStart(), homeScreenBean.getUserAgeEnd()
            ));
        }

        // Whether the dialog opens on female is found by comparing the label text with the female
        // string, so the label and the bean must stay in step.
        screenGenderLL.setOnClickListener((ThrottleClickListener) v -> showPhoneWechatDialog(genderTV.getText().toString().equals(getString(R.string.app_common_female)), getString(R.string.app_common_male), getString(R.string.app_common_female)));

        // Opens the shared yes/no dialog under the authentication tag, starting from the last
        // choice held in numSelection.
        userAuthenticationLL.setOnClickListener((ThrottleClickListener) v -> showCommonDoubleChoiceDialog(numSelection, getString(R.string.app_common_certified), getString(R.string.app_common_not_certified)));

        // The text watcher re-checks the box after every edit and enables the search button only
        // for input it accepts.
        realPersonLL.setOnClickListener((ThrottleClickListener) v -> showRealPersonChoiceDialog(realPerson, getString(R.string.app_common_certified), getString(R.string.app_common_not_certified))); searchUserET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String text = s.toString();

                // The button is first reset to disabled so that an empty or rejected entry never
                // leaves it enabled from an earlier check.
                searchBTN.setBackgroundResource(R.drawable.app_home_search_user_btn_bg);
                searchBTN.setEnabled(false);

                if (TextUtils.isEmpty(text)) {
                    return;
                }

                boolean canSearch = true;

                try {
                    // A boxed value is never null, so this blocks only numeric text shorter than
                    // six characters: "123" stays disabled, "123456" is enabled, and "abc" throws,
                    // skips the check and is enabled as a nickname.
                    if (Long.valueOf(Long.parseLong(text)) != null && text.length() < 6) {
                        canSearch = false;
                    }
                } catch (Exception e) {
                    //非数字按昵称搜索
                }

                if (canSearch) {
                    searchBTN.setBackgroundResource(R.drawable.app_solid_ff419afc_corners_3dp);
                    searchBTN.setEnabled(true);
                }
            }
        });

        // The search icon runs the same lookup as the search button and as search(), without the
        // button's length check.
        ivSearch.setOnClickListener((ThrottleClickListener) v -> {
            String text = searchUserET.getText().toString();
            if (TextUtils.isEmpty(text)) {
                return;
            }

            // Any text that parses as a long counts as a user ID: "10086" is an ID, while "Tom" or
            // a number too large for a long throws and falls back to a nickname search.
            boolean isUserId;
            try {
                if (Long.valueOf(Long.parseLong(text)) == null) {
                    isUserId = false;
                } else {
                    isUserId = true;
                }
            } catch (Exception e) {
                isUserId = false;
            }

            // A nickname search sends a one-element list of names and shows every match in the
            // list instead of opening a profile.
            if (!isUserId) {
                UserRepository.getInstance().getUserInfosFromServerByNames(Arrays.asList(text))
                        .observeOn(AndroidSchedulers.mainThread())
                        .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                        .subscribe(users -> {
                            // Logs the raw result serialized as JSON to help debugging.
                            Log.d("TAG", "onViewCreated: 当前用户" + JSON.toJSONString(users));

                            // A null result becomes an empty list so refresh clears any earlier
                            // rows.
                            if (users == null) {
                                users = new ArrayList<>();
                            }
                            adapter.refresh(users);
                        }, CentralHub.getService(IToast.class)::toastThrowable);

                return;
            }

            // An ID lookup fetches a single user and navigates to that user's home page;
            // AutoDispose drops the result if the activity is destroyed first.
            UserRepository.getInstance().getUserInfoFromServer(Long.parseLong(text))
                    .observeOn(AndroidSchedulers.mainThread())
                    .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                    .subscribe(user -> {
                        if (user == null) {
                            return;
                        }
                        // If the found user has the same gender as the signed-in user, an error
                        // toast is shown and no page opens; a missing local self profile skips
                        // this check.
                        TUser self = SelfRepository.getInstance().getSelfUserInfoFromLocal();
                        if (self != null && user.getGender() == self.getGender()) {
                            CentralHub.getService(IToast.class).toastError("该用户不存在!");
                            return;
                        }
                        RouterImpl.getInstance().toUserHomeActivity(this, user.getUserId());
                    }, CentralHub.getService(IToast.class)::toastThrowable);

        });

        // Performs the same lookups as the search icon above; any change to the search rules has
        // to be made in both handlers and in search().
        searchBTN.setOnClickListener((ThrottleClickListener) v -> {
            String text = searchUserET.getText().toString();
            if (TextUtils.isEmpty(text)) {
                return;
            }

            boolean isUserId;
            try {
                if (Long.valueOf(Long.parseLong(text)) == null) {
                    isUserId = false;
                } else {
                    isUserId = true;
                }
            } catch (Exception e) {
                isUserId = false;
            }

            if (!isUserId) {
                UserRepository.getInstance().getUserInfosFromServerByNames(Arrays.asList(text))
                        .observeOn(AndroidSchedulers.mainThread())
                        .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                        .subscribe(users -> {
                            Log.d("TAG", "onViewCreated: 当前用户" + JSON.toJSONString(users));

                            if (users == null) {
                                users = new ArrayList<>();
                            }
                            adapter.refresh(users);
                        }, CentralHub.getService(IToast.class)::toastThrowable);

                return;
            }

            UserRepository.getInstance().getUserInfoFromServer(Long.parseLong(text))
                    .observeOn(AndroidSchedulers.mainThread())
                    .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                    .subscribe(user -> {
                        if (user == null) {
                            return;
                        }
                        TUser self = SelfRepository.getInstance().getSelfUserInfoFromLocal();
                        if (self != null && user.getGender() == self.getGender()) {
                            CentralHub.getService(IToast.class).toastError("该用户不存在!");
                            return;
                        }
                        RouterImpl.getInstance().toUserHomeActivity(this, user.getUserId());
                    }, CentralHub.getService(IToast.class)::toastThrowable);
        });

        // Reset clears every optional filter to null, meaning "all", then returns the bean at once
        // instead of waiting for confirm.
        resetBTN.setOnClickListener((ThrottleClickListener) v -> {
            TUser self = SelfRepository.getInstance().getSelfUserInfoFromLocal();
            // The default gender is the opposite of the user's own: a self gender of 0 gives 1,
            // and any other value or a missing profile gives 0.
            homeScreenBean.setUserGender(self != null && self.getGender() == 0 ? 1 : 0);
            homeScreenBean.setUserAuthentication(null);
            homeScreenBean.setRealPerson(null);
            homeScreenBean.setUserAgeStart(null);
            homeScreenBean.setUserAgeEnd(null);
            homeScreenBean.setUserCity(null);
            homeScreenBean.setProvince(null);

            // The labels are updated even though the activity finishes right after, matching the
            // bean before the result is sent.
            userAgeTV.setText(getString(R.string.app_home_user_screen_age_all));
            userCityTV.setText(getString(R.string.app_home_user_screen_age_all));
            userAuthenticationTV.setText(getString(R.string.app_home_user_screen_age_all));
            realPersonTV.setText(getString(R.string.app_home_user_screen_age_all));
            genderTV.setText(getString(homeScreenBean.getUserGender() == 0 ? R.string.app_common_female : R.string.app_common_male));

            // The result intent carries the bean under the same USER_SCREEN key the caller used to
            // launch this screen.
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putParcelable(USER_SCREEN, homeScreenBean);
            intent.putExtras(bundle);

            setResult(Activity.RESULT_OK, intent);
            finish();
        });

        // Confirm returns whatever the dialogs and pickers have already written into
        // homeScreenBean; nothing is recomputed here.
        confirmBTN.setOnClickListener((ThrottleClickListener) v -> {
            //提交当前界面的筛选条件
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putParcelable(USER_SCREEN, homeScreenBean);
            intent.putExtras(bundle);

            setResult(Activity.RESULT_OK, intent);
            finish();
        });
    }

    /**
     * Builds a two-level province and city picker on first use, with both lists loaded with the
     * argument true, then shows it.
     */
    private void initOptionPicker() {
        List<List<PickerProvinceCityBean>> pickerCityData = PickerProvinceCityBean.getPickerCityData(true);
        List<PickerProvinceCityBean> pickerProvinceData = PickerProvinceCityBean.getPickerProvinceData(true);
        pvOptions = new OptionsPickerBuilder(RoomUserScreenActivity.this, (options1, options2, options3, v) -> {
            //返回的分别是三个级别的选中位置
            if (options1 == 0) {
                // Row 0 of the first column means "all", so both province and city are cleared.
                province = null;
                city = null;
                userCityTV.setText(getString(R.string.app_home_user_screen_age_all));
            } else {
                // Row 0 of the second column stands for the whole province, so only the province
                // is kept.
                if (options2 == 0) {
                    province = pickerProvinceData.get(options1).getProvinceAndCityName();
                    userCityTV.setText(province);
                    city = null;
                } else {
                    //市数据处理,this is 市 or 省
                    province = pickerProvinceData.get(options1).getProvinceAndCityName();
                    // For any of these four names the selection keeps only the province and drops
                    // the city, so the label never shows a second level for them.
                    if (province.contains(getString(R.string.app_user_home_city_beijing)) ||
                            province.contains(getString(R.string.app_user_home_city_shanghai)) ||
                            province.contains(getString(R.string.app_user_home_city_chongqing)) ||
                            province.contains(getString(R.string.app_user_home_city_tianjin))) {
                        userCityTV.setText(province);
                        city = null;
                    } else {
                        // City rows are indexed per province: the outer list picks the province's
                        // cities, the inner index picks the city.
                        city = pickerCityData.get(options1).get(options2).getProvinceAndCityName();
                        userCityTV.setText(province.concat("-").concat(city));
                    }
                }
            }

            // Each branch above has set province and city, so the bean always matches the label
            // after the picker closes.
            homeScreenBean.setProvince(province);
            homeScreenBean.setUserCity(city);

            userCityTV.setTextColor(TextUtils.isEmpty(homeScreenBean.getProvince()) ? 0xff999999 : 0xff242a38);
        })
                .setContentTextSize(20)
                .setSelectOptions(0, 1)
                .isRestoreItem(true)
                .isCenterLabel(false)
                .setOutSideColor(0x00000000)//设置遮罩颜色
                .build();


        // The city list must be indexed in the same order as the province list for the linked
        // columns to line up.
        pvOptions.setPicker(pickerProvinceData, pickerCityData);//添加数据源
        pvOptions.show();
    }

    /**
     * Builds an age-range picker with two unlinked columns over the same age list, start age on
     * the left and end age on the right.
     */
    private void initAgeOptionsPicker() {
        // While the user scrolls, the change listener forces the end column to at least the start;
        // if the start is 0 the end resets to 0 too. A start at index 3 with the end at 1 snaps to
        // (3, 3).
        pvNoLinkOptions = new OptionsPickerBuilder(RoomUserScreenActivity.this, (options1, options2, options3, v) -> {
            // Row 0 is "all", and each later row supplies both a display label and the numeric ID
            // stored as the age.
            List<PickerAgeBean> ageBeans = PickerAgeBean.getAgeBeanData();
            // Equal start and end rows show one label; different rows show "start~end"; a start of
            // 0 shows "all".
            userAgeTV.setText(options1 == 0 ? getString(R.string.app_home_user_screen_age_all) : (options1 == options2 ? ageBeans.get(options1).getContext() : ageBeans.get(options1).getContext() + "~" + ageBeans.get(options2).getContext()));
            // Start and end are stored separately, each null when its own row is 0.
            homeScreenBean.setUserAgeStart(options1 == 0 ? null : ageBeans.get(options1).getId());
            homeScreenBean.setUserAgeEnd(options2 == 0 ? null : ageBeans.get(options2).getId());

            userAgeTV.setTextColor(homeScreenBean.getUserAgeStart() == null ? 0xff999999 : 0xff242a38);
        })
                .setOptionsSelectChangeListener((options1, options2, options3) -> {
                    //结束年龄不能小于开始年龄，小于时跟随开始年龄
                    pvNoLinkOptions.setSelectOptions(options1, options1 == 0 ? 0 : Math.max(options2, options1));
                })
                .setItemVisibleCount(5)
                .setSelectOptions(0, 0)
                .build();

        // The same age list feeds both columns, and the null third list leaves only two columns.
        pvNoLinkOptions.setNPicker(PickerAgeBean.getAgeBeanData(), PickerAgeBean.getAgeBeanData(), null);
        pvNoLinkOptions.show();
    }

    /**
     * Maps the dialog result to the tri-state filter: 1 is certified, 2 is not certified, and any
     * other value, including -1, means "all".
     */
    private void setNumSelection(int num) {
        switch (num) {
            case 1:
                homeScreenBean.setUserAuthentication(true);
                userAuthenticationTV.setText(R.string.app_common_certified);
                break;
            case 2:
                homeScreenBean.setUserAuthentication(false);
                userAuthenticationTV.setText(R.string.app_common_not_certified);
                break;
            default:
                homeScreenBean.setUserAuthentication(null);
                userAuthenticationTV.setText(R.string.app_home_user_screen_age_all);
                break;
        }

        // The color is chosen from the bean rather than from num, so it always matches the value
        // just stored.
        userAuthenticationTV.setTextColor(homeScreenBean.getUserAuthentication() == null ? 0xff999999 : 0xff242a38);
    }


    /**
     * Same 1, 2 and other mapping as setNumSelection, applied to the real-person filter.
     */
    private void setRealSelection(int num) {
        switch (num) {
            case 1:
                homeScreenBean.setRealPerson(true);
                realPersonTV.setText(R.string.app_common_certified);
                break;
            case 2:
                homeScreenBean.setRealPerson(false);
                realPersonTV.setText(R.string.app_common_not_certified);
                break;
            default:
                homeScreenBean.setRealPerson(null);
                realPersonTV.setText(getString(R.string.app_home_user_screen_age_all));
                break;
        }

        realPersonTV.setTextColor(homeScreenBean.getRealPerson() == null ? 0xff999999 : 0xff242a38);
    }

    /**
     * The tag lookup keeps a second gender dialog from opening while one is still attached, for
     * example after a quick repeat tap.
     */
    private void showPhoneWechatDialog(boolean isFemale, String male, String female) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // showNow commits at once, so a repeat call finds the tag right away and skips.
        if (fragmentManager.findFragmentByTag(FRAGMENT_TAG_PHONE_WECHAT) == null) {
            PhoneAndWeixinDialog.newInstance(isFemale, male, female).showNow(getSupportFragmentManager(), FRAGMENT_TAG_PHONE_WECHAT);
        }
    }

    /**
     * Callback from the gender dialog; it changes only the gender and leaves every other filter as
     * it was.
     */
    @Override
    public void PhoneAndWeixinDialogSelected(boolean isFemale) {
        genderTV.setText(getString(isFemale ? R.string.app_common_female : R.string.app_common_male));
        // Female is stored as 0 and male as 1, matching how onViewCreated reads the gender.
        homeScreenBean.setUserGender(isFemale ? 0 : 1);
    }

    /**
     * The first option passed is always the "all" label, and left and right are the two choices;
     * selection picks which one starts highlighted.
     */
    private void showCommonDoubleChoiceDialog(int selection, String left, String right) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (fragmentManager.findFragmentByTag(FRAGMENT_TAG_IS_AUTHEN) == null) {
            CommonDoubleChoiceDialog.newInstance(selection, getString(R.string.app_home_user_screen_age_all), left, right).showNow(getSupportFragmentManager(), FRAGMENT_TAG_IS_AUTHEN);
        }
    }

    /**
     * Same dialog class as the authentication dialog, but under its own tag so the shared callback
     * can route the result.
     */
    private void showRealPersonChoiceDialog(int selection, String left, String right) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (fragmentManager.findFragmentByTag(FRAGMENT_TAG_REAL_PERSON) == null) {
            CommonDoubleChoiceDialog.newInstance(selection, getString(R.string.app_home_user_screen_age_all), left, right).showNow(getSupportFragmentManager(), FRAGMENT_TAG_REAL_PERSON);
        }
    }

    /**
     * Both yes/no dialogs report here, and the fragment tag decides which filter receives the
     * choice.
     */
    @Override
    public void commonDoubleChoiceDialogListener(CommonDoubleChoiceDialog dialog, int num) {
        // The tag is the one passed to showNow in the two show methods above, so it matches
        // exactly one branch.
        String tag = dialog.getTag();
        if (tag.equals(FRAGMENT_TAG_IS_AUTHEN)) {
            numSelection = num;
            setNumSelection(num);
        } else if (tag.equals(FRAGMENT_TAG_REAL_PERSON)) {
            realPerson = num;
            setRealSelection(num);
        }
    }

    /**
     * Same lookup as the search button: numeric text opens a profile, any other text lists
     * nickname matches; TO_SEARCH messages on mUiHandler call it on the main thread.
     */
    private void search() {
        String text = searchUserET.getText().toString();
        if (TextUtils.isEmpty(text)) {
            return;
        }

        boolean isUserId;
        try {
            // Parsing decides the mode; a NumberFormatException from non-numeric or out-of-range
            // text selects the nickname search.
            if (Long.valueOf(Long.parseLong(text)) == null) {
                isUserId = false;
            } else {
                isUserId = true;
            }
        } catch (Exception e) {
            isUserId = false;
        }

        if (!isUserId) {
            UserRepository.getInstance().getUserInfosFromServerByNames(Arrays.asList(text))
                    .observeOn(AndroidSchedulers.mainThread())
                    .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                    .subscribe(users -> {
                        Log.d("TAG", "onViewCreated: 当前用户" + JSON.toJSONString(users));

                        if (users == null) {
                            users = new ArrayList<>();
                        }
                        // Unlike the button handlers, this one guards the adapter, which is only
                        // created in onViewCreated.
                        if (adapter != null) {
                            adapter.refresh(users);
                        }
                    }, CentralHub.getService(IToast.class)::toastThrowable);

            return;
        }

        UserRepository.getInstance().getUserInfoFromServer(Long.parseLong(text))
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(user -> {
                    // A null user leaves the screen as it is, with no toast and no navigation.
                    if (user == null) {
                        return;
                    }
                    TUser self = SelfRepository.getInstance().getSelfUserInfoFromLocal();
                    // As in the button handlers, a user of the same gender as the signed-in user
                    // gets an error toast instead of a profile page.
                    if (self != null && user.getGender() == self.getGender()) {
                        CentralHub.getService(IToast.class).toastError("该用户不存在!");
                        return;
                    }
                    RouterImpl.getInstance().toUserHomeActivity(this, user.getUserId());
                }, CentralHub.getService(IToast.class)::toastThrowable);
    }

    /**
     * Layout that onViewCreated searches for every view ID it uses.
     */
    @Override
    protected int getLayoutId() {
        return R.layout.app_activity_user_screen;
    }

    /**
     * View the base activity uses for the status bar area.
     */
    @Override
    protected int getStatusBarId() {
        return R.id.vw_status;
    }

}
