/*
 * Shows the app's version and, when a packaging channel is detected, a channel label, and wires up
 * the back icon and the user-agreement and privacy-policy buttons. The two document buttons read
 * their links from the locally stored server config at click time. They open each link in a web
 * page through the router, titled with the button's own string.
 */
package com.evdarex.sliao.ui.mine;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.blankj.utilcode.util.AppUtils;
import com.kwai.monitor.payload.TurboHelper;
import com.evdarex.centralhub.CentralHub;
import com.evdarex.centralhub.services.config.IConfigProvider;
import com.evdarex.core.utils.I18nUtil;
import com.evdarex.datacenter.repository.CommonRepository;
import com.evdarex.sliao.R;
import com.evdarex.sliao.services.RouterImpl;
import com.evdarex.uikit.activity.BaseActivity;
import com.evdarex.uikit.util.ThrottleClickListener;

public class AboutUsActivity extends BaseActivity {
    private TextView appVersionTV;
    private Button userAgreementBTN;
    private Button privacyPolicyBTN;
    private ImageView headerBackIV;


    @Override
    protected int getLayoutId() {
        return R.layout.app_activity_about_us;
    }

    @Override
    protected int getStatusBarId() {
        return R.id.vw_status;
    }

    @Override
    protected void onViewCreated(@Nullable Bundle savedInstanceState) {
        super.onViewCreated(savedInstanceState);
        appVersionTV = findViewById(R.id.tv_app_version);
        userAgreementBTN = findViewById(R.id.btn_user_agreement);
        privacyPolicyBTN = findViewById(R.id.btn_privacy_policy);
        headerBackIV = findViewById(R.id.iv_header_back);

        // The back icon only closes this screen.
        headerBackIV.setOnClickListener(view -> finish());

        // The version template takes two arguments in order: the version name first, then the
        // version code. For example, name 2.3.0 and code 230 fill the template in that order.
        appVersionTV.setText(I18nUtil.formatString(getString(R.string.app_about_us_version), AppUtils.getAppVersionName(), AppUtils.getAppVersionCode()));

        String channelCode = TurboHelper.getChannel(getApplicationContext()); //获取快手自动分包渠道号
        TextView appChannelCodeTV = findViewById(R.id.tv_app_channel); //显示渠道号信息
        // The channel row stays hidden unless getChannel returns a non-empty value. In that case
        // the label shows the channel code from local config, not the value just read, and falls
        // back to "未知" when that config code is null.
        if (channelCode != null && !channelCode.isEmpty()) {
            channelCode = CentralHub.getService(IConfigProvider.class).getLocalConfig().getChannelCode();
            if (channelCode == null) channelCode = "未知";
            appChannelCodeTV.setText("QD:" + channelCode);
            appChannelCodeTV.setVisibility(View.VISIBLE);
        }
        Log.d("TAG", "onCreate: 快手分包信息" + channelCode);

        // Throttled so that rapid taps do not open several web pages. The URL is looked up on each
        // tap, so it reflects whatever server config is stored at that moment.
        userAgreementBTN.setOnClickListener((ThrottleClickListener) v -> {
            RouterImpl.getInstance().toWeb(this, CommonRepository.getInstance().getServerConfigFromLocal().getData().getUserAgreement(), getString(R.string.app_about_us_user_agreement));
        });
        privacyPolicyBTN.setOnClickListener((ThrottleClickListener) v -> {
            RouterImpl.getInstance().toWeb(this, CommonRepository.getInstance().getServerConfigFromLocal().getData().getPrivacyPolicy(), getString(R.string.app_about_us_privacy_policy));
        });
    }
}
